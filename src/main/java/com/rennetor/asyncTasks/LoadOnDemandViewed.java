/*
 * Fetches one on-demand entry from the server in the background, stores it in the shared
 * Constants.itemRadio, then reports only the result code to the listener's onEnd on the UI thread.
 * No onStart call is made. The listener receives no item, so callers read it back from
 * Constants.itemRadio after onEnd.
 */
package com.rennetor.asyncTasks;

import android.os.AsyncTask;

import com.rennetor.interfaces.RadioViewListener;
import com.rennetor.item.ItemRadio;
import com.rennetor.utils.Constants;
import com.rennetor.utils.JSONParser;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadOnDemandViewed extends AsyncTask<String, String, String> {

    private RadioViewListener listener;
    private RequestBody requestBody;

    public LoadOnDemandViewed(RadioViewListener listener, RequestBody requestBody) {
        this.listener = listener;
        this.requestBody = requestBody;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            JSONObject objJson = new JSONObject(JSONParser.okhttpPost(Constants.SERVER_URL, requestBody));
            JSONArray objJsonArr = objJson.getJSONArray("ONLINE_RADIO");

            JSONObject jsonObj;
            for (int i = 0; i < objJsonArr.length(); i++) {
                jsonObj = objJsonArr.getJSONObject(i);
                // Each row overwrites the shared field, so with several rows the last one wins; an
                // empty array leaves the previous value in place and still returns "1".
                Constants.itemRadio = parseSong(jsonObj);
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // If a later row fails to parse, Constants.itemRadio keeps whatever an earlier row
            // set.
            return "0";
        }
    }

    /**
     * An on-demand row, as the song lists read it too. The type is fixed to "song", which sets these
     * entries apart from items built as "radio".
     */
    static ItemRadio parseSong(JSONObject jsonObj) throws JSONException {
        // All eight keys are required; getBoolean accepts a JSON boolean or the string "true" or
        // "false" in any case, and anything else throws JSONException.
        return new ItemRadio(
                jsonObj.getString("id"),
                jsonObj.getString("mp3_title"),
                jsonObj.getString("mp3_url"),
                jsonObj.getString("mp3_thumbnail_b"),
                jsonObj.getString("mp3_thumbnail_s"),
                jsonObj.getString("total_views"),
                jsonObj.getString("mp3_description"),
                "song",
                jsonObj.getBoolean("is_favorite")
        );
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s);
        super.onPostExecute(s);
    }
}
