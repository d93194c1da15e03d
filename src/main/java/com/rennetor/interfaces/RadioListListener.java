/*
 * Callback pair for loading radios or songs; onEnd carries status, message and items.
 */
package com.rennetor.interfaces;

import com.rennetor.item.ItemRadio;

import java.util.ArrayList;

public interface RadioListListener {
    void onStart();

    void onEnd(String success, String verifyStatus, String message, ArrayList<ItemRadio> arrayList);
}
