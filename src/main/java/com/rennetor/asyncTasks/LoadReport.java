/*
 * Posts a request built by the caller to the server in the background and relays the success flag
 * and message from the reply. onStart runs on the UI thread before the request. onEnd runs after
 * it with the result code, which is "1" only if the reply parsed without an exception, and the
 * last row's values.
 */
package com.rennetor.asyncTasks;

import android.os.AsyncTask;

import com.rennetor.interfaces.SuccessListener;
import com.rennetor.utils.Constants;
import com.rennetor.utils.JSONParser;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadReport extends AsyncTask<String, String, String> {

    private SuccessListener listener;
    private RequestBody requestBody;
    /**
     * Sent to onEnd unchanged when "ONLINE_RADIO" is empty or parsing fails before the first row.
     */
    private String success = "0";
    private String message = "";

    public LoadReport(SuccessListener listener, RequestBody requestBody) {
        this.listener = listener;
        this.requestBody = requestBody;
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
                // A row lacking "success" or "msg" throws into the catch; values from rows read
                // before it are kept.
                success = jsonObj.getString("success");
                message = jsonObj.getString("msg");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s, success, message);
        super.onPostExecute(s);
    }
}
