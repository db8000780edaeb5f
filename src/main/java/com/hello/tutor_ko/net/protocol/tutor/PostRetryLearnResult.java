/*
 * Resends a result that failed to send earlier, using the body of its stored result, and hands
 * that same ResultFailToSend back to the listener only when the server reports success; any other
 * outcome gives null.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.database.model.ResultFailToSend;
import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.LearnPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostRetryLearnResult extends HttpRequestTutor {

    private static final String GET_POINT = "get_point";
    private static final String GET_COIN = "get_coin";

    /**
     * Kept so the exact record that was sent can be returned on success.
     */
    private ResultFailToSend result;

    public PostRetryLearnResult(ResultFailToSend result,
                                HttpResponseListener<ResultFailToSend> listener) {
        super("/api/device/study/result/", HttpMethod.POST, listener);

        requestBody = result.getResult().makeHttpRequestBody();
        this.result = result;
    }

    @Override
    protected ResultFailToSend refactorResponseData(JSONArray jsonArray) {
        ResultFailToSend send = null;

        // Without user info on the application, the reply is ignored and null is returned even if
        // the send succeeded.
        if(jsonArray != null &&
                TutorApp.getApplication().getUserInfo() != null) {
            try {
                JSONObject obj = jsonArray.getJSONObject(0);

                // A missing DATA, any DATA other than SUCCESS, or an empty reply (caught
                // exception) leaves send null.
                if(obj.isNull("DATA") == false) {
                    LearnPoint point = new LearnPoint();

                    if (obj.getString("DATA").equalsIgnoreCase("SUCCESS")) {
                        if(obj.isNull(GET_POINT) == false) {
                            point.setPoint(obj.getInt(GET_POINT));
                        }

                        if(obj.isNull(GET_COIN) == false) {
                            point.setCoin(obj.getInt(GET_COIN));
                        }

                        // 전송에 성공한 결과를 반환한다.
                        send = result;
                    }
                }
            } catch(JSONException ex) {
                ex.printStackTrace();
            }
        }

        return send;
    }
}
