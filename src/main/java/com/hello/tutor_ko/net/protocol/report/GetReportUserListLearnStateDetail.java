/*
 * Requests the study state of a class's students for one book chapter within an organisation,
 * building a ReportLearnState from the first reply object.
 */
package com.hello.tutor_ko.net.protocol.report;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.report.model.ReportLearnState;

import org.json.JSONArray;
import org.json.JSONException;

public class GetReportUserListLearnStateDetail extends HttpRequestTutor {
    public GetReportUserListLearnStateDetail(int orgID, int classID, String bookUID, String chapterUID, HttpResponseListener<ReportLearnState> responseListener) {
        super("/api/device/teacher/report/student/study/state/" + orgID + "/" + classID + "/" + bookUID + "/" + chapterUID + "/", HttpMethod.GET, responseListener);
    }

    @Override
    protected Object refactorResponseData(JSONArray responseArray) {
        ReportLearnState reportLearnState = null;
        // A null or empty reply, or a JSONException while reading the first element, yields null;
        // any elements after the first are ignored.
        if (responseArray != null && responseArray.length() > 0) {
            try {
                reportLearnState = new ReportLearnState(responseArray.getJSONObject(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return reportLearnState;
    }
}
