/*
 * Lists on-demand categories from the "on_demand_cat" request in a searchable two-column grid and
 * opens a details screen for the tapped category. onCreateView builds the views and starts
 * loadOnDemandCat. Its LoadOnDemandCat callback either fills items (with null native-ad slots) and
 * allItems and builds the adapter through setAdapter, or stores an error text for
 * updateContentVisibility to show. A tap on a cell that is not an ad goes through
 * Methods.showInter, and Methods was built with interAdListener, which adds a
 * FragmentOnDemandDetails over this screen. Native ads load after the adapter exists, and the
 * search menu filters that adapter.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.rennetor.adapter.AdapterOnDemandCat;
import com.rennetor.allnigeriaradio.BaseActivity;
import com.rennetor.allnigeriaradio.R;
import com.rennetor.asyncTasks.LoadOnDemandCat;
import com.rennetor.interfaces.InterAdListener;
import com.rennetor.interfaces.OnDemandCatListener;
import com.rennetor.item.ItemOnDemandCat;
import com.rennetor.utils.Constants;
import com.rennetor.utils.Methods;
import com.rennetor.utils.RecyclerItemClickListener;
import com.rennetor.utils.SharedPref;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class FragmentOnDemandCat extends Fragment {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private AdapterOnDemandCat adapter;
    private SearchView searchView;
    /**
     * items holds the categories shown, with null entries at native-ad positions; allItems
     * collects the plain server list.
     */
    private ArrayList<ItemOnDemandCat> items, allItems;
    private CircularProgressBar progressBar;
    private TextView emptyMessageView;
    private LinearLayout emptyLayout;
    public AppCompatButton button_try;
    /**
     * Text for the empty layout; the load paths set it before they call updateContentVisibility.
     */
    private String emptyMessage;
    SharedPref sharedPref;
    private NativeAdsManager nativeAdsManager;
    Methods methods;

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        // Clearing the menu first means only this screen's search action is shown.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_ondemand_cat, container, false);
        // interAdListener is a field initializer, so it already exists when the fragment is
        // constructed and is not null when passed here.
        methods = new Methods(getActivity(), interAdListener);
        sharedPref = new SharedPref(getActivity());

        items = new ArrayList<>();
        allItems = new ArrayList<>();
        progressBar = root.findViewById(R.id.progressBar_on);
        emptyLayout = root.findViewById(R.id.ll_empty);
        emptyMessageView = root.findViewById(R.id.textView_empty_msg);
        button_try = root.findViewById(R.id.button_empty_try);
        ViewCompat.setBackgroundTintList(button_try, ColorStateList.valueOf(sharedPref.getFirstColor()));

        recyclerView = root.findViewById(R.id.recyclerView_on);
        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad slots reported by the adapter span the full row of 2 columns, and categories
                // take one cell. The adapter is assigned before it is attached to the
                // RecyclerView, so it is set by the time layout asks.
                return (adapter.isHeader(position) ? layoutManager.getSpanCount() : 1);
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        loadOnDemandCat();

        button_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOnDemandCat();
            }
        });

        // The touch listener covers the whole RecyclerView and reports the adapter position of the
        // tapped cell.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap on a category, not on a native ad slot, goes through the interstitial
                // helper, which calls interAdListener.onClick with the same position when it
                // finishes.
                if (!adapter.isHeader(position))
                    methods.showInter(position, "");
            }
        }));

        // Without this call onCreateOptionsMenu is not called, so the search listener would never
        // be attached.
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
            // items becomes non-empty only in addItems, and the same callback then calls
            // setAdapter. So whenever this check passes, adapter is set.
            if (items.size() > 0) {
                // The list is filtered only while the search field is expanded.
                if (!searchView.isIconified()) {
                    adapter.getFilter().filter(newText);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    private void updateContentVisibility() {
        progressBar.setVisibility(View.GONE);
        if (this.items.size() > 0) {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.emptyLayout.setVisibility(View.GONE);
        } else {
            // The message text is set only in the empty case, since the text view is hidden
            // otherwise.
            this.emptyMessageView.setText(this.emptyMessage);
            this.recyclerView.setVisibility(View.GONE);
            this.emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setAdapter() {
        // Unlike the items list, allItems is not passed to this adapter.
        this.adapter = new AdapterOnDemandCat(getActivity(), items);
        this.recyclerView.setAdapter(this.adapter);

        updateContentVisibility();
        // Ads are requested last because their callbacks need the adapter built just above.
        loadNativeAds();
    }

    private void addItems(ArrayList<ItemOnDemandCat> onDemandCatArrayList) {
        // Inserts a null before every index that is a multiple of Constants.nativeAdShow, except
        // index 0. For example, with nativeAdShow 3 and 7 categories the result is
        // 0,1,2,null,3,4,5,null,6. nativeAdShow must be above zero, or the modulo throws
        // ArithmeticException.
        if (Constants.isNativeAd) {
            if (onDemandCatArrayList.size() > 0)
                this.items.add(onDemandCatArrayList.get(0));
            for (int i = 1; i < onDemandCatArrayList.size(); i++) {
                if (i % Constants.nativeAdShow == 0) {
                    this.items.add(null);
                }
                this.items.add(onDemandCatArrayList.get(i));
            }
        } else {
            this.items.addAll(onDemandCatArrayList);
        }
    }

    private void loadNativeAds() {
        // The threshold counts the inserted null slots as well, and lists shorter than 10 get no
        // ads at all.
        if (Constants.isNativeAd && items.size() >= 10) {
            // Any type other than "admob" falls to the Facebook manager.
            if (Constants.nativeAdType.equals("admob")) {
                AdLoader adLoader = new AdLoader.Builder(getActivity(), Constants.nativeAdID)
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                try {
                                    // A failure while the adapter inserts an ad is only printed,
                                    // so the ad callback carries on.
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

                // Requests 5 AdMob native ads, and each one arrives through the listener above.
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                nativeAdsManager = new NativeAdsManager(getActivity(), Constants.nativeAdID, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        // The adapter is handed the loaded manager and takes its Facebook ads from
                        // it.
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

    private void loadOnDemandCat() {

        // When offline no request is made, and the empty layout shows the connection message with
        // its retry button.
        if (methods.isConnectingToInternet()) {

            LoadOnDemandCat loadOnDemandCat = new LoadOnDemandCat(new OnDemandCatListener() {
                @Override
                public void onStart() {
                    // Clearing items keeps a retry from adding the categories on top of the
                    // previous result.
                    items.clear();
                    emptyLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onEnd(String success, String verifyStatus, String message, ArrayList<ItemOnDemandCat> categoryArrayList) {
                    // getString needs an attached fragment, so a result that arrives after the
                    // fragment is detached is dropped.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // Verify status "-1" on a successful response means access was
                            // refused. The server message goes to both the dialog and the empty
                            // text.
                            if (!verifyStatus.equals("-1")) {
                                addItems(categoryArrayList);
                                allItems.addAll(categoryArrayList);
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
                        // This hides the spinner again on every branch after the fragment's own
                        // handling.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, methods.getAPIRequest("on_demand_cat", 0, "", "", "", "", "", "", "", "", "", "", "", "", null));

            loadOnDemandCat.execute();

        } else {
            emptyMessage = getString(R.string.internet_not_connected);
            updateContentVisibility();
        }
    }

    private InterAdListener interAdListener = new InterAdListener() {
        @Override
        public void onClick(int position, String type) {
            // The position comes back unchanged from showInter, so it is resolved against the
            // adapter's current contents.
            ItemOnDemandCat item = adapter.getItem(position);

            // This is the manager that holds this fragment, so the details screen becomes its
            // sibling in the same container.
            FragmentManager fragmentManager = getFragmentManager();

            Fragment fragment = new FragmentOnDemandDetails();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Bundle bundle = new Bundle();
            bundle.putSerializable("item", item);
            fragment.setArguments(bundle);

            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The category screen, found by the on_demand tag, is hidden rather than removed, so
            // its views and loaded list survive. Popping the back stack shows it again.
            fragmentTransaction.hide(fragmentManager.findFragmentByTag(getString(R.string.on_demand)));
            // The category name is both the fragment tag and the back stack entry name, and it
            // becomes the toolbar title below.
            fragmentTransaction.add(R.id.content_frame_activity, fragment, item.getName());
            fragmentTransaction.addToBackStack(item.getName());
            // commitAllowingStateLoss lets the transaction run even when the callback arrives
            // after the activity saved its state. In that case the change may be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();

            ((BaseActivity) getActivity()).getSupportActionBar().setTitle(item.getName());
        }
    };

    @Override
    public void onDestroy() {
        // The adapter is created only by a successful load, so there may be no native ads to
        // release.
        if (adapter != null)
            adapter.destroyNativeAds();
        super.onDestroy();
    }
}
