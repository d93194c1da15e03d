/*
 * Stores app settings and the signed-in user's details in the private "setting" preferences file.
 * The constructor makes one editor, and every setter reuses it. User fields (id, name, email,
 * mobile, password, login type, auth id) pass through Methods.encrypt when written and
 * Methods.decrypt when read. Flags, theme colors, dark mode and sleep-timer values are stored as
 * they are. Every setter ends with apply, so changes are written in the background. The sleep
 * timer is three values that setSleepTime writes together and setCheckSleepTime clears once the
 * stored end time has passed.
 */
package com.rennetor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.rennetor.allnigeriaradio.R;
import com.rennetor.item.ItemUser;

public class SharedPref {

    private static String firstKey = "firstopen";
    private static String rememberKey = "rem";
    private static String timerOnKey = "isTimerOn";
    private static String notificationKey = "noti";
    private static String uidKey = "uid", nameKey = "name", emailKey = "email",
            mobileKey = "mobile", passwordKey = "pass", autoLoginKey = "autologin",
            nightModeKey = "nightmode", loginTypeKey = "loginType", authIdKey = "auth_id";
    private static String timerKey = "sleepTime";

    private static String timerIdKey = "sleepTimeID";

    private SharedPreferences prefs;
    /**
     * A single editor is shared by all setters, and each ends with apply, so no staged value is
     * left over for the next call.
     */
    private SharedPreferences.Editor editor;
    private Context context;
    private Methods methods;
    private static String firstColorKey = "first";

    private static String secondColorKey = "second";

    public SharedPref(Context context) {
        this.context = context;
        // Methods supplies the encrypt and decrypt calls used on every user field below.
        methods = new Methods(context, false);
        prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Returns nothing: it replaces the shared Constants.itemUser with values read back from
     * preferences. A missing key is read as an empty string before it is decrypted.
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
        // When no mode has been stored, the result is "system".
        return prefs.getString(nightModeKey, "system");
    }

    public String getEmail() {
        return methods.decrypt(prefs.getString(emailKey, ""));
    }

    public int getFirstColor() {
        // With no stored color, the theme color from resources is returned, so both theme colors
        // have a value before setThemeColors is ever called.
        return prefs.getInt(firstColorKey, ContextCompat.getColor(context, R.color.primaryDark));
    }

    public Boolean getIsAutoLogin() {
        return prefs.getBoolean(autoLoginKey, false);
    }

    public Boolean getIsFirst() {
        // This is true until setIsFirst(false) is stored, so a fresh install counts as the first
        // open.
        return prefs.getBoolean(firstKey, true);
    }

    public Boolean getIsNotification() {
        // Notifications are on unless turned off.
        return prefs.getBoolean(notificationKey, true);
    }

    public Boolean getIsRemember() {
        return prefs.getBoolean(rememberKey, false);
    }

    public Boolean getIsSleepTimeOn() {
        return prefs.getBoolean(timerOnKey, false);
    }

    public String getLoginType() {
        return methods.decrypt(prefs.getString(loginTypeKey, ""));
    }

    public String getPassword() {
        return methods.decrypt(prefs.getString(passwordKey, ""));
    }

    public int getSecondColor() {
        return prefs.getInt(secondColorKey, ContextCompat.getColor(context, R.color.primary));
    }

    /**
     * A value of 0 here and in getSleepTime is what setCheckSleepTime and the receiver write when
     * the timer is cleared.
     */
    public int getSleepID() {
        return prefs.getInt(timerIdKey, 0);
    }

    public long getSleepTime() {
        return prefs.getLong(timerKey, 0L);
    }

    public void setCheckSleepTime() {
        // An end time at or before now resets all three timer values. A stored time of 0, the
        // default, always passes this test, so an unset timer is rewritten as off, 0, 0.
        if (getSleepTime() <= System.currentTimeMillis()) {
            setSleepTime(false, 0L, 0);
        }
    }

    public void setDarkMode(String isDark) {
        editor.putString(nightModeKey, isDark);
        editor.apply();
    }

    public void setIsAutoLogin(Boolean isAutoLogin) {
        editor.putBoolean(autoLoginKey, isAutoLogin);
        editor.apply();
    }

    public void setIsFirst(Boolean isFirst) {
        editor.putBoolean(firstKey, isFirst);
        editor.apply();
    }

    public void setIsNotification(Boolean isNoti) {
        editor.putBoolean(notificationKey, isNoti);
        editor.apply();
    }

    /**
     * isRem is not stored here. The remember flag is only written by setRemember.
     */
    public void setLoginDetails(ItemUser itemUser,
                                Boolean isRem,
                                String pass, String type) {
        // Each user field is encrypted before it is stored, so the getters above must decrypt to
        // read it back.
        editor.putString(uidKey, methods.encrypt(itemUser.getId()));
        editor.putString(nameKey, methods.encrypt(itemUser.getName()));
        editor.putString(mobileKey, methods.encrypt(itemUser.getMobile()));
        editor.putString(emailKey, methods.encrypt(itemUser.getEmail()));
        editor.putString(passwordKey, methods.encrypt(pass));
        editor.putString(loginTypeKey, methods.encrypt(type));
        editor.putString(authIdKey, methods.encrypt(itemUser.getAuthID()));
        editor.apply();
    }

    public void setRemember(Boolean isRem) {
        editor.putBoolean(rememberKey, isRem);
        // Changing the remember flag, even to true, also blanks the saved password. Calling
        // setRemember after setLoginDetails drops that password, while the reverse order keeps it.
        editor.putString(passwordKey, "");
        editor.apply();
    }

    public void setSleepTime(Boolean isOn, long milli, int id) {
        // The flag, end time and id go into one apply, so they change together.
        editor.putBoolean(timerOnKey, isOn);
        editor.putLong(timerKey, milli);
        editor.putInt(timerIdKey, id);
        editor.apply();
    }

    /**
     * Both colors are saved together and override the resource defaults used by the getters.
     */
    public void setThemeColors(int first, int second) {
        editor.putInt(firstColorKey, first);
        editor.putInt(secondColorKey, second);
        editor.apply();
    }

}
