package com.rennetor.adapter;

import android.content.Context;

import com.rennetor.item.ItemRadio;

import java.util.ArrayList;

/**
 * The home screen's radio lists; a tap plays the row.
 */
public class AdapterRadioList extends AdapterCityDetails {

    public AdapterRadioList(Context context, ArrayList<ItemRadio> list) {
        // A copy serves as the search source, so the in-place filtering of list leaves it whole.
        super(context, list, new ArrayList<>(list));
    }
}
