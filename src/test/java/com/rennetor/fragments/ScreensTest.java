/*
 * Drives the app's screens end to end: each test starts BaseActivity under Robolectric with
 * Constants.SERVER_URL pointing at a local ApiStandIn, or at a MockWebServer that forwards to it,
 * refuses connections or returns fixed answers, then runs the main looper with Tasks.until until
 * the lists fill. Helpers find the home pager's tabs, the fragment a screen opened under its title
 * and the row texts of a RecyclerView, and the assertions check counts and names that ApiStandIn
 * builds from its seed data. Because Constants is static and outlives each test, start clears the
 * radio list and current radio, and tests that switch native ads on turn them off in finally.
 */
package com.rennetor.fragments;

import static com.rennetor.Tasks.request;
import static com.rennetor.Tasks.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.material.navigation.NavigationView;
import com.rennetor.adapter.AdapterCityDetails;
import com.rennetor.allnigeriaradio.BaseActivity;
import com.rennetor.allnigeriaradio.PlayService;
import com.rennetor.allnigeriaradio.R;
import com.rennetor.item.ItemUser;
import com.rennetor.stub.ApiStandIn;
import com.rennetor.utils.Constants;
import com.rennetor.utils.SharedPref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** What each screen does, run from BaseActivity against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Started in start and stopped in stop, so each test gets fresh seed data on a free port.
     */
    private ApiStandIn standIn;
    private BaseActivity activity;

    @Before
    public void start() throws Exception {
        Constants.arrayList_radio.clear();
        Constants.itemRadio = null;
        standIn = new ApiStandIn();
        // Port 0 lets the system choose a free port; the returned /api.php address is where the
        // app sends its requests.
        Constants.SERVER_URL = standIn.start(0);
    }

    @After
    public void stop() {
        standIn.stop();
    }

    private void launch() {
        // setup runs the activity through create, start, resume and becoming visible, so its
        // fragments begin their first loads here.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private void launchHome() throws InterruptedException {
        launch();
        // The tests take the home scroll view being shown as the sign that the home request has
        // been answered, whether it worked or failed.
        until(() -> activity.findViewById(R.id.scrollView_home).getVisibility() == View.VISIBLE);
    }

    private Fragment tab(int position) {
        // The home fragment holds the pager's pages as child fragments; the tests use position 0
        // as home, 1 as cities and 2 as languages.
        return activity.getSupportFragmentManager().findFragmentByTag("Home").getChildFragmentManager().getFragments().get(position);
    }

    private RecyclerView list(Fragment fragment, int id) throws InterruptedException {
        RecyclerView list = fragment.getView().findViewById(id);
        // Rows exist only once an adapter is set, the list is visible and a layout pass has run,
        // so row and findViewHolderForAdapterPosition are called only after this wait.
        until(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return list;
    }

    private static String row(RecyclerView list, int position) {
        // Works only for a laid-out position; one off screen has no view holder and the call
        // throws.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textView_row_name)).getText().toString();
    }

    private Fragment opened(String tag) throws InterruptedException {
        until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // Each screen is added under a tag equal to the action-bar title it sets, so the tag both
        // finds the fragment and checks the title.
        assertEquals(tag, activity.getSupportActionBar().getTitle());
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that returns the first view of the type, the root included, or null
        // when there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void homeLoadsLatestMostViewedFeaturedAndSlider() throws Exception {
        launchHome();
        Fragment home = tab(0);
        // The latest list holds all five seed radios, and loading it also fills
        // Constants.arrayList_radio and puts the first, newest one in the now-playing bar.
        assertEquals(5, list(home, R.id.recyclerView_radiolist).getAdapter().getItemCount());
        assertEquals("Kano Hits FM", ((TextView) activity.findViewById(R.id.textView_now_playing)).getText().toString());
        assertEquals(5, Constants.arrayList_radio.size());
        // Most viewed comes sorted by views, highest first, so row 0 is the seed radio with the
        // most views.
        assertEquals("Capital News FM", row(list(home, R.id.recyclerView_mostview), 0));
        assertEquals(2, list(home, R.id.recyclerView_featured).getAdapter().getItemCount());
        // The slider caption is the category name with its item count, which ApiStandIn computes
        // from the songs of that category, here 2.
        assertEquals("Talk Shows (2)", find(home.getView().findViewById(R.id.sliderLayout), TextView.class).getText().toString());
    }

    @Test
    public void homeShowsFeaturedAndSliderWithoutMostViewed() throws Exception {
        String api = Constants.SERVER_URL;
        MockWebServer server = new MockWebServer();
        // Forwards each request body with its multipart Content-Type to ApiStandIn and empties
        // most_viewed_radio in the home answer, the only answer whose ONLINE_RADIO is an object;
        // any failure becomes a 500.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    JSONObject answer = new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(api).post(RequestBody.create(
                            MediaType.parse(request.getHeader("Content-Type")), request.getBody().readByteArray())).build()).execute().body().string());
                    if (answer.get("ONLINE_RADIO") instanceof JSONObject) {
                        answer.getJSONObject("ONLINE_RADIO").put("most_viewed_radio", new JSONArray());
                    }
                    return new MockResponse().setBody(answer.toString());
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        Constants.SERVER_URL = server.url("/api.php").toString();
        launchHome();
        Fragment home = tab(0);
        assertEquals(2, list(home, R.id.recyclerView_featured).getAdapter().getItemCount());
        assertEquals("Talk Shows (2)", find(home.getView().findViewById(R.id.sliderLayout), TextView.class).getText().toString());
        server.shutdown();
    }

    @Test
    public void homeLoadsWhenShownAgainAfterOfflineAndTellsOfServerError() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network makes the app see no connection, so launch shows the no-internet
        // toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        launch();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        shadowOf(manager).setActiveNetworkInfo(network);
        // Starting and then shutting down the server gives an address that refuses connections, so
        // the next request fails as a server error.
        MockWebServer server = new MockWebServer();
        server.start();
        Constants.SERVER_URL = server.url("/api.php").toString();
        server.shutdown();
        ViewPager pager = activity.findViewById(R.id.viewPager_main);
        // Moving the pager away from home and back makes the home tab load again, now online.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        until(() -> activity.findViewById(R.id.scrollView_home).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar_home).getVisibility());
        assertEquals("Server error, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchOpensMatchingRadios() throws Exception {
        launchHome();
        ((FragmentHome) tab(0)).queryListener.onQueryTextSubmit("fm");
        assertEquals("fm", Constants.search_text);
        RecyclerView results = list(opened("Search"), R.id.recyclerView_city_detail);
        assertEquals(3, results.getAdapter().getItemCount());
        assertEquals("Kano Hits FM", row(results, 0));
    }

    @Test
    public void sliderTapOpensCategorySongs() throws Exception {
        launchHome();
        SliderLayout slider = tab(0).getView().findViewById(R.id.sliderLayout);
        // Clicking the slider's first child opens the songs of its category under the category's
        // name.
        slider.getChildAt(0).performClick();
        RecyclerView songs = list(opened("Talk Shows"), R.id.recyclerView_ondemand);
        assertEquals(2, songs.getAdapter().getItemCount());
        assertEquals("Morning Debate", row(songs, 0));
    }

    @Test
    public void nativeAdSlotsSpanTheGrid() throws Exception {
        // Positions 2 and 5 being slots below show that a slot follows every nativeAdShow radios,
        // here 2.
        Constants.isNativeAd = true;
        Constants.nativeAdShow = 2;
        MockWebServer server = new MockWebServer();
        try {
            launchHome();
            // 10 radios, the stand-in's 5 twice, make 14 rows with the ad slots: enough to request AdMob ads
            JSONArray radios = new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(Constants.SERVER_URL)
                    .post(request("get_latest_radio", "", "", "", "", "")).build()).execute().body().string()).getJSONArray("ONLINE_RADIO");
            // Appending the first five again makes ten radios, sent as the single queued answer
            // that the search below consumes.
            for (int i = 0; i < 5; i++) {
                radios.put(radios.get(i));
            }
            server.enqueue(new MockResponse().setBody(new JSONObject().put("ONLINE_RADIO", radios).toString()));
            Constants.SERVER_URL = server.url("/api.php").toString();
            ((FragmentHome) tab(0)).queryListener.onQueryTextSubmit("a");
            RecyclerView results = list(opened("Search"), R.id.recyclerView_city_detail);
            // Fourteen rows are the 10 radios plus four slots, which fits slots at 2, 5, 8 and 11
            // with rows 12 and 13 ending the list without one.
            assertEquals(14, results.getAdapter().getItemCount());
            AdapterCityDetails adapter = (AdapterCityDetails) results.getAdapter();
            assertEquals(List.of(false, false, true, false, false, true, false), java.util.stream.IntStream.range(0, 7)
                    .mapToObj(adapter::isHeader).collect(java.util.stream.Collectors.toList()));
            GridLayoutManager grid = (GridLayoutManager) results.getLayoutManager();
            // In the grid an ad slot takes two spans and a radio takes one.
            assertEquals(2, grid.getSpanSizeLookup().getSpanSize(2));
            assertEquals(1, grid.getSpanSizeLookup().getSpanSize(3));
        } finally {
            Constants.isNativeAd = false;
            server.shutdown();
        }
    }

    @Test
    public void cityTapOpensItsRadiosAndSearchFiltersThem() throws Exception {
        launch();
        RecyclerView cities = list(tab(1), R.id.recyclerView_city_detail);
        assertEquals("Lagos", row(cities, 0));
        // Clicking the first city stores it in Constants.itemCity and opens its radios under the
        // city's name.
        cities.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("1", Constants.itemCity.getId());
        RecyclerView radios = list(opened("Lagos"), R.id.recyclerView_city_detail);
        assertEquals(2, radios.getAdapter().getItemCount());

        // The toolbar menu may not be inflated yet, so the test waits for an ActionMenuView before
        // taking its search item.
        until(() -> find(activity.getWindow().getDecorView(), ActionMenuView.class) != null);
        MenuItem search = find(activity.getWindow().getDecorView(), ActionMenuView.class).getMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("beat", false);
        // setQuery without submitting filters as the text changes; the wait also needs the
        // remaining row laid out before it is read.
        until(() -> radios.getAdapter().getItemCount() == 1 && radios.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Lagos Beat FM", row(radios, 0));
    }

    @Test
    public void languageTapOpensItsRadios() throws Exception {
        launch();
        RecyclerView languages = list(tab(2), R.id.recyclerView_city_detail);
        // Position 1 is Yoruba; the click stores it in Constants.itemLanguage.
        languages.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Yoruba", Constants.itemLanguage.getName());
        RecyclerView radios = list(opened("Yoruba"), R.id.recyclerView_city_detail);
        assertEquals(1, radios.getAdapter().getItemCount());
        assertEquals("Eko Yoruba Radio", row(radios, 0));
    }

    @Test
    public void emptyPanelTellsNoInternetAndRetryLoads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        launch();
        View city = tab(1).getView();
        // With no network the city tab shows the empty panel and its message instead of a list.
        assertEquals(View.VISIBLE, city.findViewById(R.id.ll_empty).getVisibility());
        assertEquals("No internet connection", ((TextView) city.findViewById(R.id.textView_empty_msg)).getText().toString());

        shadowOf(manager).setActiveNetworkInfo(network);
        // Retrying with the network back loads the three seed cities and hides the panel.
        city.findViewById(R.id.button_empty_try).performClick();
        assertEquals(3, list(tab(1), R.id.recyclerView_city_detail).getAdapter().getItemCount());
        assertEquals(View.GONE, city.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void unverifiedAppShowsServerMessageAndDialog() throws Exception {
        MockWebServer server = new MockWebServer();
        // Launch sends several requests, so four identical answers are queued, each with success
        // -1 and a message.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setBody("{\"ONLINE_RADIO\":[{\"success\":\"-1\",\"msg\":\"App not verified\"}]}"));
        }
        server.start();
        Constants.SERVER_URL = server.url("/api.php").toString();
        launch();
        View city = tab(1).getView();
        until(() -> city.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        // The server's msg appears in the city tab's empty panel, and an AppCompat alert titled
        // Unauthorized access is shown.
        assertEquals("App not verified", ((TextView) city.findViewById(R.id.textView_empty_msg)).getText().toString());
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Unauthorized access", title.getText().toString());
        until(() -> activity.findViewById(R.id.progressBar_home).getVisibility() == View.GONE);
        server.shutdown();
    }

    /**
     * Selects the drawer item as a tap would, runs the main looper so the fragment transaction
     * commits, then finds the new screen by the title it set.
     */
    private Fragment drawer(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void featuredRadiosFromTheDrawer() throws Exception {
        launch();
        Fragment featured = drawer(R.id.nav_featured);
        assertEquals("Featured radios", featured.getTag());
        RecyclerView radios = list(featured, R.id.recyclerView_city_detail);
        assertEquals(2, radios.getAdapter().getItemCount());
        assertEquals("Capital News FM", row(radios, 0));
    }

    @Test
    public void onDemandCategoryTapOpensItsSongs() throws Exception {
        launch();
        RecyclerView categories = list(drawer(R.id.nav_on_demand), R.id.recyclerView_on);
        assertEquals("Afrobeat Classics", row(categories, 1));
        // The category is tapped with touch events through the list rather than performClick, so
        // the tap reaches the list the way a finger's would.
        tap(categories, categories.findViewHolderForAdapterPosition(1).itemView);
        RecyclerView songs = list(opened("Afrobeat Classics"), R.id.recyclerView_ondemand);
        assertEquals(1, songs.getAdapter().getItemCount());
        assertEquals("Highlife Memories", row(songs, 0));
    }

    /**
     * Sends a down and, 50 ms later, an up at the row's centre; the row's x and y are relative to
     * its parent, the list, so they are already in the list's coordinates.
     */
    private static void tap(RecyclerView list, View row) {
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapOnAnOnDemandAdSlotOpensNothing() throws Exception {
        Constants.isNativeAd = true;
        // With nativeAdShow 1 a slot follows each category.
        Constants.nativeAdShow = 1;
        try {
            launch();
            RecyclerView categories = list(drawer(R.id.nav_on_demand), R.id.recyclerView_on);
            CharSequence title = activity.getSupportActionBar().getTitle();
            // an ad shown in the slot between the two categories
            TextView ad = new TextView(activity);
            ad.setText("Ad");
            ((FrameLayout) categories.findViewHolderForAdapterPosition(1).itemView).addView(ad);
            // The wait lets a layout pass give the slot the height of the added view, so the tap
            // at its centre lands inside it.
            until(() -> ad.getHeight() > 0);
            tap(categories, categories.findViewHolderForAdapterPosition(1).itemView);
            shadowOf(Looper.getMainLooper()).idle();
            // An unchanged title means the tap on the slot opened no screen.
            assertEquals(title, activity.getSupportActionBar().getTitle());
        } finally {
            Constants.isNativeAd = false;
        }
    }

    @Test
    public void favouritesOfTheStoredUserInBothTabs() throws Exception {
        // A user stored before launch is read at start, and ApiStandIn answers favourite requests
        // from that user's seed favourites.
        new SharedPref(RuntimeEnvironment.getApplication()).setLoginDetails(
                new ItemUser("1", "Ada Obi", "ada@example.com", "", "", "email"), false, "secret", "email");
        launch();
        Fragment favourite = drawer(R.id.nav_favourite);
        // The favourites screen holds two child fragments, radios first and songs second.
        List<Fragment> tabs = favourite.getChildFragmentManager().getFragments();
        RecyclerView radios = list(tabs.get(0), R.id.recyclerView_city_detail);
        assertEquals(2, radios.getAdapter().getItemCount());
        assertEquals("Capital News FM", row(radios, 0));
        RecyclerView songs = list(tabs.get(1), R.id.recyclerView_ondemand);
        assertEquals(1, songs.getAdapter().getItemCount());
        assertEquals("Highlife Memories", row(songs, 0));
    }

    @Test
    public void tappingARadioPlaysItAndTheBarStopsIt() throws Exception {
        launchHome();
        RecyclerView latest = list(tab(0), R.id.recyclerView_radiolist);
        // Position 2 of the latest list is Capital News FM; clicking it makes it the current radio
        // and starts PlayService to play.
        latest.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Capital News FM", Constants.itemRadio.getName());
        assertEquals("Capital News FM", ((TextView) activity.findViewById(R.id.textView_now_playing)).getText().toString());
        // Robolectric records started services without running them, and getNextStartedService
        // takes the oldest recorded one, so the stop below is read next.
        assertEquals(PlayService.ACTION_PLAY, shadowOf(activity).getNextStartedService().getAction());

        TextView button = activity.findViewById(R.id.button_play);
        // The bar's button reads Stop while playing and goes back to Play once the stop is sent.
        assertEquals("Stop", button.getText().toString());
        button.performClick();
        assertEquals(PlayService.ACTION_STOP, shadowOf(activity).getNextStartedService().getAction());
        assertEquals("Play", button.getText().toString());
    }
}
