/*
 * Shows the user's favourite on-demand songs in a two-column grid, with search and native ad
 * slots. onCreateView sets up the views and calls loadRadios, which runs LoadOnDemand with the
 * body from getRequest. The listener empties the list at start; at the end it fills items and
 * allItems and calls setAdapter, or sets an empty-screen message and shows it. setAdapter shows
 * the grid and requests native ads, which are handed to the adapter once loaded. The retry button
 * reruns the load, and typing in search filters through the adapter.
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
import com.rennetor.adapter.AdapterOnDemand;
import com.rennetor.allnigeriaradio.R;
import com.rennetor.asyncTasks.LoadOnDemand;
import com.rennetor.interfaces.RadioListListener;
import com.rennetor.item.ItemRadio;
import com.rennetor.utils.Constants;
import com.rennetor.utils.Methods;
import com.rennetor.utils.SharedPref;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class FragmentFavOnDemand extends Fragment {

    private RecyclerView recyclerView;
    private AdapterOnDemand adapter;
    private SearchView searchView;
    private GridLayoutManager layoutManager;
    /**
     * items feeds the adapter and holds null entries as ad slots; allItems keeps the plain server
     * list.
     */
    private ArrayList<ItemRadio> items, allItems;
    private CircularProgressBar progressBar;
    public AppCompatButton button_try;
    private TextView emptyMessageView;
    private LinearLayout emptyLayout;
    /**
     * Always assigned before updateVisibility can show the empty layout.
     */
    private String emptyMessage;
    private SharedPref sharedPref;
    private Methods methods;

    private NativeAdsManager nativeAdsManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ondemand, container, false);

        methods = new Methods(getActivity());
        sharedPref = new SharedPref(getActivity());
        items = new ArrayList<>();
        allItems = new ArrayList<>();
        progressBar = root.findViewById(R.id.progressBar_ondemand);
        emptyLayout = root.findViewById(R.id.ll_empty);
        emptyMessageView = root.findViewById(R.id.textView_empty_msg);
        button_try = root.findViewById(R.id.button_empty_try);
        ViewCompat.setBackgroundTintList(button_try, ColorStateList.valueOf(sharedPref.getFirstColor()));

        recyclerView = root.findViewById(R.id.recyclerView_ondemand);
        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header positions, as the adapter decides, fill both columns, and other cells
                // take one; adapter exists once setAdapter has run.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // Called on every view creation, so the list is fetched again whenever the view is
        // rebuilt.
        loadRadios();

        button_try.setOnClickListener(v -> loadRadios());

        setHasOptionsMenu(true);

        return root;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clears entries from the host or other fragments first, so only the search item appears.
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
            // A non-empty items implies setAdapter already ran, so adapter is not null inside this
            // block.
            if (items.size() > 0) {
                if (searchView.isIconified()) {
                    // When the search is collapsed to its icon, the adapter is set on the grid
                    // again before the refresh, instead of filtering.
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.getFilter().filter(query);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false lets the SearchView handle the submit itself.
            return false;
        }
    };

    /**
     * Unlike the city screen, this method leaves the spinner alone; loadRadios hides it after each
     * result.
     */
    private void updateVisibility() {
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyMessageView.setText(emptyMessage);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setAdapter() {
        adapter = new AdapterOnDemand(getActivity(), items, allItems);
        recyclerView.setAdapter(adapter);
        updateVisibility();
        // Ads are requested after the adapter is built, since each ad callback writes to it.
        loadNativeAds();
    }

    // null entries mark the slots where native ads are shown
    private void addItems(ArrayList<ItemRadio> arrayList) {
        // With nativeAdShow 3 and 7 songs, a null goes before indexes 3 and 6, giving 0, 1, 2,
        // null, 3, 4, 5, null, 6, which is 9 entries. nativeAdShow must not be 0, or the % throws.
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
        // The null slots count toward the 10, so 9 entries as above do not load ads; 5 ads are
        // requested either way.
        if (Constants.isNativeAd && items.size() >= 10) {
            if (Constants.nativeAdType.equals("admob")) {
                AdLoader.Builder builder = new AdLoader.Builder(getActivity(), Constants.nativeAdID);

                AdLoader adLoader = builder.forUnifiedNativeAd(
                        unifiedNativeAd -> {
                            try {
                                adapter.addAds(unifiedNativeAd);
                            } catch (Exception e1) {
                                // Only the failing ad is lost; the error is logged and later ads
                                // still reach the adapter.
                                e1.printStackTrace();
                            }
                        }).withAdListener(new AdListener() {
                    // Failures are ignored, and the list stays as built.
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
                        // The adapter gets the manager only after the ads are ready.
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
            LoadOnDemand loadOnDemand = new LoadOnDemand(new RadioListListener() {
                @Override
                public void onStart() {
                    // Emptying items first means the retry button rebuilds the list rather than
                    // appending to it.
                    items.clear();
                    emptyLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onEnd(String success, String isVerifiedApp, String message, ArrayList<ItemRadio> arrayList) {
                    // Skips results that come back after the fragment has detached, since
                    // getString would throw then.
                    if (getActivity() == null) {
                        return;
                    }

                    if (success.equals("1")) {
                        // "-1" opens the verification dialog and uses the server's message as the
                        // empty text.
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
                    // The spinner is hidden only on this path; with no internet it is never shown
                    // by this method.
                    progressBar.setVisibility(View.GONE);
                }
            }, getRequest());
            loadOnDemand.execute();
        } else {
            // The no-internet branch starts no load and goes straight to the empty screen.
            emptyMessage = getString(R.string.internet_not_connected);
            updateVisibility();
        }
    }

    /** The request for this screen's songs; FragmentOnDemandDetails asks for its own. */
    protected RequestBody getRequest() {
        // The body asks for favourite posts of type "song" for Constants.itemUser, which must be
        // set before loading.
        return methods.getAPIRequest("get_favorite_post", 0, "", "", "", "", "", "song", "", "", "", "", Constants.itemUser.getId(), "", null);
    }

    @Override
    public void onDestroy() {
        // With no successful load there is no adapter, and no native ads to release.
        if (adapter != null) {
            adapter.destroyNativeAds();
        }

        super.onDestroy();
    }
}
