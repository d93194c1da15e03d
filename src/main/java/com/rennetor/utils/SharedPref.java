package com.rennetor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.rennetor.allnigeriaradio.R;
import com.rennetor.item.ItemUser;

/**
 * Wraps the private "setting" preferences. User fields pass through Methods encrypt and decrypt.
 * Every setter applies at once.
 */
public class SharedPref {

    private static String isFirst = "firstopen";
    private static String isRemember = "rem";
    private static String isTimerOn = "isTimerOn";
    private static String isNotification = "noti";
    private static String uidKey = "uid", nameKey = "name", emailKey = "email",
            mobileKey = "mobile", passwordKey = "pass", isAutoLogin = "autologin",
            nightModeKey = "nightmode", loginTypeKey = "loginType", authIdKey = "auth_id";
    private static String timerKey = "sleepTime";

    private static String timerIdKey = "sleepTimeID";

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Context context;
    private Methods methods;
    private static String first_color = "first";

    private static String second_color = "second";

    public SharedPref(Context context) {
        this.context = context;
        methods = new Methods(context, false);
        // Each instance shares this one editor, so puts from different setters land in the same
        // file.
        prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Missing keys are read as "" before decrypting, so Constants.itemUser is replaced even when
     * nobody has logged in.
     */
    public void getUserDetails() {
        Constants.itemUser = new ItemUser(methods.decrypt(prefs.getString(uidKey, "")),
                methods.decrypt(prefs.getString(nameKey, "")),
                methods.decrypt(prefs.getString(emailKey, "")),
                methods.decrypt(prefs.getString(mobileKey, "")),
                methods.decrypt(prefs.getString(authIdKey, "")),
                methods.decrypt(prefs.getString(loginTypeKey, "")));
    }

    public String getAuthID() {
        return methods.decrypt(prefs.getString(authIdKey, ""));
    }

    public String getDarkMode() {
        // Returns "system" until setDarkMode stores a value.
        return prefs.getString(nightModeKey, "system");
    }

    public String getEmail() {
        return methods.decrypt(prefs.getString(emailKey, ""));
    }

    public int getFirstColor() {
        // Theme colors fall back to the primaryDark and primary resources until setThemeColors is
        // called.
        return prefs.getInt(first_color, ContextCompat.getColor(context, R.color.primaryDark));
    }

    public Boolean getIsAutoLogin() {
        return prefs.getBoolean(isAutoLogin, false);
    }

    public Boolean getIsFirst() {
        // Stays true until setIsFirst(false) is stored.
        return prefs.getBoolean(isFirst, true);
    }

    public Boolean getIsNotification() {
        return prefs.getBoolean(isNotification, true);
    }

    public Boolean getIsRemember() {
        return prefs.getBoolean(isRemember, false);
    }

    public Boolean getIsSleepTimeOn() {
        return prefs.getBoolean(isTimerOn, false);
    }

    public String getLoginType() {
        return methods.decrypt(prefs.getString(loginTypeKey, ""));
    }

    public String getPassword() {
        return methods.decrypt(prefs.getString(passwordKey, ""));
    }

    public int getSecondColor() {
        return prefs.getInt(second_color, ContextCompat.getColor(context, R.color.primary));
    }

    public int getSleepID() {
        return prefs.getInt(timerIdKey, 0);
    }

    public long getSleepTime() {
        return prefs.getLong(timerKey, 0L);
    }

    /**
     * Clears the timer once its stored end time has passed. An unset time of 0 always counts as
     * passed.
     */
    public void setCheckSleepTime() {
        if (getSleepTime() <= System.currentTimeMillis()) {
            setSleepTime(false, 0L, 0);
        }
    }

    public void setDarkMode(String isDark) {
        editor.putString(nightModeKey, isDark);
        editor.apply();
    }

    public void setIsAutoLogin(Boolean isAutoLogin1) {
        editor.putBoolean(isAutoLogin, isAutoLogin1);
        editor.apply();
    }

    public void setIsFirst(Boolean isFirst1) {
        editor.putBoolean(isFirst, isFirst1);
        editor.apply();
    }

    public void setIsNotification(Boolean isNoti) {
        editor.putBoolean(isNotification, isNoti);
        editor.apply();
    }

    /**
     * isRem is not stored here. The remember flag is only written by setRemeber.
     */
    public void setLoginDetails(ItemUser itemUser,
                                Boolean isRem,
                                String pass, String type) {
        editor.putString(uidKey, itemUser.getId());
        // This put uses the same key as the line above and wins, so the stored id is encrypted.
        editor.putString(uidKey, methods.encrypt(itemUser.getId()));
        editor.putString(nameKey, methods.encrypt(itemUser.getName()));
        editor.putString(mobileKey, methods.encrypt(itemUser.getMobile()));
        editor.putString(emailKey, methods.encrypt(itemUser.getEmail()));
        editor.putString(passwordKey, methods.encrypt(pass));
        editor.putString(loginTypeKey, methods.encrypt(type));
        editor.putString(authIdKey, methods.encrypt(itemUser.getAuthID()));
        editor.apply();
    }

    /**
     * Every call, true or false, also blanks the stored password.
     */
    public void setRemeber(Boolean isRem) {
        editor.putBoolean(isRemember, isRem);
        editor.putString(passwordKey, "");
        editor.apply();
    }

    /**
     * Flag, end time and id are written in one apply so they change together. Clearing passes
     * false, 0L and 0.
     */
    public void setSleepTime(Boolean isOn, long milli, int id) {
        editor.putBoolean(isTimerOn, isOn);
        editor.putLong(timerKey, milli);
        editor.putInt(timerIdKey, id);
        editor.apply();
    }

    public void setThemeColors(int first, int second) {
        editor.putInt(first_color, first);
        editor.putInt(second_color, second);
        editor.apply();
    }

}
