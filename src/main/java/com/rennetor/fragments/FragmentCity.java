/*
 * Shows the city list. onCreateView loads at once when connected, and otherwise shows the empty
 * panel, whose retry button runs the same check. load runs LoadCity, whose onStart and onEnd go to
 * onLoadStart and onLoadEnd; onLoadEnd chooses the error, empty or list view and installs an
 * AdapterNativeAd built for the result. A tapped city is stored in Constants.itemCity and
 * FragmentCityDetails opens over the tab host with a back-stack entry, so Back returns to the
 * tabs.
 */
package com.rennetor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennetor.adapter.AdapterNativeAd;
import com.rennetor.allnigeriaradio.BaseActivity;
import com.rennetor.allnigeriaradio.R;
import com.rennetor.asyncTasks.LoadCity;
import com.rennetor.interfaces.CityListener;
import com.rennetor.item.ItemCity;
import com.rennetor.utils.Constants;
import com.rennetor.utils.Methods;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The city tab: the cities from the server; a tap opens that city's radios.
 */
public class FragmentCity extends Fragment {

    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyMessageView;
    Methods methods;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the city-details layout and its view ids for this list.
        View root = inflater.inflate(R.layout.activity_city_detail, container, false);
        methods = new Methods(getActivity());
        progressBar = root.findViewById(R.id.progressBar_city_details);
        emptyLayout = root.findViewById(R.id.ll_empty);
        emptyMessageView = root.findViewById(R.id.textView_empty_msg);
        recyclerView = root.findViewById(R.id.recyclerView_city_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        root.findViewById(R.id.button_empty_try).setOnClickListener(v -> loadIfConnected());
        loadIfConnected();
        return root;
    }

    /**
     * Of progress, list and empty panel, only the empty panel stays visible here.
     */
    private void showEmpty(String message) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyMessageView.setText(message);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void loadIfConnected() {
        if (methods.isConnectingToInternet()) {
            load();
        } else {
            showEmpty(getString(R.string.internet_not_connected));
        }
    }

    /** Loads the cities; FragmentLanguage loads the languages instead. */
    void load() {
        new LoadCity(new CityListener() {
            @Override
            public void onStart() {
                onLoadStart();
            }

            @Override
            public void onEnd(String success, String verifyStatus, String message, ArrayList<ItemCity> arrayList) {
                // The same list goes in as items and allItems. getImage returns null, so loadImage
                // leaves each row's picture untouched.
                onLoadEnd(success, verifyStatus, message, new AdapterNativeAd<ItemCity>(getActivity(), arrayList, arrayList) {
                    @Override
                    protected String getName(ItemCity item) {
                        return item.getName();
                    }

                    @Override
                    protected String getImage(ItemCity item) {
                        return null;
                    }

                    @Override
                    protected void onItemClick(ItemCity item) {
                        // The city goes into the shared static before the new screen is created.
                        Constants.itemCity = item;
                        open(new FragmentCityDetails(), item.getName());
                    }
                });
            }
        }, methods.getAPIRequest("get_cities", 0, "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    void onLoadStart() {
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Returns early once the fragment has lost its activity, since getString would then throw.
     */
    void onLoadEnd(String success, String verifyStatus, String message, RecyclerView.Adapter<?> adapter) {
        if (getActivity() == null) {
            return;
        }
        // Checks run in order: a failed load beats an unauthorised status "-1", which beats an
        // empty list. For success "1", status "0" and three cities, the list is shown.
        if (!success.equals("1")) {
            showEmpty(getString(R.string.error_server));
        } else if (verifyStatus.equals("-1")) {
            methods.getVerifyDialog(getString(R.string.error_unauth_access), message);
            showEmpty(message);
        } else if (adapter.getItemCount() == 0) {
            showEmpty(getString(R.string.items_not_found));
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(adapter);
        }
    }

    /** Opens the screen over the main tabs the way FragmentHome opens its details. */
    void open(Fragment fragment, String title) {
        // Uses the parent fragment's manager, because the parent, not this tab, is hidden in the
        // activity's content frame; getParentFragment must be non-null here.
        FragmentManager fm = getParentFragment().getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.hide(getParentFragment());
        ft.add(R.id.content_frame_activity, fragment, title);
        // The entry lets Back remove the screen and show the parent again. BaseActivity.open pops
        // all such entries before switching drawer screens.
        ft.addToBackStack(title);
        // Allowing state loss keeps a tap that lands after the activity saved its state from
        // throwing.
        ft.commitAllowingStateLoss();
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(title);
    }
}
