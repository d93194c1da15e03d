/*
 * Fetches a list of radio stations in the background and hands them to the listener together with
 * any status row the server sends. Rows in "ONLINE_RADIO" are split in two. Rows with a "success"
 * key set status and message, and all other rows go through parseRadio into the list. parseRadio
 * is static and package-private, so the rest of the package can call it. onStart fires on the UI
 * thread before the request, and onEnd fires after it.
 */
package com.rennetor.asyncTasks;

import android.os.AsyncTask;

import com.rennetor.interfaces.RadioListListener;
import com.rennetor.item.ItemRadio;
import com.rennetor.utils.Constants;
import com.rennetor.utils.JSONParser;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadRadioList extends AsyncTask<String, String, String> {

    private ArrayList<ItemRadio> radios;
    private RadioListListener listener;
    private RequestBody requestBody;
    /**
     * "0" and "" are kept when no status row arrives; for example, a reply of three station rows
     * yields a three-item list with status "0".
     */
    private String status = "0";
    private String message = "";

    public LoadRadioList(RadioListListener listener, RequestBody requestBody) {
        this.listener = listener;
        this.requestBody = requestBody;
        radios = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            JSONObject objJson = new JSONObject(JSONParser.okhttpPost(Constants.SERVER_URL, requestBody));
            JSONArray objJsonArr = objJson.getJSONArray("ONLINE_RADIO");

            JSONObject jsonObj;
            for (int i = 0; i < objJsonArr.length(); i++) {
                jsonObj = objJsonArr.getJSONObject(i);
                // Rows without "success" must carry every key parseRadio reads except cid and city_name;
                // one missing key aborts the whole list through the catch.
                if (!jsonObj.has("success")) {
                    radios.add(parseRadio(jsonObj));
                } else {
                    status = jsonObj.getString("success");
                    message = jsonObj.getString("msg");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // Stations parsed before the failing row stay in the list handed to onEnd alongside
            // the result "0".
            return "0";
        }
    }

    /** A radio row, as every radio list and the home screen read it. */
    static ItemRadio parseRadio(JSONObject jsonObj) throws JSONException {
        // cid and city_name fall back to "" when absent. Each other key is required, and
        // is_favorite must be a JSON boolean or the string "true" or "false".
        return new ItemRadio(
                jsonObj.getString("id"),
                jsonObj.getString("radio_name"),
                jsonObj.getString("radio_url"),
                jsonObj.getString("radio_frequency"),
                jsonObj.getString("video_thumbnail_b"),
                jsonObj.getString("views"),
                jsonObj.has("cid") ? jsonObj.getString("cid") : "",
                jsonObj.has("city_name") ? jsonObj.getString("city_name") : "",
                jsonObj.getString("language_name"),
                jsonObj.getString("radio_description"),
                "radio",
                jsonObj.getBoolean("is_favorite")
        );
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s, status, message, radios);
        super.onPostExecute(s);
    }
}
