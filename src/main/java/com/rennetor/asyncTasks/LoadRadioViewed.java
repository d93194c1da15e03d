/*
 * Fetches one radio station's details in the background, stores them in the shared
 * Constants.itemRadio, then reports only the result code to the listener's onEnd on the UI thread.
 * No onStart call is made. Callers read the station back from Constants.itemRadio after onEnd.
 */
package com.rennetor.asyncTasks;

import android.os.AsyncTask;

import com.rennetor.interfaces.RadioViewListener;
import com.rennetor.item.ItemRadio;
import com.rennetor.utils.Constants;
import com.rennetor.utils.JSONParser;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadRadioViewed extends AsyncTask<String, String, String> {

    private RadioViewListener listener;
    private RequestBody requestBody;

    public LoadRadioViewed(RadioViewListener listener, RequestBody requestBody) {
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
                // Unlike parseRadio in LoadRadioList, this reads cid and city_name without a
                // fallback, so a row lacking either throws and the task returns "0". Each row
                // overwrites the shared field, and the last row wins.
                Constants.itemRadio = new ItemRadio(
                        jsonObj.getString("id"),
                        jsonObj.getString("radio_name"),
                        jsonObj.getString("radio_url"),
                        jsonObj.getString("radio_frequency"),
                        jsonObj.getString("video_thumbnail_b"),
                        jsonObj.getString("views"),
                        jsonObj.getString("cid"),
                        jsonObj.getString("city_name"),
                        jsonObj.getString("language_name"),
                        jsonObj.getString("radio_description"),
                        "radio",
                        jsonObj.getBoolean("is_favorite")
                );
            }
            // An empty array also returns "1" and leaves Constants.itemRadio as it was.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s);
        super.onPostExecute(s);
    }
}
