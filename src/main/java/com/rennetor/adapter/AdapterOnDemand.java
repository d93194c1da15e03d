package com.rennetor.adapter;

import android.content.Context;

import com.rennetor.item.ItemRadio;

import java.util.ArrayList;

/**
 * On-demand songs; they are ItemRadio rows of type "song" and play like radios.
 */
public class AdapterOnDemand extends AdapterCityDetails {

    /**
     * Rows, pictures and taps are those of AdapterCityDetails; only the type is distinct.
     */
    public AdapterOnDemand(Context context, ArrayList<ItemRadio> items, ArrayList<ItemRadio> allItems) {
        super(context, items, allItems);
    }
}
