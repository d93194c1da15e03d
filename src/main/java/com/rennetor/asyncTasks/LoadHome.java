/*
 * Posts requestBody to Constants.SERVER_URL off the main thread and reads three arrays from the
 * ONLINE_RADIO object into lists: featured_radio, most_viewed_radio and ondemand_category, with
 * radios built by LoadRadioList.parseRadio. The lists reach the listener in onPostExecute on the
 * main thread, after onStart was called in onPreExecute.
 */
package com.rennetor.asyncTasks;

import android.os.AsyncTask;

import com.rennetor.interfaces.HomeListener;
import com.rennetor.item.ItemOnDemandCat;
import com.rennetor.item.ItemRadio;
import com.rennetor.utils.Constants;
import com.rennetor.utils.JSONParser;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the home screen's featured radios, most viewed radios and on-demand categories, which the
 * API sends as three arrays in one ONLINE_RADIO object.
 */
public class LoadHome extends AsyncTask<String, String, String> {

    private HomeListener listener;
    private RequestBody requestBody;
    private ArrayList<ItemRadio> featured, mostViewed;
    private ArrayList<ItemOnDemandCat> onDemandCategories;

    public LoadHome(HomeListener listener, RequestBody requestBody) {
        this.listener = listener;
        this.requestBody = requestBody;
        featured = new ArrayList<>();
        mostViewed = new ArrayList<>();
        onDemandCategories = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // Here ONLINE_RADIO is an object and no success status row is looked for; a missing
            // array or key throws.
            JSONObject objJson = new JSONObject(JSONParser.okhttpPost(Constants.SERVER_URL, requestBody))
                    .getJSONObject("ONLINE_RADIO");

            // Arrays are read in order, so an exception in a later one leaves the earlier lists
            // filled while the result is "0", and the listener gets those partial lists.
            JSONArray arrFeatured = objJson.getJSONArray("featured_radio");
            for (int i = 0; i < arrFeatured.length(); i++) {
                featured.add(LoadRadioList.parseRadio(arrFeatured.getJSONObject(i)));
            }
            JSONArray arrMostViewed = objJson.getJSONArray("most_viewed_radio");
            for (int i = 0; i < arrMostViewed.length(); i++) {
                mostViewed.add(LoadRadioList.parseRadio(arrMostViewed.getJSONObject(i)));
            }
            JSONArray arrCat = objJson.getJSONArray("ondemand_category");
            for (int i = 0; i < arrCat.length(); i++) {
                JSONObject jsonObj = arrCat.getJSONObject(i);
                // All five category fields are read as strings, total_items included; a row
                // missing any of them ends the whole load.
                onDemandCategories.add(new ItemOnDemandCat(
                        jsonObj.getString("cid"),
                        jsonObj.getString("category_name"),
                        jsonObj.getString("category_image"),
                        jsonObj.getString("category_image_thumb"),
                        jsonObj.getString("total_items")));
            }
            // "1" only says every array parsed, not that any list has entries.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s, featured, mostViewed, onDemandCategories);
        super.onPostExecute(s);
    }
}
