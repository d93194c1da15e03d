/*
 * Shows the radio stations for the language in Constants.itemLanguage as a searchable two-column
 * grid. onCreateView builds the views and calls loadRadioList, which checks connectivity and runs
 * a LoadRadioList task. The task's onEnd callback either fills items (with null native-ad slots)
 * and allItems and then builds the adapter through setAdapter, or it stores an error text in
 * emptyMessage. updateContentVisibility then shows either the grid or the empty layout, and the
 * empty layout's retry button runs loadRadioList again. Native ads are requested only once the
 * adapter exists and are handed to it, and the search menu filters that same adapter.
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

public class FragmentLanguageDetails extends Fragment {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * items is what the grid shows and holds null entries where native ads go; allItems keeps the
     * plain server list and is passed to the adapter next to items.
     */
    private ArrayList<ItemRadio> items, allItems;
    private AdapterCityDetails adapter;
    private CircularProgressBar progressBar;
    private SearchView searchView;
    private Methods methods;
    private TextView emptyMessageView;
    private LinearLayout emptyLayout;
    public AppCompatButton button_try;
    /**
     * Text that updateContentVisibility puts in the empty layout when items is empty; every branch
     * of the load callback sets it before the visibility update.
     */
    private String emptyMessage;
    SharedPref sharedPref;
    /**
     * Kept as a field so the Facebook listener can hand the same manager to the adapter once its
     * ads have loaded.
     */
    private NativeAdsManager nativeAdsManager;

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        // Clearing first drops any items the host already inflated, so this screen's bar shows
        // only the search action.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        // COLLAPSE_ACTION_VIEW makes the search item expand into a text field; the query listener
        // reads that expanded or collapsed state through isIconified.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_city_detail, container, false);
        methods = new Methods(getActivity());
        sharedPref = new SharedPref(getActivity());
        emptyLayout = root.findViewById(R.id.ll_empty);
        emptyMessageView = root.findViewById(R.id.textView_empty_msg);
        button_try = root.findViewById(R.id.button_empty_try);
        ViewCompat.setBackgroundTintList(button_try, ColorStateList.valueOf(sharedPref.getFirstColor()));
        progressBar = root.findViewById(R.id.progressBar_city_details);

        items = new ArrayList<>();
        allItems = new ArrayList<>();
        recyclerView = root.findViewById(R.id.recyclerView_city_detail);
        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions the adapter reports as headers (the ad slots) span all 2 columns, and
                // all other cells take one. The adapter field is assigned in setAdapter before it
                // is attached to the RecyclerView, so it is set by the time layout asks for span
                // sizes.
                return (adapter.isHeader(position) ? layoutManager.getSpanCount() : 1);
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        loadRadioList();

        button_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadRadioList();
            }
        });

        // The fragment must declare a menu, or onCreateOptionsMenu and its search listener are
        // never set up.
        setHasOptionsMenu(true);

        return root;
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // adapter is null until the first successful load. A collapsed (iconified) search view
            // leaves the list unfiltered.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            // Returning true marks the text change as handled by this listener.
            return true;
        }
    };

    private void updateContentVisibility() {
        // The spinner is hidden on both branches, because this method ends every load path.
        progressBar.setVisibility(View.GONE);
        if (this.items.size() > 0) {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.emptyLayout.setVisibility(View.GONE);
        } else {
            this.emptyMessageView.setText(this.emptyMessage);
            this.recyclerView.setVisibility(View.GONE);
            this.emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setAdapter() {
        this.adapter = new AdapterCityDetails(getActivity(), items, allItems);
        this.recyclerView.setAdapter(this.adapter);

        updateContentVisibility();
        // Ads are loaded after the adapter is created because both ad callbacks pass their results
        // straight to adapter.
        loadNativeAds();
    }

    private void addItems(ArrayList<ItemRadio> itemsDetail) {
        // With native ads on, a null is inserted before each index that is a multiple of
        // Constants.nativeAdShow, except index 0. For example, with nativeAdShow 4 and 9 stations
        // the result is 0,1,2,3,null,4,5,6,7,null,8, which is 11 entries. nativeAdShow must be
        // positive, because a zero makes the modulo throw ArithmeticException.
        if (Constants.isNativeAd) {
            if (itemsDetail.size() > 0)
                this.items.add(itemsDetail.get(0));
            for (int i = 1; i < itemsDetail.size(); i++) {
                if (i % Constants.nativeAdShow == 0) {
                    this.items.add(null);
                }
                this.items.add(itemsDetail.get(i));
            }
        } else {
            this.items.addAll(itemsDetail);
        }
    }

    private void loadNativeAds() {
        // The size counts the null ad slots too. For example, 9 stations with a slot every 4 give
        // 11 entries and pass the check of at least 10.
        if (Constants.isNativeAd && items.size() >= 10) {
            // Any ad type other than "admob" takes the Facebook NativeAdsManager path.
            if (Constants.nativeAdType.equals("admob")) {
                AdLoader adLoader = new AdLoader.Builder(getActivity(), Constants.nativeAdID)
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                try {
                                    // Exceptions from the adapter are caught, so a failed insert
                                    // only prints a trace and does not end the ad callback.
                                    adapter.addAds(unifiedNativeAd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int i) {

                            }
                        }).build();

                // Asks AdMob for 5 native ads, and each one that arrives calls the listener above
                // separately.
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                nativeAdsManager = new NativeAdsManager(getActivity(), Constants.nativeAdID, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        // The adapter gets the whole manager and draws its ads from it, not single
                        // ad objects.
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

    private void loadRadioList() {

        if (methods.isConnectingToInternet()) {

            LoadRadioList loadRadioList = new LoadRadioList(new RadioListListener() {
                @Override
                public void onStart() {
                    // Only items is cleared before a new load, and the view goes into its loading
                    // state.
                    items.clear();
                    emptyLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onEnd(String success, String verifyStatus, String message, ArrayList<ItemRadio> arrayList) {
                    // The result can arrive after the fragment is detached. getString needs an
                    // attached fragment, so the callback then does nothing.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // Success "1" with verify status "-1" means the request was refused.
                            // The server message then becomes both the dialog body and the empty
                            // text, and items stays empty.
                            if (!verifyStatus.equals("-1")) {
                                addItems(arrayList);
                                allItems.addAll(arrayList);
                                emptyMessage = getString(R.string.items_not_found);
                                setAdapter();
                            } else {
                                emptyMessage = message;
                                methods.getVerifyDialog(getString(R.string.error_unauth_access), message);
                                updateContentVisibility();
                            }

                        } else {
                            emptyMessage = getString(R.string.error_server);
                            updateContentVisibility();
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, methods.getAPIRequest("get_radio_by_lang_id", 0, "", "", "", "", Constants.itemLanguage.getId(), "", "", "", "", "", Constants.itemUser.getId(), "", null));

            // The task starts the request. The fragment reacts only through the onStart and onEnd
            // callbacks above.
            loadRadioList.execute();

        } else {
            // When offline no task runs. The empty layout shows this text and its retry button can
            // start the load again.
            emptyMessage = getString(R.string.internet_not_connected);
            updateContentVisibility();
        }

    }

    @Override
    public void onDestroy() {
        // The adapter exists only after a successful load, so there may be no ads to release.
        if (adapter != null)
            adapter.destroyNativeAds();
        super.onDestroy();
    }
}
