/*
 * Feeds the tasks hand-made answers from a MockWebServer. The cases are a status row mixed into
 * the list, a missing key, an HTTP error, a bad colour and a dead server, and the tests check what
 * each listener receives in the shared result list. The last test checks what ParserM3UToURL
 * returns in each mode. Answers are queued before the calls that consume them, in the order those
 * calls are made.
 */
package com.rennetor;

import static com.rennetor.Tasks.request;
import static com.rennetor.Tasks.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rennetor.asyncTasks.LoadRadioList;
import com.rennetor.asyncTasks.LoadSuggestion;
import com.rennetor.asyncTasks.LoadTheme;
import com.rennetor.interfaces.RadioListListener;
import com.rennetor.interfaces.SuccessListener;
import com.rennetor.interfaces.ThemeListener;
import com.rennetor.item.ItemRadio;
import com.rennetor.item.ItemTheme;
import com.rennetor.utils.Constants;
import com.rennetor.utils.ParserM3UToURL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** What the tasks make of odd answers, and ParserM3UToURL's modes, against a mock server. */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest {

    /**
     * One well-formed radio entry reused by the tests below; dropping its radio_url gives the
     * missing-key case.
     */
    private static final String RADIO = "{\"id\":\"1\",\"radio_name\":\"A\",\"radio_url\":\"http://a\",\"radio_frequency\":\"1\","
            + "\"video_thumbnail_b\":\"i\",\"views\":\"1\",\"language_name\":\"English\",\"radio_description\":\"d\",\"is_favorite\":false}";

    private MockWebServer server;
    private final List<Object> result = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // Points the tasks at this server before each test.
        Constants.SERVER_URL = server.url("/api.php").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private void answer(String body) {
        // Answers are served in the order queued, one per request.
        server.enqueue(new MockResponse().setBody(body));
    }

    private RadioListListener radios() {
        return new RadioListListener() {
            public void onStart() {
            }

            public void onEnd(String success, String verifyStatus, String message, ArrayList<ItemRadio> arrayList) {
                // Records four values per load, so two loads give eight entries.
                result.addAll(List.of(success, verifyStatus, message, arrayList.size()));
            }
        };
    }

    @Test
    public void statusRowIsKeptApartFromRadios() throws Exception {
        answer("{\"ONLINE_RADIO\":[" + RADIO + ",{\"success\":\"-1\",\"msg\":\"Purchase code invalid\"}]}");
        run(new LoadRadioList(radios(), request("get_latest_radio", "", "", "", "", "")));
        // The status row sets verifyStatus and message, while success stays "1" and only one radio
        // is counted.
        assertEquals(List.of("1", "-1", "Purchase code invalid", 1), result);
    }

    @Test
    public void missingKeyOrHttpErrorFailsTheLoad() throws Exception {
        // The second radio lacks radio_url.
        answer("{\"ONLINE_RADIO\":[" + RADIO + "," + RADIO.replace("\"radio_url\":\"http://a\",", "") + "]}");
        // Queued for the second load, which gets an HTTP 500, on which JSONParser throws.
        server.enqueue(new MockResponse().setResponseCode(500));
        run(new LoadRadioList(radios(), request("get_latest_radio", "", "", "", "", "")));
        run(new LoadRadioList(radios(), request("get_latest_radio", "", "", "", "", "")));
        // The first load reports failure "0" but keeps the radio parsed before the broken one,
        // giving count 1. The second load reports failure with no items.
        assertEquals(List.of("0", "0", "", 1, "0", "0", "", 0), result);
    }

    @Test
    public void badColourStopsThemesAtIt() throws Exception {
        answer("{\"ONLINE_RADIO\":[{\"id\":\"1\",\"gradient_color1\":\"#000000\",\"gradient_color2\":\"#FFFFFF\"},"
                + "{\"id\":\"2\",\"gradient_color1\":\"greenish\",\"gradient_color2\":\"#FFFFFF\"}]}");
        run(new LoadTheme(new ThemeListener() {
            public void onStart() {
            }

            public void onEnd(String success, String verifyStatus, String message, ArrayList<ItemTheme> list) {
                // Expects failure "0" with the theme before "greenish" kept, since parsing stops
                // at that colour.
                result.addAll(List.of(success, list.size()));
            }
        }, request("get_themes", "", "", "", "", "")));
        assertEquals(List.of("0", 1), result);
    }

    @Test
    public void unreachableServerGivesZero() throws Exception {
        // Shut down before the call, so the connection itself fails.
        server.shutdown();
        run(new LoadSuggestion(new SuccessListener() {
            public void onStart() {
            }

            public void onEnd(String success, String registerSuccess, String message) {
                result.addAll(List.of(success, registerSuccess, message));
            }
        }, request("post_suggestion", "", "", "", "", "1")));
        // A failed connection gives zeros and an empty message.
        assertEquals(List.of("0", "0", ""), result);
    }

    @Test
    public void m3uModes() {
        String playlist = "#EXTM3U \n#EXTINF:-1,Lagos Beat\nFile1=http://stream.example/http/lagos\n";
        // MockWebServer hands out each queued answer once, so three copies cover the three parse
        // calls.
        for (int i = 0; i < 3; i++) {
            answer(playlist);
        }
        String url = server.url("/list.m3u").toString();
        // m3u mode returns the playlist's entry line unchanged, File1= prefix and all.
        assertEquals("File1=http://stream.example/http/lagos", ParserM3UToURL.parse(url, "m3u"));
        // pls mode strips the File1= prefix, leaving the stream URL.
        assertEquals("http://stream.example/http/lagos", ParserM3UToURL.parse(url, "pls"));
        // m3u8 mode yields null for this playlist.
        assertNull(ParserM3UToURL.parse(url, "m3u8"));
    }
}
