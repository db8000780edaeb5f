/*
 * Posts a point value for one student and reports true only when the first element of the reply
 * carries DATA equal to SUCCESS, ignoring case.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestBodyJson;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PutPoint extends HttpRequestTutor {
    public PutPoint(int userID, int point, HttpResponseListener<Boolean> listener) {
        // The body holds just the two integers; nothing from the cached user info is sent.
        super("/api/manager/point/", HttpMethod.POST, listener);
        requestBody = new HttpRequestBodyJson();
        requestBody.addData(new HttpRequestBodyJson.FormData("student_id", Integer.valueOf(userID)));
        requestBody.addData(new HttpRequestBodyJson.FormData("point", Integer.valueOf(point)));
    }


    @Override
    protected Boolean refactorResponseData(JSONArray jsonData) {
        if(jsonData != null) {
            try {
                JSONObject jsonObj = jsonData.getJSONObject(0);
                // A missing or JSON-null DATA key falls through to false; an empty reply array
                // throws and is caught, also giving false.
                if(!jsonObj.isNull("DATA")) {
                    String result = jsonObj.getString("DATA");

                    if(result.equalsIgnoreCase("SUCCESS")) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
