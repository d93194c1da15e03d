package com.rennetor.fragments;

import com.rennetor.utils.Constants;
import com.rennetor.utils.Methods;

import okhttp3.RequestBody;

/**
 * The radios whose names match Constants.search_text, in the city screen's grid.
 */
public class FragmentSearch extends FragmentCityDetails {

    @Override
    protected RequestBody getRequest() {
        // Constants.search_text is read now, so set it before this request is built.
        return new Methods(getActivity()).getAPIRequest("get_search_radio", 0, "", "", Constants.search_text, "", "", "", "", "", "", "", Constants.itemUser.getId(), "", null);
    }
}
