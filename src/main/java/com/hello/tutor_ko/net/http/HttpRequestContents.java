/*
 * Request base for server index 1 that sends no credentials: getToken returns null and setHeader
 * leaves the connection unchanged. Subclasses supply only refactorResponseData.
 */
package com.hello.tutor_ko.net.http;

abstract public class HttpRequestContents extends HttpRequest {

    public HttpRequestContents(String requestURL, HttpMethod   requestMethod, HttpResponseListener  callback) {
        super(requestURL, requestMethod, callback, 1);
    }

    public HttpRequestContents(String requestURL, HttpMethod requestMethod) {
        super(requestURL, requestMethod, 1);
    }

    @Override
    protected String getToken() {
        return null;
    }

    @Override
    protected void setHeader(HttpURLConnectionWrapper httpURLConnectionWrapper) {
    }


}
