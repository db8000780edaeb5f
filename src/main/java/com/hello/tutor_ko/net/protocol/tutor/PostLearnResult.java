/*
 * Posts a learning result to the study result endpoint, with the body built by
 * PostResultData.makeHttpRequestBody when the request is created.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.LearnPoint;
import com.hello.tutor_ko.net.protocol.tutor.model.PostResultData;

import org.json.JSONArray;

public class PostLearnResult extends HttpRequestTutor {

    private static final String GET_POINT = "get_point";
    private static final String GET_COIN = "get_coin";

    private PostResultData result;

    public PostLearnResult(PostResultData result, HttpResponseListener<LearnPoint> listener) {
        super("/api/device/study/result/", HttpMethod.POST, listener);

        requestBody = result.makeHttpRequestBody();
        this.result = result;
    }

    @Override
    protected LearnPoint refactorResponseData(JSONArray jsonArray) {
        // The reply is not parsed here: the listener receives null whatever the server sends.
        return null;
    }
}
