/*
 * Abstract description of one HTTP call: URL, method, optional body, server index and an optional
 * typed listener. The request is itself a listener for raw JSONArray results. It forwards them to
 * its callback, converting success data into T through the subclass's refactorResponseData, while
 * errors pass through unchanged. setHttpAttributes prepares a connection wrapper for the method
 * and writes the body. Subclasses supply the token and the headers, and canTryAgain counts
 * attempts per instance.
 */
package com.hello.tutor_ko.net.http;

import com.hello.tutor_ko.net.exception.FailToWriteHttpRequestBodyException;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

abstract public class HttpRequest<T> implements HttpResponseListener<JSONArray>{
    /**
     * Static and not final, so assigning it changes the retry limit for every request at once.
     */
    public static int MAX_TRY_COUNT = 2;
    /**
     * Per-instance attempt counter, advanced only by canTryAgain and never reset.
     */
    private int retryCount = 0;

    protected HttpResponseListener<T> callback = null;
    protected String requestURL = null;
    protected HttpMethod requestMethod = HttpMethod.GET;
    protected HttpRequestBody requestBody = null;
    /**
     * Server index set by the subclasses: 0 for HttpRequestTutor, 1 for HttpRequestContents and 2
     * for HttpRequestChat.
     */
    protected int requestServer = 0;

    public HttpRequest(String requestURL, HttpMethod requestMethod, int requestServer){
        this.requestURL = requestURL;
        this.requestMethod = requestMethod;
        this.requestServer  = requestServer;
    }

    public HttpRequest(String requestURL, HttpMethod  requestMethod, HttpResponseListener<T> callback, int requestServer){
        this.callback = callback;
        this.requestURL  = requestURL;
        this.requestMethod = requestMethod;
        this.requestServer  = requestServer;
    }

    /**
     * Only PUT and POST turn output on here; GET and DELETE set a Content-Type instead. The method
     * string comes from HttpMethod.toString. A body write failure is wrapped in an IOException, so
     * callers handle a single exception type.
     */
    public void setHttpAttributes(HttpURLConnectionWrapper httpURLConnection	) throws IOException {
        try {
            if( requestMethod.equals(HttpMethod.GET)){
                httpURLConnection.setRequestProperty("Content-Type","application/json");
            }else if(  requestMethod.equals(HttpMethod.PUT)  || requestMethod.equals(HttpMethod.POST) ){
                httpURLConnection.setDoOutput(true);
            }else if(  requestMethod.equals(HttpMethod.DELETE)){
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            httpURLConnection.setRequestMethod(requestMethod.toString());

            // Writing needs both a body and output enabled. A body on a GET or DELETE request is
            // therefore not sent, unless output was already enabled on the wrapper.
            if( requestBody!=null && httpURLConnection.getDoOutput() ){
                httpURLConnection.writeHttpBody(requestBody);
            }
		} catch (FailToWriteHttpRequestBodyException e) {
			throw new IOException(e);
		}
    }

    protected abstract String getToken();
    protected abstract void setHeader(HttpURLConnectionWrapper connection);

    /**
     * Turns the raw JSONArray into the listener's type T. It is called only from onResponse, and
     * only when a callback is set.
     */
    protected abstract T refactorResponseData(JSONArray data);
    @Override
    public void onResponse(int responseCode, JSONObject requestAttribute, JSONArray data){
        if( callback !=null )
            callback.onResponse( responseCode, requestAttribute, refactorResponseData( data ) );
    };
    @Override
    public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage){
        if( callback !=null )
            callback.onResponseError( responseCode, requestAttribute, errorMessage, debugMessage );
    };
    @Override
    public void onRequestFail(int responseCode, String responseData){
        if( callback !=null )
            callback.onRequestFail( responseCode, responseData );
    };

    public void setCallback(HttpResponseListener<T> callback) {
        this.callback = callback;
    }
    public String getRequestURL() {
        return requestURL;
    }

    public void setRequestURL(String requestURL) {
        this.requestURL = requestURL;
    }

    public HttpMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(HttpMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public HttpRequestBody getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(HttpRequestBody requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * Compares before incrementing. With MAX_TRY_COUNT 2, calls return true, true, then false,
     * because 0<2 and 1<2 but 2<2 fails. Every call uses up an attempt, including the one that
     * returns false.
     */
    public boolean canTryAgain(){
        return retryCount++ < MAX_TRY_COUNT;
    }
}
