/*
 * Request base for server index 0. Its header step reads the current token object from the
 * application on every call and sends that token's authorization string in the Authorization
 * header. getToken plays no part in this and returns null. When no token is stored, the request
 * goes out without the header.
 */
package com.hello.tutor_ko.net.http;

import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.net.protocol.tutor.model.TokenTutor;

abstract public class HttpRequestTutor extends HttpRequest {

    public static final String TUTOR_HEADER_FILED_AUTH = "Authorization";

    public HttpRequestTutor(String requestURL, HttpMethod   requestMethod, HttpResponseListener  callback) {
        super(requestURL, requestMethod, callback, 0);
    }

    public HttpRequestTutor(String requestURL, HttpMethod requestMethod) {
        super(requestURL, requestMethod, 0);
    }

    @Override
    protected String getToken() {
        return null;
    }

    @Override
    protected void setHeader(HttpURLConnectionWrapper httpURLConnectionWrapper) {
        if( httpURLConnectionWrapper!=null ){
            TokenTutor tokenTutor = TutorApp.getApplication().getTokenTutor();
            if( tokenTutor !=null ){
                String authorization = tokenTutor.getAuthorization();
                httpURLConnectionWrapper.setRequestProperty(TUTOR_HEADER_FILED_AUTH, authorization);
            }
        }
    }

}
