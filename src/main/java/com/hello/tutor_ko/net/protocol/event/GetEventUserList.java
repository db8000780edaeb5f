/*
 * Requests the state of one event within one class and parses every element of the response array
 * into a ClassInfo.EventClass. For classId 5 and eventId 3 the path is
 * /api/device/event/state/class/5/3/.
 */
package com.hello.tutor_ko.net.protocol.event;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.ClassInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventUserList extends HttpRequestTutor {

    public GetEventUserList(long classId, int eventId,
                            HttpResponseListener<ArrayList<ClassInfo.EventClass>> listener) {
        super("/api/device/event/state/class/" + String.valueOf(classId) + "/" + String.valueOf(eventId) + "/", HttpMethod.GET, listener);
    }


    @Override
    protected ArrayList<ClassInfo.EventClass> refactorResponseData(JSONArray arr) {
        ArrayList<ClassInfo.EventClass> list = null;
        if (arr != null) {
            try {
                JSONObject json;
                // The list is created on the first pass of the loop, so a null or empty array
                // returns null rather than an empty list.
                for (int i = 0; i < arr.length(); i++) {
                    if(list == null) {
                        list = new ArrayList<ClassInfo.EventClass>();
                    }
                    json = arr.getJSONObject(i);
                    ClassInfo.EventClass info = new ClassInfo.EventClass(json);
                    list.add(info);
                }
            } catch (JSONException e) {
                // On a JSONException the items read before the bad element are still returned.
                e.printStackTrace();
            }
        }
        return list;
    }


}
