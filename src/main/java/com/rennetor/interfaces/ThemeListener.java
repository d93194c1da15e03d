/*
 * Callback pair for loading themes: onStart, and onEnd with status, message and themes.
 */
package com.rennetor.interfaces;

import com.rennetor.item.ItemTheme;

import java.util.ArrayList;

public interface ThemeListener {
    void onStart();

    void onEnd(String success, String verifyStatus, String message, ArrayList<ItemTheme> arrayList);
}
