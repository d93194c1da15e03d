/*
 * Fetches theme entries in the background and turns each non-status row of "ONLINE_RADIO" into an
 * id plus two gradient colours converted from strings to colour ints. Rows with a "success" key
 * set status and message instead. onStart fires on the UI thread before the request. onEnd fires
 * after it with the result code, status, message and theme list.
 */
package com.rennetor.asyncTasks;

import android.graphics.Color;
import android.os.AsyncTask;

import com.rennetor.interfaces.ThemeListener;
import com.rennetor.item.ItemTheme;
import com.rennetor.utils.Constants;
import com.rennetor.utils.JSONParser;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadTheme extends AsyncTask<String, String, String> {

    private ThemeListener listener;
    private RequestBody requestBody;
    private ArrayList<ItemTheme> themes;
    /**
     * Stays "0" and "" unless a status row arrives, as in the other list tasks.
     */
    private String status = "0";
    private String message = "";

    public LoadTheme(ThemeListener listener, RequestBody requestBody) {
        this.listener = listener;
        this.requestBody = requestBody;
        themes = new ArrayList<>();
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
                // Status rows and theme rows can be mixed in one reply; themes are collected in
                // array order.
                if (!jsonObj.has("success")) {
                    ItemTheme item = new ItemTheme(
                            jsonObj.getString("id"),
                            Color.parseColor(jsonObj.getString("gradient_color1")),
                            Color.parseColor(jsonObj.getString("gradient_color2"))
                    );
                    themes.add(item);
                } else {
                    status = jsonObj.getString("success");
                    message = jsonObj.getString("msg");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // Themes added before the failing row remain in the list passed to onEnd.
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s, status, message, themes);
        super.onPostExecute(s);
    }
}
