/*
 * Lists the classes registered for an organization; each element of the response array becomes a
 * ClassInfo, kept in response order.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.ClassInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 조직에 등록된 클래스 정보
 */
public class GetClassList extends HttpRequestTutor {

    public GetClassList(int orgID, HttpResponseListener<ArrayList<ClassInfo>> callback) {
        super("/api/device/org/" + String.valueOf(orgID) + "/class/", HttpMethod.GET, callback);
    }

    @Override
    protected ArrayList<ClassInfo> refactorResponseData(JSONArray jsonArray) {

        ArrayList<ClassInfo> classes = null;

        if(jsonArray != null) {
            try {
                for(int i = 0; i < jsonArray.length(); ++i) {

                    ClassInfo classInfo = new ClassInfo(jsonArray.getJSONObject(i));

                    // The list is created lazily, so an empty response gives the callback null
                    // rather than an empty list.
                    if(classes == null)
                        classes = new ArrayList<>();

                    classes.add(classInfo);

                }
            }
            catch (JSONException e) {
                // If element i fails to parse, the elements before it are still returned and the
                // rest are dropped; for example, a bad third element yields a list of two.
                e.printStackTrace();
            }
        }

        return classes;
    }
}
