/*
 * Posts requestBody to Constants.SERVER_URL off the main thread and builds each ONLINE_RADIO
 * element into an ItemRadio with LoadOnDemandViewed.parseSong. Rows holding success instead supply
 * status and message. The listener gets everything in onEnd on the main thread, after onStart in
 * onPreExecute.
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
import org.json.JSONObject;

/**
 * Loads a list of on-demand songs; a row with a "success" key is a status row instead of a song.
 */
public class LoadOnDemand extends AsyncTask<String, String, String> {

    private ArrayList<ItemRadio> songs;
    private RadioListListener listener;
    private RequestBody requestBody;
    /**
     * Stay "0" and empty unless a status row is present; the last status row wins.
     */
    private String status = "0";
    private String message = "";

    public LoadOnDemand(RadioListListener listener, RequestBody requestBody) {
        this.listener = listener;
        this.requestBody = requestBody;
        songs = new ArrayList<>();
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
                if (!jsonObj.has("success")) {
                    // Songs come out as ItemRadio, so BaseActivity.play and PlayService treat them
                    // like radios.
                    songs.add(LoadOnDemandViewed.parseSong(jsonObj));
                } else {
                    status = jsonObj.getString("success");
                    message = jsonObj.getString("msg");
                }
            }
            // Any exception gives "0" and keeps the songs parsed before it.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s, status, message, songs);
        super.onPostExecute(s);
    }
}
