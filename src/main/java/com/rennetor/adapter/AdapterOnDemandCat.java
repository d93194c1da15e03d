/*
 * Shows on-demand categories by name and thumbnail through AdapterNativeAd; taps do nothing here.
 */
package com.rennetor.adapter;

import android.content.Context;

import com.rennetor.item.ItemOnDemandCat;

import java.util.ArrayList;

/**
 * The on-demand categories in a grid; FragmentOnDemandCat handles the taps.
 */
public class AdapterOnDemandCat extends AdapterNativeAd<ItemOnDemandCat> {

    public AdapterOnDemandCat(Context context, ArrayList<ItemOnDemandCat> items) {
        super(context, items, withoutAdSlots(items));
    }

    /**
     * Searches run over this null-free copy, so a non-empty query never returns ad slots, while an
     * empty query restores the original list with them. Copying keeps removeIf off the caller's
     * list.
     */
    private static ArrayList<ItemOnDemandCat> withoutAdSlots(ArrayList<ItemOnDemandCat> items) {
        ArrayList<ItemOnDemandCat> categories = new ArrayList<>(items);
        categories.removeIf(item -> item == null);
        return categories;
    }

    @Override
    protected String getName(ItemOnDemandCat item) {
        return item.getName();
    }

    @Override
    protected String getImage(ItemOnDemandCat item) {
        return item.getImageThumb();
    }

    @Override
    protected void onItemClick(ItemOnDemandCat item) {
    }
}
