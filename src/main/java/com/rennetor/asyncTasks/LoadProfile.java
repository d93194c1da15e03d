/*
 * Loads the signed-in user's profile from the server in the background and replaces the shared
 * Constants.itemUser with a user built from the reply. The login type and auth ID are carried over
 * from the existing Constants.itemUser, so that object must be set before execute is called.
 * onStart runs on the UI thread before the request, and onEnd runs after it with the result code,
 * the server's success value and the message field.
 */
package com.rennetor.asyncTasks;

import android.os.AsyncTask;

import com.rennetor.interfaces.SuccessListener;
import com.rennetor.item.ItemUser;
import com.rennetor.utils.Constants;
import com.rennetor.utils.JSONParser;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadProfile extends AsyncTask<String, String, String> {

    private SuccessListener listener;
    private RequestBody requestBody;
    private String success = "0";
    private String message = "";

    public LoadProfile(SuccessListener listener, RequestBody requestBody) {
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
                // Every row must carry "success", "user_id", "name", "email" and "phone"; with
                // several rows, the last one's values are kept.
                success = jsonObj.getString("success");

                String userId = jsonObj.getString("user_id");
                String userName = jsonObj.getString("name");
                String userEmail = jsonObj.getString("email");
                String userPhone = jsonObj.getString("phone");
                // Read from the current user before the next assignment replaces it; a null
                // Constants.itemUser throws here and the task returns "0".
                String authType = Constants.itemUser.getLoginType();
                String authId = Constants.itemUser.getAuthID();

                Constants.itemUser = new ItemUser(userId, userName, userEmail, userPhone, authId, authType);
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
