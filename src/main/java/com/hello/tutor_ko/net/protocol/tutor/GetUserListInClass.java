/*
 * Fetches the students of a class and turns each object of the reply into a UserInfo, keeping
 * server order.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetUserListInClass extends HttpRequestTutor {

    public GetUserListInClass(int classID, HttpResponseListener<ArrayList<UserInfo>> listener) {
        super("/api/device/org/class/" + String.valueOf(classID) + "/student/",
                                            HttpMethod.GET, listener);
    }

    @Override
    protected ArrayList refactorResponseData(JSONArray jsonArray) {
        // Stays null for a null or empty reply, so callers must check for null rather than for an
        // empty list.
        ArrayList<UserInfo> arrUser = null;

        if(jsonArray != null) {
            try {
                for(int i = 0; i < jsonArray.length(); i ++) {
                    if(arrUser == null) {
                        arrUser = new ArrayList<>();
                    }

                    UserInfo userInfo = new UserInfo(jsonArray.getJSONObject(i));
                    arrUser.add(userInfo);
                }
            } catch (JSONException ex) {
                // A malformed element stops the loop; the students parsed before it are still
                // returned.
                ex.printStackTrace();
            }
        }

        return arrUser;
    }
}
