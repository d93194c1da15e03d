package com.rennetor;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.rennetor.utils.Methods;

import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

/** Test helper: runs a task to its end on Robolectric's main looper, and builds API requests. */
public final class Tasks {

    public static void run(AsyncTask<String, String, String> task) throws Exception {
        task.execute();
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The request for a method, with the item/category id, city or language id, type and user id. */
    public static RequestBody request(String method, String itemId, String catId, String cityLangId, String type, String userId) {
        return new Methods(RuntimeEnvironment.getApplication())
                .getAPIRequest(method, 0, itemId, catId, "", "", cityLangId, type, "", "", "", "", userId, "", null);
    }
}
