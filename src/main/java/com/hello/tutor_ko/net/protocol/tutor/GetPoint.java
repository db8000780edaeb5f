/*
 * Builds a GET request for one student's point total and attaches a new HttpRequestBodyJson. The
 * parser does not read the response and hands -1 to the callback for any input, including null.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestBodyJson;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import org.json.JSONArray;

/**
 * 현재 사용자의 포인트 정보
 */
public class GetPoint extends HttpRequestTutor {

    public GetPoint(int userID, HttpResponseListener<Integer> callback) {
        super("/api/device/org/class/student/point/" + String.valueOf(userID) + "/", HttpMethod.GET, callback);

        this.requestBody = new HttpRequestBodyJson();
    }

    @Override
    protected Integer refactorResponseData(JSONArray jsonArray) {
        return -1;
    }
}
