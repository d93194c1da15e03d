/*
 * Shows the user's favourite radios in a two-column grid, searchable and with native ad slots
 * mixed in. onCreateView wires the views and starts loadRadios, which runs LoadRadioList with the
 * body from getRequest. Its listener clears the list when the load starts; when it ends, it either
 * fills items and allItems and builds the adapter, or sets a message for the empty screen.
 * setAdapter then shows the grid or the empty layout and asks for native ads, which go to the
 * adapter as they arrive. The search box filters through the adapter, and the retry button reruns
 * the whole load.
 */
package com.rennetor.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.rennetor.adapter.AdapterCityDetails;
import com.rennetor.allnigeriaradio.R;
import com.rennetor.asyncTasks.LoadRadioList;
import com.rennetor.interfaces.RadioListListener;
import com.rennetor.item.ItemRadio;
import com.rennetor.utils.Constants;
import com.rennetor.utils.Methods;
import com.rennetor.utils.SharedPref;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class FragmentCityDetails extends Fragment {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * What the adapter shows, with null entries as ad slots; cleared at the start of every load.
     */
    private ArrayList<ItemRadio> items;
    /**
     * The server's list without ad slots, handed to the adapter next to items.
     */
    private ArrayList<ItemRadio> allItems;
    private AdapterCityDetails adapter;
    private CircularProgressBar progressBar;
    private SearchView searchView;
    private Methods methods;
    private TextView emptyMessageView;
    private AppCompatButton retryButton;
    private LinearLayout emptyLayout;
    /**
     * Set on every result path before updateVisibility, which shows it only when items is empty.
     */
    private String emptyMessage;
    SharedPref sharedPref;

    private NativeAdsManager nativeAdsManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_city_detail, container, false);

        sharedPref = new SharedPref(getActivity());
        emptyLayout = root.findViewById(R.id.ll_empty);
        emptyMessageView = root.findViewById(R.id.textView_empty_msg);
        retryButton = root.findViewById(R.id.button_empty_try);
        ViewCompat.setBackgroundTintList(retryButton, ColorStateList.valueOf(sharedPref.getFirstColor()));

        methods = new Methods(getActivity());
        progressBar = root.findViewById(R.id.progressBar_city_details);
        items = new ArrayList<>();
        allItems = new ArrayList<>();

        recyclerView = root.findViewById(R.id.recyclerView_city_detail);
        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions the adapter reports as headers take the full row of two columns, and
                // every other cell takes one; adapter is only assigned in setAdapter.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // Runs each time the view is created, so a recreated view fetches the list again.
        loadRadios();

        retryButton.setOnClickListener(v -> loadRadios());

        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Drops items the host or other fragments added, so the bar shows only the search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Filters only while the search field is open and an adapter exists; before the first
            // successful load, typing does nothing.
            if (!searchView.isIconified() && adapter != null) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }

            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves the submit to the SearchView's default handling.
            return false;
        }
    };

    private void updateVisibility() {
        // The spinner is hidden here, so the no-internet branch, which never starts a load, also
        // ends with it off.
        progressBar.setVisibility(View.GONE);
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyMessageView.setText(emptyMessage);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setAdapter() {
        adapter = new AdapterCityDetails(getActivity(), items, allItems);
        recyclerView.setAdapter(adapter);
        updateVisibility();
        // Ads are requested only after the adapter exists, because both ad callbacks hand their
        // result straight to it.
        loadNativeAds();
    }

    // null entries mark the slots where native ads are shown
    private void addItems(ArrayList<ItemRadio> arrayList) {
        // With native ads on, a null goes before each item whose index is a nonzero multiple of
        // nativeAdShow; with nativeAdShow 4 and 10 radios, items holds 0-3, null, 4-7, null, 8, 9,
        // which is 12 entries. A nativeAdShow of 0 makes the % throw ArithmeticException.
        if (Constants.isNativeAd) {
            if (arrayList.size() > 0) {
                items.add(arrayList.get(0));
            }

            for (int i = 1; i < arrayList.size(); i++) {
                if ((i % Constants.nativeAdShow) == 0) {
                    items.add(null);
                }
                items.add(arrayList.get(i));
            }
        } else {
            items.addAll(arrayList);
        }
    }

    private void loadNativeAds() {
        // The count of 10 includes the null ad slots, so the 12 entries above qualify while 8
        // radios with one slot would not; 5 ads are requested either way.
        if (Constants.isNativeAd && items.size() >= 10) {
            if (Constants.nativeAdType.equals("admob")) {
                AdLoader.Builder builder = new AdLoader.Builder(getActivity(), Constants.nativeAdID);

                AdLoader adLoader = builder.forUnifiedNativeAd(
                        unifiedNativeAd -> {
                            try {
                                adapter.addAds(unifiedNativeAd);
                            } catch (Exception e1) {
                                // An ad the adapter cannot take is logged and dropped, and the
                                // other ads still arrive.
                                e1.printStackTrace();
                            }
                        }).withAdListener(new AdListener() {
                    // Load failures are ignored; the list stays as built.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                }).build();

                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                nativeAdsManager = new NativeAdsManager(getActivity(), Constants.nativeAdID, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        // The manager is passed only once its ads have loaded, and stays in the
                        // field so the listener can reach it.
                        adapter.setFBNativeAdManager(nativeAdsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {
                    }
                });

                nativeAdsManager.loadAds();
            }
        }
    }

    private void loadRadios() {
        if (methods.isConnectingToInternet()) {
            LoadRadioList loadRadioList = new LoadRadioList(new RadioListListener() {
                @Override
                public void onStart() {
                    // Clearing here keeps a retry from adding a second copy of the list to items.
                    items.clear();
                    emptyLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onEnd(String success, String isVerifiedApp, String message, ArrayList<ItemRadio> arrayList) {
                    // The result can arrive after the fragment has left its activity, when
                    // getString would throw, so it is dropped.
                    if (getActivity() == null) {
                        return;
                    }

                    if (success.equals("1")) {
                        // An isVerifiedApp of "-1" shows the unauthorised-access dialog with the
                        // server's message, which also becomes the empty text.
                        if (!isVerifiedApp.equals("-1")) {
                            addItems(arrayList);
                            allItems.addAll(arrayList);
                            emptyMessage = getString(R.string.items_not_found);
                            setAdapter();
                        } else {
                            emptyMessage = message;
                            methods.getVerifyDialog(getString(R.string.error_unauth_access), message);
                            updateVisibility();
                        }
                    } else {
                        emptyMessage = getString(R.string.error_server);
                        updateVisibility();
                    }
                    // Runs on every result branch, after setAdapter or updateVisibility, so the
                    // spinner never stays up once a result has arrived.
                    progressBar.setVisibility(View.GONE);
                }
            }, getRequest());
            loadRadioList.execute();
        } else {
            emptyMessage = getString(R.string.internet_not_connected);
            updateVisibility();
        }
    }

    /** The request for this screen's radios; FragmentSearch asks for its own. */
    protected RequestBody getRequest() {
        // Reads Constants.itemCity and Constants.itemUser at call time, so both must be set before
        // this fragment loads.
        return methods.getAPIRequest("get_radio_by_city_id", 0, "", "", "", "", Constants.itemCity.getId(), "", "", "", "", "", Constants.itemUser.getId(), "", null);
    }

    @Override
    public void onDestroy() {
        // adapter is null when no load has succeeded, and then there are no ads to release.
        if (adapter != null) {
            adapter.destroyNativeAds();
        }
        super.onDestroy();
    }
}
