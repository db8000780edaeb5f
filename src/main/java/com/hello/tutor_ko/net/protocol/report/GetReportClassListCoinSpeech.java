/*
 * Requests per-class report rows for an organisation and publish type, and fills one ReportInfo
 * per reply element through makeReportInfo, in reply order.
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

public class GetReportClassListCoinSpeech extends HttpRequestTutor {
    public GetReportClassListCoinSpeech(int org_id, int publishType, HttpResponseListener<ArrayList<ReportInfo>> responseListener) {
        super("/api/device/teacher/report/class/point/" + String.valueOf(org_id) + "/" + String.valueOf(publishType) + "/", HttpMethod.GET, responseListener);
    }

    @Override
    protected ArrayList<ReportInfo> refactorResponseData(JSONArray response) {
        ArrayList<ReportInfo> arrReportInfo = null;
        // A null reply gives null and an empty one an empty list; unlike the per-student requests,
        // the list exists before any element is parsed.
        if(response != null) {
            arrReportInfo = new ArrayList<ReportInfo>();
            for(int k = 0; k < response.length(); k++) {
                try {
                    JSONObject objClass = response.getJSONObject(k);
                    ReportInfo reportInfo = new ReportInfo();
                    reportInfo.makeReportInfo(objClass);
                    arrReportInfo.add(reportInfo);
                } catch (JSONException e) {
                    // An element that raises JSONException is logged and left out, while the rest
                    // are still parsed.
                    e.printStackTrace();
                }
            }
        }
        return arrReportInfo;
    }
}
