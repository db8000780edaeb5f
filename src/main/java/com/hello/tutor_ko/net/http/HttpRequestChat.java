/*
 * Request base for server index 2, using raw listener types. Its header step adds a "token" header
 * carrying the fixed value returned by getToken, and response conversion is left to subclasses.
 */
package com.hello.tutor_ko.net.http;

abstract public class HttpRequestChat extends HttpRequest {

    public HttpRequestChat(String requestURL, HttpMethod   requestMethod, HttpResponseListener  callback) {
        super(requestURL, requestMethod, callback, 2);
    }

    public HttpRequestChat(String requestURL, HttpMethod requestMethod) {
        super(requestURL, requestMethod, 2);
    }

    @Override
    protected String getToken() {
        return "REPORT_API_TOKEN_PLACEHOLDER";
    }

    @Override
    protected void setHeader(HttpURLConnectionWrapper httpURLConnectionWrapper) {
        // Does nothing for a null wrapper. getToken here never returns null, so any non-null
        // wrapper receives the header.
        if( httpURLConnectionWrapper!=null ){
            String authorization = getToken();
            if( authorization!=null ){
                httpURLConnectionWrapper.setRequestProperty("token", authorization);
            }
        }
    }

}
