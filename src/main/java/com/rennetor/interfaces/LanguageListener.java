/*
 * Callback pair for loading languages: onStart, then onEnd with status, message and languages.
 */
package com.rennetor.interfaces;

import com.rennetor.item.ItemLanguage;

import java.util.ArrayList;

public interface LanguageListener {
    void onStart();

    void onEnd(String success, String verifyStatus, String message, ArrayList<ItemLanguage> arrayList);
}
