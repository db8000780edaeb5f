/*
 * Requests per-student level states for a class and groups them into a two-level TreeMap, both
 * levels sorted ascending. The outer map goes from student_id to an inner map of levelGrade to
 * LevelState. Each reply element is parsed by the LevelState constructor and filed under its
 * student, creating that student's inner map on first sight.
 */
package com.hello.tutor_ko.net.protocol.report;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.report.model.ReportInfo;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReportUserListLevel extends HttpRequestTutor {
    public GetReportUserListLevel(int classID, HttpResponseListener<TreeMap<Integer, TreeMap<Integer, ReportInfo.LevelState>>> responseListener) {
        super("/api/device/teacher/report/student/level/state/" + String.valueOf(classID) + "/", HttpMethod.GET, responseListener);
    }

    @Override
    protected TreeMap<Integer, TreeMap<Integer, ReportInfo.LevelState>> refactorResponseData(JSONArray response) {
        TreeMap<Integer, TreeMap<Integer, ReportInfo.LevelState>> mapLState = null;
        if (response != null) {
            mapLState = new TreeMap<>();

            for (int k = 0; k < response.length(); k++) {
                try {
                    JSONObject objClass = response.getJSONObject(k);
                    ReportInfo.LevelState levelState = new ReportInfo.LevelState(objClass);

                    // For example, elements for student 7 at grades 1 and 2 and student 9 at grade
                    // 1 give {7: {1, 2}, 9: {1}}; a repeated student and grade pair keeps the last
                    // element.
                    TreeMap<Integer, ReportInfo.LevelState> treeRStudent = mapLState.get(levelState.student_id);
                    if (treeRStudent == null) {
                        treeRStudent = new TreeMap<>();
                        mapLState.put(levelState.student_id, treeRStudent);
                    }

                    treeRStudent.put(levelState.levelGrade, levelState);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return mapLState;
    }
}
