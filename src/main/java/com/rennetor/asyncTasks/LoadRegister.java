/*
 * Posts an account request in the background and returns the server's success flag and message,
 * plus user details when the reply includes them. onStart runs on the UI thread before the
 * request. onEnd receives the result code, success, message and the four user fields once parsing
 * ends or fails.
 */
package com.rennetor.asyncTasks;

import android.os.AsyncTask;

import com.rennetor.interfaces.SocialLoginListener;
import com.rennetor.utils.Constants;
import com.rennetor.utils.JSONParser;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadRegister extends AsyncTask<String, String, String> {

    private SocialLoginListener listener;
    private RequestBody requestBody;
    private String success = "0";
    private String message = "";
    /**
     * The user fields stay "" unless a row contains "user_id", so a reply with only success and
     * msg reaches onEnd with four empty strings.
     */
    private String userId = "";
    private String name = "";
    private String auth_id = "";
    private String email = "";

    public LoadRegister(SocialLoginListener listener, RequestBody requestBody) {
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
                success = jsonObj.getString("success");
                message = jsonObj.getString("msg");
                // "user_id" gates the other three keys; when it is present, "name", "auth_id" and
                // "email" must be present too, or the task returns "0".
                if (jsonObj.has("user_id")) {
                    userId = jsonObj.getString("user_id");
                    name = jsonObj.getString("name");
                    auth_id = jsonObj.getString("auth_id");
                    email = jsonObj.getString("email");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // Email is passed before auth_id, which is not the order the fields are declared in.
        listener.onEnd(s, success, message, userId, name, email, auth_id);
        super.onPostExecute(s);
    }
}
