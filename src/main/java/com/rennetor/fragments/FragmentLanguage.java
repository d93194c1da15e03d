/*
 * Lists the languages returned by the get_languages request, using the adapter handling and layout
 * inherited from FragmentCity; only load() is replaced. LoadLanguage reports its start and end to
 * the inherited onLoadStart and onLoadEnd. A tap on a row stores that language in
 * Constants.itemLanguage and then opens FragmentLanguageDetails under the language's name.
 */
package com.rennetor.fragments;

import com.rennetor.adapter.AdapterNativeAd;
import com.rennetor.asyncTasks.LoadLanguage;
import com.rennetor.interfaces.LanguageListener;
import com.rennetor.item.ItemLanguage;
import com.rennetor.utils.Constants;

import java.util.ArrayList;

/**
 * The language tab: the languages from the server; a tap opens that language's radios.
 */
public class FragmentLanguage extends FragmentCity {

    @Override
    void load() {
        new LoadLanguage(new LanguageListener() {
            @Override
            public void onStart() {
                onLoadStart();
            }

            @Override
            public void onEnd(String success, String verifyStatus, String message, ArrayList<ItemLanguage> arrayList) {
                onLoadEnd(success, verifyStatus, message, new AdapterNativeAd<ItemLanguage>(getActivity(), arrayList, arrayList) {
                    @Override
                    protected String getName(ItemLanguage item) {
                        return item.getName();
                    }

                    @Override
                    protected String getImage(ItemLanguage item) {
                        // Languages have no image field, so null is returned here.
                        return null;
                    }

                    @Override
                    protected void onItemClick(ItemLanguage item) {
                        // Stored first so the value is already in place when the details fragment
                        // is built and opened.
                        Constants.itemLanguage = item;
                        open(new FragmentLanguageDetails(), item.getName());
                    }
                });
            }
        }, methods.getAPIRequest("get_languages", 0, "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }
}
