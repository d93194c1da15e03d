/*
 * Shows ItemRadio entries by name and thumbnail through AdapterNativeAd, and plays a tapped one
 * through the hosting BaseActivity.
 */
package com.rennetor.adapter;

import android.content.Context;

import com.rennetor.allnigeriaradio.BaseActivity;
import com.rennetor.item.ItemRadio;

import java.util.ArrayList;

/**
 * Radios (or songs) in a grid; a tap plays the row.
 */
public class AdapterCityDetails extends AdapterNativeAd<ItemRadio> {

    public AdapterCityDetails(Context context, ArrayList<ItemRadio> items, ArrayList<ItemRadio> allItems) {
        super(context, items, allItems);
    }

    @Override
    protected String getName(ItemRadio item) {
        return item.getName();
    }

    @Override
    protected String getImage(ItemRadio item) {
        return item.getImageThumb();
    }

    /**
     * The adapter's context must be a BaseActivity; any other context throws ClassCastException on
     * the first tap.
     */
    @Override
    protected void onItemClick(ItemRadio item) {
        ((BaseActivity) context).play(item);
    }
}
