/*
 * Callback pair for loading cities: onStart, and onEnd with status, message and list.
 */
package com.rennetor.interfaces;

import com.rennetor.item.ItemCity;

import java.util.ArrayList;

public interface CityListener {
    void onStart();

    void onEnd(String success, String verifyStatus, String message, ArrayList<ItemCity> arrayList);
}
