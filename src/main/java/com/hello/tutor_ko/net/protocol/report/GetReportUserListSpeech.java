/*
 * Requests per-student speaking report rows for a class and builds one ReportInfo per element via
 * makeReportInfo.
 */
package com.hello.tutor_ko.net.protocol.report;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.report.model.ReportInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReportUserListSpeech extends HttpRequestTutor {

    public GetReportUserListSpeech(int class_id, HttpResponseListener<ArrayList<ReportInfo>> responseListener) {
        super("/api/device/teacher/report/student/speak/" + String.valueOf(class_id) + "/", HttpMethod.GET, responseListener);
    }

    @Override
    protected ArrayList<ReportInfo> refactorResponseData(JSONArray response) {
        ArrayList<ReportInfo> arrReportInfo = null;
        if (response != null) {
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject objUser = response.getJSONObject(i);
                    ReportInfo userData = new ReportInfo();
                    userData.makeReportInfo(objUser);
                    // The list is created only after an element parses, so a null or empty reply,
                    // or one where every element fails, yields null instead of an empty list.
                    if (arrReportInfo == null) {
                        arrReportInfo = new ArrayList<>();
                    }
                    arrReportInfo.add(userData);
                } catch (JSONException e) {
                    // A failing element is logged and skipped, and the loop continues with the
                    // next one.
                    e.printStackTrace();
                }
            }
        }
        return arrReportInfo;
    }
}
