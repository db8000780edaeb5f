/*
 * Handles chat-server responses. It passes the server's errorMessage text through unchanged and
 * fills in a missing responseCode from the transport status and a missing attr with an empty
 * object. It then dispatches on that code.
 */
package com.hello.tutor_ko.net.http;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.application.TutorApp;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequesterChat extends HttpRequesterBase {

    public static final String TAG = "HttpRequester";

    public HttpRequesterChat() {}

    /**
     * Example: the body {"data":[1]} with transport status 200 gains responseCode 200 and attr {}
     * and calls onResponse(200, {}, [1]). The body {"errorMessage":"x","debugMessage":"d"} with
     * status 500 calls onResponseError(500, {}, "x", "d"). A success body without data throws and
     * ends as DATA_NOT_CORRECT_ERROR.
     */
    public void processRequest(HttpRequest request, String responseDataString, int responseCode) {
        try {
            String errorMsg = "";
            if (responseDataString == null || responseDataString.length() == 0)
            {
                request.onRequestFail(responseCode, responseDataString);
            }
            else
            {
                JSONObject responseJSon = new JSONObject(responseDataString);
                if (!responseJSon.isNull("errorMessage")) {
                    errorMsg = responseJSon.getString("errorMessage");
                }

                if (responseJSon.isNull("responseCode")) {
                    responseJSon.put("responseCode", responseCode);
                }

                if (responseJSon.isNull("attr")) {
                    responseJSon.put("attr", new JSONObject());
                }

                if (responseJSon.isNull("responseCode") || responseJSon.getInt("responseCode") == 200)
                {
                    request.onResponse(responseJSon.getInt("responseCode"), responseJSon.getJSONObject("attr"), responseJSon.getJSONArray("data"));
                }
                else
                {
                    // debugMessage must be present; otherwise the JSONException path reports
                    // DATA_NOT_CORRECT_ERROR.
                    request.onResponseError(responseJSon.getInt("responseCode"), responseJSon.getJSONObject("attr"), errorMsg, responseJSon.getString("debugMessage"));
                }
            }
        } catch (JSONException e) {
            String msg = TutorApp.getApplication().getResources().getString(R.string.error_server_not_connected);
            request.onResponseError(DATA_NOT_CORRECT_ERROR, null, msg, null);
            e.printStackTrace();
        }
    }
}
