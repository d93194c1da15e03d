/*
 * Shows featured radio stations in a two-column grid, fetched with a "get_featured_radio" request
 * that also sends Constants.search_text and the current user's id. onCreateView builds the views
 * and calls loadRadios; the task's onStart clears the list and shows progress, and onEnd fills
 * radioItems, which may hold null ad slots, and allRadioItems, then setAdapter attaches a new
 * adapter and loadNativeAds asks for ads. updateVisibility toggles the grid and the empty panel
 * using the last emptyText set. Search text filters the adapter, and the retry button reruns
 * loadRadios.
 */
package com.rennetor.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.google.android.gms.ads.formats.UnifiedNativeAd;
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

public class FragmentFeaturedRadio extends Fragment {

    private RecyclerView recyclerView;
    /**
     * radioItems feeds the grid and can contain null ad placeholders; allRadioItems holds only the
     * stations the server returned. Both go to the adapter.
     */
    private ArrayList<ItemRadio> radioItems, allRadioItems;
    private AdapterCityDetails adapter;
    private CircularProgressBar progressBar;
    SharedPref sharedPref;
    private Methods methods;
    public Button button_try;
    private LinearLayout emptyLayout;
    private GridLayoutManager layoutManager;
    private TextView emptyMessage;
    /**
     * Text for the empty panel, assigned on every path before updateVisibility, which shows it
     * only when the list is empty.
     */
    private String emptyText;
    private SearchView searchView;
    private NativeAdsManager nativeAdsManager;

    /**
     * Attached to the SearchView in onCreateOptionsMenu, so searchView is set before any callback
     * here fires.
     */
    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // No filtering until a load succeeds and creates the adapter, nor while the search box
            // is collapsed.
            if (!searchView.isIconified() && adapter != null) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }

            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // false lets the SearchView handle submit itself; the list is already filtered as the
            // text changes.
            return false;
        }
    };

    private void updateVisibility() {
        // Null placeholders are counted, yet addItems never adds one before the first station, so
        // a size above zero means the server sent at least one item.
        if (radioItems.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyMessage.setText(emptyText);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each successful load creates a fresh adapter; ads are requested afterwards because their
     * callbacks deliver into this adapter.
     */
    private void setAdapter() {
        adapter = new AdapterCityDetails(getActivity(), radioItems,allRadioItems);
        recyclerView.setAdapter(adapter);

        updateVisibility();
        loadNativeAds();
    }

    /**
     * When native ads are on, a null slot goes in before each item at an index divisible by
     * Constants.nativeAdShow, which must be non-zero or the modulo throws. Example with
     * nativeAdShow 3 and 7 items: items 0-2, null, items 3-5, null, item 6, giving 9 entries.
     */
    private void addItems(ArrayList<ItemRadio> arrayList) {

        if (Constants.isNativeAd) {
            if (arrayList.size() > 0) {
                radioItems.add(arrayList.get(0));
            }
            for (int i = 1; i < arrayList.size(); i++) {
                if (i % Constants.nativeAdShow == 0) {
                    radioItems.add(null);
                }
                radioItems.add(arrayList.get(i));
            }
        } else {
            radioItems.addAll(arrayList);
        }
    }

    /**
     * Without a connection, no request is made and the no-connection message is shown; otherwise
     * LoadRadioList runs with the listener below.
     */
    private void loadRadios() {
        if (methods.isConnectingToInternet()) {
            new LoadRadioList(new RadioListListener() {
                @Override
                public void onStart() {
                    // Dropping earlier entries stops a retry from stacking results on top of the
                    // last load.
                    radioItems.clear();
                    emptyLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onEnd(String success, String isAuthentication, String authenticationMsg, ArrayList<ItemRadio> arrayList) {

                    // If the fragment was detached before the task finished, getString would
                    // throw, so the result is ignored.
                    if (getActivity() != null) {
                        // "1" marks a successful reply and anything else shows the server-error
                        // text. An authentication value of "-1" inside a success means access is
                        // refused, shown through the verify dialog with the server's message.
                        if (success.equals("1")) {
                            if (!isAuthentication.equals("-1")) {
                                addItems(arrayList);
                                allRadioItems.addAll(arrayList);
                                emptyText = getString(R.string.items_not_found);
                                setAdapter();
                            } else {
                                emptyText = authenticationMsg;
                                methods.getVerifyDialog(getString(R.string.error_unauth_access), authenticationMsg);
                                updateVisibility();
                            }
                        } else {
                            emptyText = getString(R.string.error_server);
                            updateVisibility();
                        }

                        // Runs after every outcome, as long as the fragment is still attached.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, methods.getAPIRequest("get_featured_radio", 0, "", "",
                    Constants.search_text, "", "", "", "", "", "", "",
                    Constants.itemUser.getId(), "",
                    null)).execute();
        } else {
            emptyText = getString(R.string.internet_not_connected);
            updateVisibility();
        }
    }

    /**
     * Ads are fetched only when enabled and at least 10 entries exist, placeholders included.
     * "admob" loads up to 5 AdMob ads, each passed to the adapter as it arrives; any other type
     * uses the Facebook NativeAdsManager for 5 ads and hands the manager over once they load.
     * Failures are ignored and the placeholders stay empty.
     */
    private void loadNativeAds() {
        if (Constants.isNativeAd) {
            if (radioItems.size() >= 10) {
                if (Constants.nativeAdType.equals("admob")) {
                    AdLoader adLoader = new AdLoader.Builder(getActivity(), Constants.nativeAdID)
                            .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                    // An exception from the adapter while inserting an ad is
                                    // printed and swallowed rather than ending the screen.
                                    try {
                                        adapter.addAds(unifiedNativeAd);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .withAdListener(new AdListener() {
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
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Removes menu items already present from the host so that only one search item appears.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // The search item collapses to an icon and expands to a text box, which is the state
        // isIconified checks.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.search),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(queryTextListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_city_detail, container, false);

        methods = new Methods(getActivity());
        sharedPref = new SharedPref(getActivity());
        radioItems = new ArrayList<>();
        allRadioItems = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.progressBar_city_details);

        emptyLayout = rootView.findViewById(R.id.ll_empty);
        emptyMessage = rootView.findViewById(R.id.textView_empty_msg);
        button_try = rootView.findViewById(R.id.button_empty_try);
        ViewCompat.setBackgroundTintList(button_try, ColorStateList.valueOf(sharedPref.getFirstColor()));

        recyclerView = rootView.findViewById(R.id.recyclerView_city_detail);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        // Header positions, as reported by the adapter, fill the full span of 2; all other cells
        // use one column. The lookup is only asked for positions after setAdapter has attached the
        // adapter.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return adapter.isHeader(i) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // Fetching starts as soon as the view is created, so every rebuild of the view reloads the
        // stations.
        loadRadios();

        button_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadRadios();
            }
        });

        // Makes the framework call onCreateOptionsMenu so the search item is added.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The adapter exists only after a successful load; without one there are no native ads to
        // destroy.
        if (adapter != null) {
            adapter.destroyNativeAds();
        }
        super.onDestroy();
    }
}
