/*
 * Posts requestBody to Constants.SERVER_URL off the main thread and turns each ONLINE_RADIO
 * element into an ItemCity. Rows holding success are not cities: their success and msg become
 * status and message. onPreExecute and onPostExecute run on the main thread and bracket the load
 * with the listener's onStart and onEnd.
 */
package com.rennetor.asyncTasks;

import android.os.AsyncTask;

import com.rennetor.interfaces.CityListener;
import com.rennetor.item.ItemCity;
import com.rennetor.utils.Constants;
import com.rennetor.utils.JSONParser;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the cities; a row with a "success" key is a status row instead of a city.
 */
public class LoadCity extends AsyncTask<String, String, String> {

    private ArrayList<ItemCity> items;
    private CityListener listener;
    private RequestBody requestBody;
    /**
     * Stay "0" and empty when no status row arrives; with several status rows, the last one wins.
     */
    private String status = "0";
    private String message = "";

    public LoadCity(CityListener listener, RequestBody requestBody) {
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
            JSONArray objJsonArr = new JSONObject(JSONParser.okhttpPost(Constants.SERVER_URL, requestBody))
                    .getJSONArray("ONLINE_RADIO");
            for (int i = 0; i < objJsonArr.length(); i++) {
                JSONObject jsonObj = objJsonArr.getJSONObject(i);
                if (!jsonObj.has("success")) {
                    items.add(new ItemCity(jsonObj.getString("cid"), jsonObj.getString("city_name")));
                } else {
                    status = jsonObj.getString("success");
                    message = jsonObj.getString("msg");
                }
            }
            // "1" means the response was parsed. Any exception, from the network or a missing key,
            // gives "0", and cities parsed before it are still handed over.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s, status, message, items);
        super.onPostExecute(s);
    }
}
