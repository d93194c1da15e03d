/*
 * Runs the whole app on the JVM under Robolectric against an ApiStandIn, whose address goes into
 * the radio.api system property. It then waits for the home scroll view to become visible, prints
 * the title, tab names, visible home texts and now-playing text, and draws the window into
 * target/screenshot.png. Robolectric only runs posted main-thread work when the main looper is
 * idled, so the code idles it by hand. The ApiStandIn is stopped in finally, even when a step
 * throws.
 */
package com.rennetor.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.rennetor.allnigeriaradio.BaseActivity;
import com.rennetor.allnigeriaradio.R;
import com.rennetor.stub.ApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of the start command: Robolectric stands in for the device. Starts the API
 * stand-in, points the app at it through the "radio.api" setting, launches BaseActivity, lets the
 * home screen load, prints what it shows and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiStandIn standIn = new ApiStandIn();
        // The property is set before the activity is built, so code that reads it during onCreate
        // already sees the string returned by start.
        System.setProperty("radio.api", standIn.start(0));
        try {
            BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
            View home = activity.findViewById(R.id.scrollView_home);
            // Polls at most 300 times, idling and sleeping 20 ms each round, so the wait is
            // bounded by about 6 seconds of sleep. If the home view never turns visible, the run
            // still goes on and prints whatever is showing.
            for (int i = 0; i < 300 && home.getVisibility() != View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The extra 500 ms and idle let work posted after the home view appeared, such as
            // pictures posted back by loader threads, reach the views before printing.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            TabLayout tabs = activity.findViewById(R.id.tabs_fav);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("Tab: " + tabs.getTabAt(i).getText());
            }
            print(activity.findViewById(R.id.scrollView_home));
            System.out.println("Now playing: " + ((TextView) activity.findViewById(R.id.textView_now_playing)).getText());

            View root = activity.getWindow().getDecorView();
            // Measures with EXACTLY specs at the window's current size and lays out again, so the
            // tree is fresh before draw. The bitmap has that same size.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            // FileOutputStream creates no directories, so target must already exist under the
            // working directory.
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screenshot.png");
        } finally {
            standIn.stop();
        }
    }

    /** Every text on the home screen, in order: section titles, slide and rows. */
    private static void print(View view) {
        // Groups are descended even when hidden, but a hidden ancestor makes isShown false for
        // every leaf under it. Any TextView subclass, buttons included, counts as a text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
    }
}
