/*
 * Requests an OAuth token from /oauth/token with either a refresh grant or a password grant, and
 * on a usable reply saves the token and sets it on the application.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.TokenTutor;

import org.json.JSONArray;
import org.json.JSONException;

public class GetTokenTutor extends HttpRequestTutor {

    public GetTokenTutor(boolean isRefresh, HttpResponseListener<TokenTutor> listener) {
        super("/oauth/token", HttpMethod.POST, listener);

        // 요청 파라미터 초기화
        TokenTutor.TokenParameter parameter = new TokenTutor.TokenParameter(isRefresh == true ?
                                                            TokenTutor.TokenParameter.GrantType.REFRESH :
                                                            TokenTutor.TokenParameter.GrantType.PASSWORD);

        // The body has to match the grant type chosen above, since TokenParameter builds a
        // separate body for each.
        if(isRefresh) {
            requestBody = parameter.getRequestRefreshBody();
        } else {
            requestBody = parameter.getRequestPasswordBody();
        }
    }

    @Override
    protected TokenTutor refactorResponseData(JSONArray jsonArray) {
        TokenTutor tokenTutor = null;

        if(jsonArray != null) {
            try {
                // Only the first object of the reply is read; an empty array throws, is caught,
                // and null is returned.
                tokenTutor = new TokenTutor(jsonArray.getJSONObject(0));

                // A token with a null or empty value is still returned but is neither saved nor
                // set on the application.
                if(tokenTutor.getValue() != null &&
                        tokenTutor.getValue().length() > 0) {
                    tokenTutor.save();
                    TutorApp.getApplication().setTokenTutor(tokenTutor);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return tokenTutor;
    }
}
