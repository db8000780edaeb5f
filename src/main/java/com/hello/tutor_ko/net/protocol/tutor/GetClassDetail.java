/*
 * Requests the detail record of one class from the manager API and turns the first element of the
 * response array into a ClassInfo. Only one object is read; any further elements are ignored.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.ClassInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 클래스 상세정보
 */
public class GetClassDetail extends HttpRequestTutor {


    public GetClassDetail(int classID, HttpResponseListener<ClassInfo> callback) {
        super("/api/manager/class/" + String.valueOf(classID) + "/", HttpMethod.GET, callback);
    }

    @Override
    protected ClassInfo refactorResponseData(JSONArray jsonArray) {

        ClassInfo classInfo = null;
        if(jsonArray != null) {
            try {
                // An empty array makes getJSONObject(0) throw JSONException, which is caught
                // below, so the callback receives null just as it does for a null array.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                classInfo = new ClassInfo(jsonObject);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return classInfo;
    }
}
