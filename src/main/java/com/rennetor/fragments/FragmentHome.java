/*
 * Builds a home screen with three station lists (latest, most viewed and featured), an image
 * slider of on-demand categories and a search action. Loading starts from the visibility hint, or
 * from onCreateView if the hint arrived before the view existed. loadLatestRadio fetches the
 * latest list, and only on a verified success goes on to loadHomeData, which fills the other two
 * lists and the slider. The progress bar stands in for the scroll view from the first request's
 * start until that chain ends. Slider taps and search submissions hide the parent fragment and add
 * a new fragment on top of it, with a back stack entry.
 */
package com.rennetor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.rennetor.adapter.AdapterRadioList;
import com.rennetor.allnigeriaradio.BaseActivity;
import com.rennetor.allnigeriaradio.R;
import com.rennetor.asyncTasks.LoadHome;
import com.rennetor.asyncTasks.LoadRadioList;
import com.rennetor.interfaces.HomeListener;
import com.rennetor.interfaces.RadioListListener;
import com.rennetor.item.ItemOnDemandCat;
import com.rennetor.item.ItemRadio;
import com.rennetor.utils.Constants;
import com.rennetor.utils.Methods;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class FragmentHome extends Fragment implements BaseSliderView.OnSliderClickListener {


    /**
     * Created once per view and handed by reference to the adapters, so each load clears and
     * refills them in its onStart callback rather than replacing them.
     */
    private ArrayList<ItemRadio> radioList, mostViewList, featuredList;
    /**
     * Filled by loadHomeData and read by setupSliders; slide positions saved in the slider bundles
     * index into this list, so its order must stay fixed once the slides exist.
     */
    private ArrayList<ItemOnDemandCat> onDemandCategories;
    private RecyclerView radioRecyclerView, mostViewRecyclerView,featuredRecyclerView;
    private Methods methods;
    private SliderLayout sliderLayout;
    private CircularProgressBar progressBar;
    private NestedScrollView scrollView;

    /**
     * userVisible holds the latest visibility hint so that onCreateView can start a load that
     * setUserVisibleHint had to defer.
     */
    private Boolean userVisible = false,radioLoaded=false;

    /**
     * These adapters are replaced on each load.
     */
    public AdapterRadioList adapterRadioList,adapterRadioList_featured,adapterRadioList_mostview;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        methods = new Methods(getActivity());

        radioList = new ArrayList<>();
        mostViewList = new ArrayList<>();
        featuredList = new ArrayList<>();
        onDemandCategories = new ArrayList<>();

        progressBar = rootView.findViewById(R.id.progressBar_home);
        scrollView = rootView.findViewById(R.id.scrollView_home);
        sliderLayout = rootView.findViewById(R.id.sliderLayout);

        radioRecyclerView = rootView.findViewById(R.id.recyclerView_radiolist);
        radioRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        radioRecyclerView.setHasFixedSize(true);

        mostViewRecyclerView = rootView.findViewById(R.id.recyclerView_mostview);
        mostViewRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mostViewRecyclerView.setHasFixedSize(true);

        featuredRecyclerView = rootView.findViewById(R.id.recyclerView_featured);
        featuredRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        featuredRecyclerView.setHasFixedSize(true);
        
        // The lists sit inside a NestedScrollView, so turning off their own nested scrolling lets
        // the outer view scroll the whole page as one.
        radioRecyclerView.setNestedScrollingEnabled(false);
        mostViewRecyclerView.setNestedScrollingEnabled(false);
        featuredRecyclerView.setNestedScrollingEnabled(false);

        // If the fragment was made visible before its view existed, setUserVisibleHint skipped the
        // load because isAdded() was false; this picks it up once the views are bound. radioLoaded
        // is set once a load starts online, which keeps it to once per fragment instance.
        if (userVisible && !radioLoaded) {
            loadLatestRadio();
        }
        // Without this, onCreateOptionsMenu is never called and the search action does not appear.
        setHasOptionsMenu(true);
        return rootView;

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first drops items that the activity or other fragments added, leaving only the
        // search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // The collapse flag shows search as an icon that expands into the SearchView only when
        // tapped.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.search),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();
        mSearchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void loadLatestRadio() {

        // When offline, radioLoaded stays false, so the next visibility hint or view creation
        // tries again.
        if (methods.isConnectingToInternet()) {
            radioLoaded = true;

            LoadRadioList loadRadioList = new LoadRadioList(new RadioListListener() {
                @Override
                public void onStart() {
                    // The callback can arrive after the fragment has been detached; in that case
                    // no views or lists are touched.
                    if (getActivity() != null) {
                        radioList.clear();

                        progressBar.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onEnd(String success, String verifyStatus, String message, ArrayList<ItemRadio> arrayList) {
                    if (getActivity() != null) {
                        // Only success "1" with a verifyStatus other than "-1" counts as usable
                        // data; "-1" opens the verify dialog with the server's message instead.
                        if (success.equals("1")) {
                            if (!verifyStatus.equals("-1")) {

                                radioList.addAll(arrayList);

                                if (radioList.size() > 0) {
                                    adapterRadioList = new AdapterRadioList(getActivity(), radioList);
                                    radioRecyclerView.setAdapter(adapterRadioList);

                                    // Constants.arrayList_radio is shared outside this fragment
                                    // and is only seeded while it is empty, so later loads add no
                                    // duplicates; its first station goes to the host's changeText,
                                    // which requires the host to be a BaseActivity.
                                    if (Constants.arrayList_radio.size() == 0) {
                                        Constants.arrayList_radio.addAll(radioList);

                                        ((BaseActivity) getActivity()).changeText(Constants.arrayList_radio.get(0));
                                    }

                                }

                                // Home data is fetched only after the latest-radio request
                                // succeeds and passes verification, and loadHomeData then hides
                                // the progress bar. Any other result hides it here.
                                loadHomeData();
                                return;

                            } else {
                                methods.getVerifyDialog(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            methods.showToast(getString(R.string.error_server));
                        }
                        // Reached only on failure paths; the success path returns early and leaves
                        // the progress bar to loadHomeData.
                        progressBar.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                    }
                }
            }, methods.getAPIRequest("get_latest_radio", 0, "", "", "", "", "", "", "", "", "", "", Constants.itemUser.getId(), "", null));
            // The task calls onStart and then onEnd on the listener; both are guarded against a
            // detached fragment.
            loadRadioList.execute();
        } else {
            methods.showToast(getString(R.string.internet_not_connected));
        }
    }

    /**
     * Called only after a verified latest-radio load, and it shares the progress bar that
     * loadLatestRadio showed.
     */
    private void loadHomeData() {
        LoadHome loadHome=new LoadHome(new HomeListener() {
            @Override
            public void onStart() {
                if (getActivity()!=null){
                    mostViewList.clear();
                    featuredList.clear();
                }
            }

            @Override
            public void onEnd(String success, ArrayList<ItemRadio> featured, ArrayList<ItemRadio> mostViewed, ArrayList<ItemOnDemandCat> onDemandCategory) {
                if (getActivity()!=null){
                    if (success.equals("1")){
                        featuredList.addAll(featured);
                        mostViewList.addAll(mostViewed);
                        // Categories are appended here and consumed by setupSliders below.
                        onDemandCategories.addAll(onDemandCategory);

                        // The adapters and sliders are set up when any of the three lists has
                        // items.
                        if (mostViewed.size()>0 || featured.size()>0 || onDemandCategory.size()>0){
                            adapterRadioList_mostview = new AdapterRadioList(getActivity(), mostViewList);
                            mostViewRecyclerView.setAdapter(adapterRadioList_mostview);

                            adapterRadioList_featured = new AdapterRadioList(getActivity(), featuredList);
                            featuredRecyclerView.setAdapter(adapterRadioList_featured);

                            // Adds one slide per category now held in onDemandCategories.
                            setupSliders();
                        }
                    }else {
                        methods.showToast(getString(R.string.error_server));
                    }

                    progressBar.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }
            }
        },methods.getAPIRequest("get_home_radio", 0, "", "", "", "", "", "", "", "", "", "", Constants.itemUser.getId(), "", null));

        loadHome.execute();
    }

    /**
     * Each slide stores its loop index under "pos" in its own bundle, and onSliderClick reads it
     * back to find the category; the third category, for example, gets pos 2 and opens
     * onDemandCategories.get(2).
     */
    private void setupSliders() {
        for (int i = 0; i < onDemandCategories.size(); i++) {
            TextSliderView textSliderView = new TextSliderView(getActivity());
            // The item count is shown in parentheses, so a category with 12 items shows "(12)".
            textSliderView
                    .frequency("(" + onDemandCategories.get(i).getTotalItems() + ")")
                    .language("")
                    .name(onDemandCategories.get(i).getName())
                    .image(onDemandCategories.get(i).getImage())
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(FragmentHome.this);
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putInt("pos", i);
            sliderLayout.addSlider(textSliderView);

        }
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        // Slides advance every 5000 ms, that is every five seconds.
        sliderLayout.setDuration(5000);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

        // The fragment has to be nested in a parent fragment; the transaction runs on the parent's
        // manager so that the details screen goes into content_frame_activity in its place.
        FragmentManager fm = getParentFragment().getFragmentManager();

        Fragment fragment = new FragmentOnDemandDetails();
        FragmentTransaction ft = fm.beginTransaction();

        Bundle bundle = new Bundle();
        // The chosen category travels to the details fragment as a Serializable under "item".
        bundle.putSerializable("item", onDemandCategories.get(slider.getBundle().getInt("pos")));
        fragment.setArguments(bundle);

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Hiding the parent instead of replacing it keeps its views and state; the back stack
        // entry, named after the category, shows the parent again when popped.
        ft.hide(getParentFragment());
        ft.add(R.id.content_frame_activity, fragment, onDemandCategories.get(slider.getBundle().getInt("pos")).getName());
        ft.addToBackStack(onDemandCategories.get(slider.getBundle().getInt("pos")).getName());
        // Allowing state loss lets the commit go through after the activity has saved its state,
        // but the transaction is not kept if that state is later restored.
        ft.commitAllowingStateLoss();
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        // Only the title is changed here; this method does not restore it when the user goes back.
        actionBar.setTitle(onDemandCategories.get(slider.getBundle().getInt("pos")).getName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.userVisible = isVisibleToUser;
        if (isVisibleToUser && isAdded() && !radioLoaded) {
            loadLatestRadio();
        }
        // userVisible is recorded before super runs, so onCreateView sees the latest hint.
        super.setUserVisibleHint(isVisibleToUser);

    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Blank or whitespace-only queries are ignored, and true is returned either way, so
            // the SearchView takes no default action on submit.
            if (!query.trim().equals("") && (getActivity() != null)) {

                // Only spaces are encoded, so "jazz fm" becomes "jazz%20fm"; the query goes into
                // the shared Constants.search_text instead of being passed as a fragment argument.
                Constants.search_text=query.replace(" ","%20");

                FragmentManager fm = getParentFragment().getFragmentManager();
                Fragment fragment = new FragmentSearch();
                FragmentTransaction ft = fm.beginTransaction();

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getParentFragment());
                // The search fragment is added and hidden the same way as the category details,
                // with its tag and back stack name taken from the menu_search string.
                ft.add(R.id.content_frame_activity, fragment, getString(R.string.menu_search));
                ft.addToBackStack(getString(R.string.menu_search));
                ft.commitAllowingStateLoss();
                ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
                actionBar.setTitle(getString(R.string.menu_search));
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to the default handling, so nothing is filtered
            // while the user types.
            return false;
        }
    };
}
