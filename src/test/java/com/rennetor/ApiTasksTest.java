/*
 * Drives the load tasks end to end over HTTP against an ApiStandIn instance, then checks what
 * their listeners receive and what they leave in Constants. Each test gets a fresh server whose
 * address replaces Constants.SERVER_URL. Listeners append to the shared result list in call order,
 * so the assertions read fixed positions, with the status string usually at index 0 and the items
 * after it.
 */
package com.rennetor;

import static com.rennetor.Tasks.request;
import static com.rennetor.Tasks.run;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.rennetor.asyncTasks.LoadHome;
import com.rennetor.asyncTasks.LoadOnDemand;
import com.rennetor.asyncTasks.LoadOnDemandCat;
import com.rennetor.asyncTasks.LoadOnDemandViewed;
import com.rennetor.asyncTasks.LoadProfile;
import com.rennetor.asyncTasks.LoadProfileEdit;
import com.rennetor.asyncTasks.LoadRadioList;
import com.rennetor.asyncTasks.LoadRadioViewed;
import com.rennetor.asyncTasks.LoadRegister;
import com.rennetor.asyncTasks.LoadReport;
import com.rennetor.asyncTasks.LoadSuggestion;
import com.rennetor.asyncTasks.LoadTheme;
import com.rennetor.interfaces.HomeListener;
import com.rennetor.interfaces.OnDemandCatListener;
import com.rennetor.interfaces.RadioListListener;
import com.rennetor.interfaces.SocialLoginListener;
import com.rennetor.interfaces.SuccessListener;
import com.rennetor.interfaces.ThemeListener;
import com.rennetor.item.ItemOnDemandCat;
import com.rennetor.item.ItemRadio;
import com.rennetor.item.ItemTheme;
import com.rennetor.item.ItemUser;
import com.rennetor.stub.ApiStandIn;
import com.rennetor.utils.Constants;
import com.rennetor.utils.Methods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Each public task against the API stand-in, through Methods.getAPIRequest and JSONParser. */
@RunWith(RobolectricTestRunner.class)
public class ApiTasksTest {

    private ApiStandIn standIn;
    private Methods methods;
    /**
     * Shared by every listener in a test; JUnit builds a new test instance, and so a new list, for
     * each test.
     */
    private final List<Object> result = new ArrayList<>();

    @Before
    public void startStandIn() throws Exception {
        standIn = new ApiStandIn();
        // Redirects the tasks to this instance before any request is made; stopStandIn runs after
        // each test.
        Constants.SERVER_URL = standIn.start(0);
        // Built with withPref true, so it carries a SharedPref on the Robolectric application
        // context.
        methods = new Methods(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /**
     * Records the success flag first and then each item, so result.get(0) is the status and the
     * items start at index 1.
     */
    private RadioListListener radios() {
        return new RadioListListener() {
            public void onStart() {
            }

            public void onEnd(String success, String verifyStatus, String message, ArrayList<ItemRadio> arrayList) {
                result.add(success);
                result.addAll(arrayList);
            }
        };
    }

    private SuccessListener success() {
        return new SuccessListener() {
            public void onStart() {
            }

            public void onEnd(String success, String registerSuccess, String message) {
                // Joins success and registerSuccess with no separator, so "1", "1" and the message
                // "Profile updated" read "11 Profile updated".
                result.add(success + registerSuccess + " " + message);
            }
        };
    }

    @Test
    public void radioListByCity() throws Exception {
        run(new LoadRadioList(radios(), request("get_radio_by_city_id", "", "", "1", "", "1")));
        assertEquals("1", result.get(0));
        // The status plus two radios gives a size of 3.
        assertEquals(3, result.size());
        // Index 1 is the first radio after the status string.
        ItemRadio radio = (ItemRadio) result.get(1);
        assertEquals("Eko Yoruba Radio", radio.getName());
        assertEquals("Lagos", radio.getCityName());
        assertEquals("radio", radio.getType());
    }

    @Test
    public void onDemandCategoriesCountTheirSongs() throws Exception {
        run(new LoadOnDemandCat(new OnDemandCatListener() {
            public void onStart() {
            }

            public void onEnd(String success, String verifyStatus, String message, ArrayList<ItemOnDemandCat> list) {
                result.add(success);
                result.addAll(list);
            }
        }, request("on_demand_cat", "", "", "", "", "")));
        // The status plus two categories; the first one reports two songs as the string "2".
        assertEquals(3, result.size());
        assertEquals("Talk Shows", ((ItemOnDemandCat) result.get(1)).getName());
        assertEquals("2", ((ItemOnDemandCat) result.get(1)).getTotalItems());
    }

    @Test
    public void onDemandSongsOfCategory() throws Exception {
        run(new LoadOnDemand(radios(), request("get_ondemand_by_cat_id", "", "1", "", "", "")));
        // Category "1" holds two songs, and the first comes back typed "song" rather than "radio".
        assertEquals(3, result.size());
        assertEquals("Morning Debate", ((ItemRadio) result.get(1)).getName());
        assertEquals("song", ((ItemRadio) result.get(1)).getType());
    }

    @Test
    public void homeHasFeaturedMostViewedAndCategories() throws Exception {
        run(new LoadHome(new HomeListener() {
            public void onStart() {
            }

            public void onEnd(String success, ArrayList<ItemRadio> featured, ArrayList<ItemRadio> mostViewed, ArrayList<ItemOnDemandCat> cats) {
                result.add(success);
                result.add(featured.size());
                result.add(mostViewed.get(0).getName());
                result.add(cats.size());
            }
        }, request("get_home_radio", "", "", "", "", "1")));
        // Expected: success "1", two featured radios, the top most-viewed name and two categories,
        // all in one list.
        assertEquals(List.of("1", 2, "Capital News FM", 2), result);
    }

    @Test
    public void viewedRadioAndSongBecomeCurrent() throws Exception {
        // result::add fits RadioViewListener's single onEnd, so only the success flag is recorded;
        // the assertion checks that the task set Constants.itemRadio.
        run(new LoadRadioViewed(result::add, request("get_single_radio", "3", "", "", "", "")));
        assertEquals("Capital News FM", Constants.itemRadio.getName());
        // A later single-song load replaces the current item, which is now typed "song".
        run(new LoadOnDemandViewed(result::add, request("get_single_song", "3", "", "", "", "")));
        assertEquals("Highlife Memories", Constants.itemRadio.getName());
        assertEquals("song", Constants.itemRadio.getType());
        assertEquals(List.of("1", "1"), result);
    }

    @Test
    public void profileEditThenProfileKeepsLoginType() throws Exception {
        // Seeds the current user; the assertions below check that its login type and auth id
        // survive both calls.
        Constants.itemUser = new ItemUser("1", "", "", "", "auth-7", "google");
        run(new LoadProfileEdit(success(),
                methods.getAPIRequest("edit_profile", 0, "", "", "", "", "", "", "Ada O.", "", "", "0809", "1", "", null)));
        run(new LoadProfile(success(), request("user_profile", "", "", "", "", "1")));
        // The profile fetch succeeds with an empty message, hence "11 " with the trailing space.
        assertEquals(List.of("11 Profile updated", "11 "), result);
        assertEquals("Ada O.", Constants.itemUser.getName());
        assertEquals("0809", Constants.itemUser.getMobile());
        // These two were never sent in the edit form, so they can only come from the user seeded
        // above.
        assertEquals("google", Constants.itemUser.getLoginType());
        assertEquals("auth-7", Constants.itemUser.getAuthID());
    }

    @Test
    public void registerGivesUserAndRefusesTakenEmail() throws Exception {
        SocialLoginListener listener = new SocialLoginListener() {
            public void onStart() {
            }

            public void onEnd(String success, String registerSuccess, String message, String userId, String userName, String email, String authId) {
                result.add(String.join("|", success, registerSuccess, userId, userName, email));
            }
        };
                // The first registration creates user id 2 with the submitted name and email.
                run(new LoadRegister(listener, methods.getAPIRequest("user_register", 0, "", "", "", "", "", "", "Bola", "bola@example.com", "pw", "", "", "", null)));
        // The same email again: success stays "1", but registerSuccess is "0" and the user fields
        // come back empty.
        run(new LoadRegister(listener, methods.getAPIRequest("user_register", 0, "", "", "", "", "", "", "Bola", "bola@example.com", "pw", "", "", "", null)));
        assertEquals(List.of("1|1|2|Bola|bola@example.com", "1|0|||"), result);
    }

    @Test
    public void reportAndSuggestionReachTheServer() throws Exception {
                // The report carries the radio's id as item_id and the type "radio".
                run(new LoadReport(success(), methods.getAPIRequest("post_report", 0, "3", "", "", "Stream is down", "", "radio", "", "", "", "", "1", "", null)));
        // The suggestion's text goes in message, and "More stations" goes in the name field.
        run(new LoadSuggestion(success(), methods.getAPIRequest("post_suggestion", 0, "", "", "", "Add Wazobia FM", "", "", "More stations", "", "", "", "1", "", null)));
        assertEquals(List.of("11 Report sent", "11 Thank you for your suggestion"), result);
        // getReports exposes what the server stored, so this checks that the message came through
        // the multipart form intact.
        assertEquals("Stream is down", standIn.getReports().getJSONObject(0).getString("message"));
        assertEquals("Add Wazobia FM", standIn.getSuggestions().getJSONObject(0).getString("message"));
    }

    @Test
    public void themesParseTheirColours() throws Exception {
        run(new LoadTheme(new ThemeListener() {
            public void onStart() {
            }

            public void onEnd(String success, String verifyStatus, String message, ArrayList<ItemTheme> list) {
                result.add(success);
                result.addAll(list);
            }
        }, request("get_themes", "", "", "", "", "")));
        // The status plus two themes; index 2 is the second theme.
        assertEquals(3, result.size());
        // Compared as ints from Color.parseColor, so the theme must hold parsed colours, not the
        // hex strings.
        assertEquals(Color.parseColor("#F2A900"), ((ItemTheme) result.get(2)).getFirstColor());
        assertEquals(Color.parseColor("#B35C00"), ((ItemTheme) result.get(2)).getSecondColor());
    }
}
