/*
 * Posts the caller's request body to the server on a background thread and turns the
 * "ONLINE_RADIO" array of the reply into on-demand category items. The listener's onStart runs on
 * the UI thread before the request. doInBackground then fills the item list and may record a
 * server status and message. onPostExecute hands the result code, status, message and list to
 * onEnd. The result code shows only whether the request and parsing finished without an exception;
 * the server's own verdict travels separately in status.
 */
package com.rennetor.asyncTasks;

import android.os.AsyncTask;

import com.rennetor.interfaces.OnDemandCatListener;
import com.rennetor.item.ItemOnDemandCat;
import com.rennetor.utils.Constants;
import com.rennetor.utils.JSONParser;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadOnDemandCat extends AsyncTask<String, String, String> {

    private ArrayList<ItemOnDemandCat> items;
    private OnDemandCatListener listener;
    private RequestBody requestBody;
    /**
     * Stays "0" and message stays "" unless a row carries "success", so the listener can tell a
     * reply that had no status row.
     */
    private String status = "0";
    private String message = "";

    public LoadOnDemandCat(OnDemandCatListener listener, RequestBody requestBody) {
        this.listener = listener;
        this.requestBody = requestBody;
        items = new ArrayList<>();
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
                // A row with a "success" key is a status row, not a category; if several appear,
                // the last one's values are kept.
                if (!jsonObj.has("success")) {
                    ItemOnDemandCat item = new ItemOnDemandCat(
                            jsonObj.getString("cid"),
                            jsonObj.getString("category_name"),
                            jsonObj.getString("category_image"),
                            jsonObj.getString("category_image_thumb"),
                            jsonObj.getString("total_items")
                    );
                    items.add(item);
                } else {
                    status = jsonObj.getString("success");
                    message = jsonObj.getString("msg");
                }
            }
            // Also returned for an empty array, in which case onEnd gets an empty list and status
            // "0".
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // Network errors, malformed JSON and missing keys all land here; categories added
            // before the failure stay in the list passed to onEnd.
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s, status, message, items);
        super.onPostExecute(s);
    }
}
