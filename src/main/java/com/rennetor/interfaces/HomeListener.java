/*
 * Home load callbacks; onEnd gives success, featured and most-viewed radios, and on-demand
 * categories, without message.
 */
package com.rennetor.interfaces;

import com.rennetor.item.ItemOnDemandCat;
import com.rennetor.item.ItemRadio;

import java.util.ArrayList;

public interface HomeListener {
    void onStart();

    void onEnd(String success, ArrayList<ItemRadio> featured, ArrayList<ItemRadio> mostViewed, ArrayList<ItemOnDemandCat> onDemandCategory);
}
