/*
 * Handles contents-server responses. It fills in a missing responseCode from the transport status
 * and a missing attr with an empty object, and always replaces any server errorMessage with a
 * localized string. On success it accepts data as either a JSON array or a single object. A single
 * object is wrapped, so callbacks always receive a JSONArray.
 */
package com.hello.tutor_ko.net.http;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.application.TutorApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpRequesterContents extends HttpRequesterBase {

    public static final String TAG = "HttpRequester";

    public HttpRequesterContents() {}

    public void processRequest(HttpRequest request, String responseDataString, int responseCode) {
        try {
            String errorMsg = "";
            if (responseDataString == null || responseDataString.length() == 0)
            {
                request.onRequestFail(responseCode, responseDataString);
            }
            else
            {
                JSONObject responseDataJSON = new JSONObject(responseDataString);
                if (!responseDataJSON.isNull("errorMessage"))
                {
                    responseDataJSON.getString("errorMessage");
                    // The server text is discarded; callers of onResponseError see only the
                    // localized error_server_not_connected message.
                    errorMsg = TutorApp.getApplication().getResources().getString(R.string.error_server_not_connected);
                }

                if (responseDataJSON.isNull("responseCode"))
                {
                    responseDataJSON.put("responseCode", responseCode);
                }

                if (responseDataJSON.isNull("attr"))
                {
                    responseDataJSON.put("attr", new JSONObject());
                }

                if (responseDataJSON.isNull("responseCode") || responseDataJSON.getInt("responseCode") == 200)
                {
                    // getString turns the data value back into text, and re-tokenizing that text
                    // shows whether it is an array or an object. Example: data {"id":1} yields a
                    // JSONObject and onResponse receives [{"id":1}]. A missing data key throws
                    // here and ends as DATA_NOT_CORRECT_ERROR.
                    JSONTokener jsonTokener = new JSONTokener(responseDataJSON.getString("data").toString());
                    Object object = jsonTokener.nextValue();

                    if (object instanceof JSONArray)
                    {
                        request.onResponse(responseDataJSON.getInt("responseCode"), responseDataJSON.getJSONObject("attr"), responseDataJSON.getJSONArray("data"));
                    }
                    else if (object instanceof JSONObject)
                    {
                        request.onResponse(responseDataJSON.getInt("responseCode"), responseDataJSON.getJSONObject("attr"), new JSONArray().put(object));
                    }
                }
                else
                {
                    // Reached when the server's responseCode is not 200; debugMessage must exist,
                    // or the catch reports DATA_NOT_CORRECT_ERROR instead.
                    request.onResponseError(responseDataJSON.getInt("responseCode"), responseDataJSON.getJSONObject("attr"), errorMsg, responseDataJSON.getString("debugMessage"));
                }
            }
        } catch (JSONException e) {
            String msg = TutorApp.getApplication().getResources().getString(R.string.error_server_not_connected);
            request.onResponseError(DATA_NOT_CORRECT_ERROR, null, msg, null);
            e.printStackTrace();
        }
    }
}
