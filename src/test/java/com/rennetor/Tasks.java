package com.rennetor;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.rennetor.utils.Methods;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.RequestBody;

/** Test helpers: run a task to its end on Robolectric's main looper, wait for screens, build API requests. */
public final class Tasks {

    public static void run(AsyncTask<String, String, String> task) throws Exception {
        task.execute();
        // get blocks up to 20 s for doInBackground and throws TimeoutException past that; idle
        // then runs onPostExecute, which waits on the paused main looper.
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, while background tasks go on, until the condition holds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms looper time plus 10 ms real sleep, about 5 s in real time,
        // before failing.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** The request for a method, with the item/category id, city or language id, type and user id. */
    public static RequestBody request(String method, String itemId, String catId, String cityLangId, String type, String userId) {
        // Every other request field is left empty.
        return new Methods(RuntimeEnvironment.getApplication())
                .getAPIRequest(method, 0, itemId, catId, "", "", cityLangId, type, "", "", "", "", userId, "", null);
    }
}
