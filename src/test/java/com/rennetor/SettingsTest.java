/*
 * Checks, under Robolectric, the settings kept by SharedPref, the sleep-timer path from
 * SleepTimeReceiver into PlayService, and how StatusBarView sizes itself from window insets. Each
 * test builds new SharedPref objects over one Application, so values pass between instances only
 * through the stored preferences, and user details come back through the static Constants.itemUser
 * rather than as a return value. Robolectric gives each test fresh preferences, which the checks
 * of defaults rely on.
 */
package com.rennetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.content.ContextCompat;

import com.rennetor.allnigeriaradio.PlayService;
import com.rennetor.allnigeriaradio.R;
import com.rennetor.item.ItemRadio;
import com.rennetor.item.ItemUser;
import com.rennetor.utils.Constants;
import com.rennetor.utils.SharedPref;
import com.rennetor.utils.SleepTimeReceiver;
import com.rennetor.utils.StatusBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** SharedPref, the sleep timer's receiver stopping PlayService, and StatusBarView. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginDetailsRoundTripEncrypted() {
        SharedPref pref = new SharedPref(app);
        pref.setLoginDetails(new ItemUser("7", "Ada", "ada@example.com", "0803", "g-1", "google"), true, "pw", "google");
        pref.setIsAutoLogin(true);
        // The raw "setting" file must not hold the plain name, so the details are kept in some
        // transformed form that only SharedPref reads back.
        assertNotEquals("Ada", app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("name", ""));

        // A second instance reads the stored details into Constants.itemUser, which shows they
        // live in the preferences and not in the first object.
        new SharedPref(app).getUserDetails();
        assertEquals("7", Constants.itemUser.getId());
        assertEquals("Ada", Constants.itemUser.getName());
        assertEquals("g-1", Constants.itemUser.getAuthID());
        assertEquals("google", Constants.itemUser.getLoginType());
        assertEquals("pw", pref.getPassword());
        assertTrue(pref.getIsAutoLogin());

        // Once remember is on, the test expects getPassword to give "" although "pw" was stored.
        pref.setRemember(true);
        assertTrue(pref.getIsRemember());
        assertEquals("", pref.getPassword());
    }

    @Test
    public void nobodyLoggedInReadsEmptyUser() {
        // With empty preferences getUserDetails must still replace Constants.itemUser, which is
        // static and may hold a user from an earlier test, with one whose id is "".
        new SharedPref(app).getUserDetails();
        assertEquals("", Constants.itemUser.getId());
    }

    @Test
    public void defaultsAndFlags() {
        SharedPref pref = new SharedPref(app);
        assertTrue(pref.getIsFirst());
        assertTrue(pref.getIsNotification());
        assertEquals("system", pref.getDarkMode());
        // With nothing stored, the first theme colour falls back to the app's primaryDark colour.
        assertEquals(ContextCompat.getColor(app, R.color.primaryDark), pref.getFirstColor());
        pref.setIsFirst(false);
        pref.setIsNotification(false);
        pref.setDarkMode("dark");
        pref.setThemeColors(1, 2);
        assertFalse(pref.getIsFirst());
        assertFalse(pref.getIsNotification());
        assertEquals("dark", pref.getDarkMode());
        assertEquals(2, pref.getSecondColor());
    }

    @Test
    public void sleepTimerClearsOnlyWhenPassed() {
        SharedPref pref = new SharedPref(app);
        // A timer ending a minute from now stays on when checked and keeps its id 3.
        pref.setSleepTime(true, System.currentTimeMillis() + 60000, 3);
        pref.setCheckSleepTime();
        assertTrue(pref.getIsSleepTimeOn());
        assertEquals(3, pref.getSleepID());
        // An end time 1 ms in the past counts as passed, so the check turns the timer off and
        // resets the time to 0.
        pref.setSleepTime(true, System.currentTimeMillis() - 1, 3);
        pref.setCheckSleepTime();
        assertFalse(pref.getIsSleepTimeOn());
        assertEquals(0L, pref.getSleepTime());
    }

    @Test
    public void sleepReceiverClearsTimerAndStopsPlayback() {
        new SharedPref(app).setSleepTime(true, System.currentTimeMillis() + 60000, 5);
        // The receiver clears the timer and starts PlayService with ACTION_STOP; Robolectric only
        // records that start, so the test replays the recorded intent into a real service below.
        new SleepTimeReceiver().onReceive(app, new Intent());
        assertFalse(new SharedPref(app).getIsSleepTimeOn());

        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(PlayService.ACTION_STOP, stop.getAction());
        // PlayService takes its stream from Constants.itemRadio, and ShadowMediaPlayer needs media
        // info registered for that URL, here 1000 ms long with no preparation delay, or setting
        // the data source fails.
        Constants.itemRadio = new ItemRadio("1", "A", "http://stream.example/a", "", "", "", "", "radio", false);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://stream.example/a"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ServiceController<PlayService> service = Robolectric.buildService(PlayService.class,
                new Intent(PlayService.ACTION_PLAY)).create().startCommand(0, 1);
        assertTrue(PlayService.isPlaying());
        service.withIntent(stop).startCommand(0, 2);
        assertFalse(PlayService.isPlaying());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void statusBarViewTakesTheInsetHeight() {
        StatusBarView view = new StatusBarView(app);
        // A 63 px top system-window inset becomes the view's height, while the width follows the
        // exact 400 px spec; the height spec 0 is unspecified mode with no size.
        view.onApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, 63, 0, 0)).build());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), 0);
        assertEquals(63, view.getMeasuredHeight());
        assertEquals(400, view.getMeasuredWidth());
    }
}
