/*
 * Locks or unlocks the student display of a class through a PUT, and reports whether the server
 * answered SUCCESS.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestBodyJson;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PutClassInfoLock extends HttpRequestTutor {

    public PutClassInfoLock(int classID, boolean isLock, HttpResponseListener<Boolean> listener) {
        super("/api/device/class/lock/", HttpMethod.PUT, listener);

        requestBody = new HttpRequestBodyJson();

        requestBody.addData(new HttpRequestBodyJson.FormData("class_id", classID));
        // The lock flag is sent as 1 for locked and 0 for unlocked.
        requestBody.addData(new HttpRequestBodyJson.FormData("student_display_lock",
                                                                        isLock ? 1 : 0));
    }

    @Override
    protected Boolean refactorResponseData(JSONArray jsonArray) {
        if(jsonArray != null) {
            try {
                JSONObject obj = jsonArray.getJSONObject(0);

                // Only DATA equal to SUCCESS, in any case, gives true; a null reply, a missing
                // DATA, or an empty array (caught exception) gives false.
                if (obj.isNull("DATA") == false) {
                    if(obj.getString("DATA").equalsIgnoreCase("SUCCESS")) {
                        return true;
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }
}
