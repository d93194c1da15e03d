/*
 * Gathers helpers for fragments and tasks: AES encryption of stored strings, a network check, the
 * multipart form that tasks post, an OK-only dialog, a toolbar gradient from SharedPref's theme
 * colours, toasts and the ad click hand-off. The Context given at construction serves each helper
 * that needs one. SharedPref is built only when withPref is true, and the gradient reads its
 * colours from it.
 */
package com.rennetor.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.rennetor.allnigeriaradio.R;
import com.rennetor.interfaces.InterAdListener;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class Methods {

    /**
     * The same key serves encrypt and decrypt, and its 16 UTF-8 bytes are an AES-128 key length.
     * Changing it makes earlier encrypted values decrypt to "".
     */
    private static final byte[] PREF_KEY = "rennetor.radio16".getBytes(StandardCharsets.UTF_8);

    private Context context;
    private SharedPref sharedPref;
    /**
     * Set only by the InterAdListener constructor; showInter calls it.
     */
    private InterAdListener interAdListener;

    public Methods(Context context) {
        this(context, true);
    }

    /**
     * SharedPref builds its Methods with withPref false, so the two don't create each other
     * endlessly.
     */
    public Methods(Context context, boolean withPref) {
        this.context = context;
        if (withPref) {
            sharedPref = new SharedPref(context);
        }
    }

    public Methods(Context context, InterAdListener interAdListener) {
        // Chains to the one-argument form, so SharedPref is created here too.
        this(context);
        this.interAdListener = interAdListener;
    }

    /**
     * AES over the stored value, Base64 text out; "" stays "".
     */
    public String encrypt(String value) {
        // Null and empty both give "", so callers cannot tell a failure below from empty input.
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // PKCS5 pads to whole 16-byte blocks: a 5-byte value becomes 16 bytes and 24 Base64
            // characters, and a 16-byte value becomes 32 bytes and 44 characters.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PREF_KEY, "AES"));
            // NO_WRAP keeps the text on one line; decrypt decodes it with the same flag.
            return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String decrypt(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PREF_KEY, "AES"));
            // Bad Base64 or a padding failure after decryption throws, and the catch below turns
            // it into "".
            return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as offline rather than throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Builds the form that the API reads: method_name and the given fields, with the image as a
     * file part when there is one.
     */
    public RequestBody getAPIRequest(String method, int page, String itemID, String catID, String searchText,
                                     String message, String cityLangID, String type, String name, String email,
                                     String password, String phone, String userID, String authID, File image) {
        // Every field is added even when empty, so the server always receives the same names; page
        // 0 is sent as "0".
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("method_name", method)
                .addFormDataPart("page", String.valueOf(page))
                .addFormDataPart("item_id", itemID)
                .addFormDataPart("cat_id", catID)
                .addFormDataPart("search_text", searchText)
                .addFormDataPart("message", message)
                .addFormDataPart("city_lang_id", cityLangID)
                .addFormDataPart("type", type)
                .addFormDataPart("name", name)
                .addFormDataPart("email", email)
                .addFormDataPart("password", password)
                .addFormDataPart("phone", phone)
                .addFormDataPart("user_id", userID)
                .addFormDataPart("auth_id", authID);
        if (image != null) {
            builder.addFormDataPart("image", image.getName(), RequestBody.create(MediaType.parse("image/*"), image));
        }
        return builder.build();
    }

    public void getVerifyDialog(String title, String message) {
        // Not cancelable, so the back key or an outside tap leaves it up until OK is pressed.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The stored theme's two colours as a gradient, side to side when horizontal is true.
     */
    public GradientDrawable getGradientDrawableToolbar(Boolean horizontal) {
        // Colours run from getFirstColor to getSecondColor, left to right or top to bottom.
        return new GradientDrawable(horizontal ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{sharedPref.getFirstColor(), sharedPref.getSecondColor()});
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * No interstitial is set up, so the click goes straight on to the listener.
     */
    public void showInter(int position, String type) {
        interAdListener.onClick(position, type);
    }
}
