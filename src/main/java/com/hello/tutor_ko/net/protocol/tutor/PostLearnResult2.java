/*
 * Posts a learning result to the second result endpoint and reads back whether it was accepted and
 * whether the level was passed.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.PostResultData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostLearnResult2 extends HttpRequestTutor {
    private static final String GET_POINT = "get_point";
    private static final String GET_COIN = "get_coin";

    private PostResultData result;

    public PostLearnResult2(PostResultData result, HttpResponseListener<PostResultData.ResultResponse> listener) {
        super("/api/device/study/result2/", HttpMethod.POST, listener);

        requestBody = result.makeHttpRequestBody();
        this.result = result;
    }

    @Override
    protected PostResultData.ResultResponse refactorResponseData(JSONArray jsonArray) {
        // This local shadows the result field and holds the parsed reply; it is returned even for
        // a null or malformed reply, so the listener never gets null.
        PostResultData.ResultResponse result = new PostResultData.ResultResponse();

        if(jsonArray != null) {
            try {
                JSONObject obj = jsonArray.getJSONObject(0);
                if(obj.isNull("DATA") == false) {
                    // Success needs DATA to equal SUCCESS in any case; LEVEL is read only after
                    // that, and isPass is true only for levelpass in any case.
                    if (obj.getString("DATA").equalsIgnoreCase("SUCCESS")) {
                        result.isSuccess = true;

                        if(obj.isNull("LEVEL") == false) {
                            result.isPass = obj.getString("LEVEL").equalsIgnoreCase("levelpass");
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

}
