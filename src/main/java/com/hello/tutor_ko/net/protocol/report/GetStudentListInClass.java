/*
 * Requests the students of a class and wraps each reply element in a Student built from its JSON
 * object.
 */
package com.hello.tutor_ko.net.protocol.report;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.report.model.Student;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetStudentListInClass extends HttpRequestTutor {
    public GetStudentListInClass(int classID, HttpResponseListener<ArrayList<Student>> responseListener) {
        super("/api/device/org/class/" + String.valueOf(classID) + "/student/", HttpMethod.GET, responseListener);
    }

    @Override
    protected ArrayList<Student> refactorResponseData(JSONArray response) {
        ArrayList<Student> arrStudent = null;
        if (response == null) {
            return null;
        }
        try {
            for (int i = 0; i < response.length(); i++) {
                // Created on the first pass, so an empty reply gives null rather than an empty
                // list.
                if(arrStudent == null) {
                    arrStudent = new ArrayList<>();
                }
                Student student = new Student(response.getJSONObject(i));
                arrStudent.add(student);
            }
        } catch (JSONException e) {
            // The first failing element ends the loop, but unlike the book request, the students
            // parsed before it are still returned.
            e.printStackTrace();
        }
        return arrStudent;
    }
}
