/*
 * Requests per-student report rows for a class and builds one ReportInfo per element through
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

public class GetReportUserListCoin extends HttpRequestTutor {
    public GetReportUserListCoin(int classID, HttpResponseListener<ArrayList<ReportInfo>> responseListener) {
        super("/api/device/teacher/report/student/grade/" + String.valueOf(classID) + "/", HttpMethod.GET, responseListener);
    }

    @Override
    protected ArrayList<ReportInfo> refactorResponseData(JSONArray response) {
        ArrayList<ReportInfo> arrReportInfo = null;
        if( response != null) {
            for (int j = 0; j < response.length(); j++) {
                // The list is created on the first loop pass, so an empty reply yields null, but a
                // reply whose elements all fail still yields an empty list.
                if (arrReportInfo == null) {
                    arrReportInfo = new ArrayList<>();
                }
                try {

                    JSONObject objUser = response.getJSONObject(j);
                    ReportInfo userData = new ReportInfo();
                    userData.makeReportInfo(objUser);
                    arrReportInfo.add(userData);
                } catch (JSONException e) {
                    // A failing element is logged and skipped, and later elements are still read.
                    e.printStackTrace();
                }
            }
        }
        return arrReportInfo;
    }
}
