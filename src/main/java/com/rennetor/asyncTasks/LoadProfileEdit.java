/*
 * Sends a profile update request in the background and passes back the server's verdict. onStart
 * runs on the UI thread before the request. onEnd receives the result code, which is "1" only when
 * the reply parsed without an exception, together with success and msg taken from the last row of
 * "ONLINE_RADIO".
 */
package com.rennetor.asyncTasks;

import android.os.AsyncTask;

import com.rennetor.interfaces.SuccessListener;
import com.rennetor.utils.Constants;
import com.rennetor.utils.JSONParser;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadProfileEdit extends AsyncTask<String, String, String> {

    private SuccessListener listener;
    private RequestBody requestBody;
    /**
     * These defaults reach onEnd when the array is empty or parsing fails before any row is read.
     */
    private String success = "0";
    private String message = "";

    public LoadProfileEdit(SuccessListener listener, RequestBody requestBody) {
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
                // Both keys are required in each row; a row missing either aborts through the
                // catch, but values from earlier rows are kept.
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
