/*
 * Shows the signed-in user's favourite radio stations in a two-column grid, fetched with a
 * "get_favorite_post" request of type "radio". onCreateView builds the views and calls loadRadios.
 * The task's onStart clears the list and shows the progress bar. Its onEnd fills radioItems, which
 * can hold null ad slots, and allRadioItems, then setAdapter attaches a new adapter and
 * loadNativeAds requests ads for it. updateVisibility switches between the grid and the empty
 * panel, showing whatever emptyText was set just before; search text filters the adapter, and the
 * retry button reruns loadRadios.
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

public class FragmentFavRadio extends Fragment {

    private RecyclerView recyclerView;
    /**
     * radioItems is the list the grid shows and may contain null placeholders for ads;
     * allRadioItems keeps the server items without placeholders. The adapter receives both.
     */
    private ArrayList<ItemRadio> radioItems,allRadioItems;
    private AdapterCityDetails adapter;
    private CircularProgressBar progressBar;
    SharedPref sharedPref;
    private Methods methods;
    public Button button_try;
    private LinearLayout emptyLayout;
    private GridLayoutManager layoutManager;
    private TextView emptyMessage;
    /**
     * Message for the empty panel; each path sets it before calling updateVisibility, which reads
     * it only when radioItems is empty.
     */
    private String emptyText;
    private SearchView searchView;
    private NativeAdsManager nativeAdsManager;

    /**
     * Registered on the SearchView in onCreateOptionsMenu, so searchView is non-null whenever
     * these callbacks run.
     */
    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // adapter stays null until a load succeeds, so typing before then filters nothing; the
            // iconified check skips filtering while the search box is collapsed.
            if (!searchView.isIconified() && adapter != null) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }

            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView's default behaviour;
            // filtering already happens on each text change.
            return false;
        }
    };

    private void updateVisibility() {
        // Size counts ad placeholders too, but addItems only adds a null after the first real
        // item, so the list is non-empty exactly when the server returned at least one station.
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
     * A new adapter is built on every successful load. Ads are requested only after it is
     * attached, because the ad callbacks hand their results to this adapter.
     */
    private void setAdapter() {
        adapter = new AdapterCityDetails(getActivity(), radioItems,allRadioItems);
        recyclerView.setAdapter(adapter);

        updateVisibility();
        loadNativeAds();
    }

    /**
     * With ads on, inserts a null slot before every item whose index is a multiple of
     * Constants.nativeAdShow, which must be non-zero or the modulo throws ArithmeticException.
     * Example with nativeAdShow 4 and 10 items: items 0-3, null, items 4-7, null, items 8-9,
     * giving 12 entries.
     */
    private void addItems(ArrayList<ItemRadio> arrayList) {

        if(Constants.isNativeAd){
            if(arrayList.size() > 0) {
                radioItems.add(arrayList.get(0));
            }
            for (int i = 1; i < arrayList.size(); i++) {
                if (i % Constants.nativeAdShow == 0) {
                    radioItems.add(null);
                }
                radioItems.add(arrayList.get(i));
            }
        }else {
            radioItems.addAll(arrayList);
        }
    }

    /**
     * Offline, no request is made and the empty panel shows the no-connection text; otherwise
     * LoadRadioList runs with the listener below.
     */
    private void loadRadios() {
        if (methods.isConnectingToInternet()) {
            new LoadRadioList(new RadioListListener() {
                @Override
                public void onStart() {
                    // Clears the old entries so a retry does not append to a previous result.
                    radioItems.clear();
                    emptyLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onEnd(String success, String isAuthentication, String authenticationMsg, ArrayList<ItemRadio> arrayList) {

                    // The task can finish after the fragment is detached; getString would then
                    // throw, so the whole result is dropped.
                    if (getActivity() != null) {
                        // Server result "1" is success; otherwise the server-error text is shown.
                        // Within success, authentication "-1" means access is refused and opens
                        // the verify dialog instead of showing items.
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

                        // Hidden after each of the three outcomes, but only while the fragment is
                        // still attached.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, methods.getAPIRequest("get_favorite_post", 0, "", "",
                    "", "", "", "radio", "", "", "", "", Constants.itemUser.getId(), "",
                    null)).execute();
        } else {
            emptyText = getString(R.string.internet_not_connected);
            updateVisibility();
        }
    }

    /**
     * Ads are requested only when enabled and the list has at least 10 entries, counting
     * placeholders. Type "admob" loads up to 5 AdMob ads, passing each to the adapter as it
     * arrives; any other type asks the Facebook NativeAdsManager for 5 and gives the manager to
     * the adapter once loaded. Load failures are ignored, so placeholders stay unfilled.
     */
    private void loadNativeAds() {
        if (Constants.isNativeAd) {
            if(radioItems.size() >= 10) {
                if (Constants.nativeAdType.equals("admob")) {
                    AdLoader adLoader = new AdLoader.Builder(getActivity(), Constants.nativeAdID)
                            .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                    // Exceptions thrown while the adapter adds the ad are only
                                    // printed, so a bad ad cannot crash the screen.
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
        // Clears items the host put in the menu so that only this screen's search item is shown,
        // not a duplicate.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // Collapsible action view, so the search icon expands into the text box and isIconified
        // reflects whether it is open.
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
        // Positions the adapter marks as headers span both columns; other cells take one of the
        // two. Lookups run only once an adapter is attached, which happens in setAdapter.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return adapter.isHeader(i) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);


        // Loading starts as soon as the view is built, so each recreation of the view fetches the
        // list again.
        loadRadios();

        button_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadRadios();
            }
        });

        // Needed for onCreateOptionsMenu to be called and the search item to appear.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // adapter is null when no load succeeded, so there are no ads to release.
        if (adapter != null) {
            adapter.destroyNativeAds();
        }
        super.onDestroy();
    }
}
