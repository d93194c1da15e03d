package com.rennetor.fragments;

import com.rennetor.item.ItemOnDemandCat;
import com.rennetor.utils.Constants;
import com.rennetor.utils.Methods;

import okhttp3.RequestBody;

/**
 * The songs of the on-demand category in the "item" argument, in the favourite songs' grid.
 */
public class FragmentOnDemandDetails extends FragmentFavOnDemand {

    @Override
    protected RequestBody getRequest() {
        // Needs an ItemOnDemandCat under "item" in the arguments, and Constants.itemUser must be
        // set.
        ItemOnDemandCat category = (ItemOnDemandCat) getArguments().getSerializable("item");
        // cat_id carries the category.
        return new Methods(getActivity()).getAPIRequest("get_ondemand_by_cat_id", 0, "", category.getId(), "", "", "", "", "", "", "", "", Constants.itemUser.getId(), "", null);
    }
}
