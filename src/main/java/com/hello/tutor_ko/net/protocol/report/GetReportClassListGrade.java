/*
 * Requests per-class grade report rows for an organisation and builds one ReportInfo per reply
 * element with makeReportInfo, keeping reply order.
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

public class GetReportClassListGrade extends HttpRequestTutor {
    public GetReportClassListGrade(int org_id, HttpResponseListener<ArrayList<ReportInfo>> responseListener) {
        super("/api/device/teacher/report/class/grade/" + String.valueOf(org_id) + "/", HttpMethod.GET, responseListener);
    }

    @Override
    protected ArrayList<ReportInfo> refactorResponseData(JSONArray response) {
        ArrayList<ReportInfo> arrReportInfo = null;
        // Null in gives null out; a non-null reply always gives a list, empty when the array is
        // empty or every element fails.
        if(response != null) {
            arrReportInfo = new ArrayList<>();
            for(int k = 0; k < response.length(); k++) {
                try{
                    JSONObject objClass = response.getJSONObject(k);
                    ReportInfo reportInfo = new ReportInfo();
                    reportInfo.makeReportInfo(objClass);
                    arrReportInfo.add(reportInfo);
                } catch (JSONException e) {
                    // A failed element is logged and skipped, so the list can be shorter than the
                    // reply.
                    e.printStackTrace();
                }
            }
        }
        return arrReportInfo;
    }
}
