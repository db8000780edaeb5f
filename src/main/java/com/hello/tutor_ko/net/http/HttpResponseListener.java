package com.hello.tutor_ko.net.http;

import org.json.JSONObject;

/**
 * Callbacks for the requesters in this package run from onPostExecute, on the main thread.
 * onRequestFail can get an HTTP status or negative codes -1 to -5. onResponseError can get -3 with
 * a null attr and a null debugMessage.
 */
public interface HttpResponseListener<T> {
    /**
     * Http 전송 완료 후 실행되는 콜백.
     *
     * @param responseCode HttpURLConnection 의 ResponseCode 값.
     * @param requestAttribute server 요청에 대한 return data 중 attr. JSON 으로 제공되는 data 의 부가적인 Data.
     * @param response server 요청에 대한 return data 중 data. JSON 으로 제공되는 data 의 속성값. JSONArray 로 기본 제공 되기에 List 역할을 포함.
     */
    public void onResponse(int responseCode, JSONObject requestAttribute, T response);

    /**
     * Http 전송 실패시 실행되는 콜백
     * ResponseCode, Attribute, ErrorMessage 와 같은 data 를 받지 못한 IOException 성 에러의 처리를 위한 콜백.
     *
     * @param responseCode 에러를 구별짓을 수 있는 Code.
     * @param responseData HttpURLConnection 에서 받은 는 값. 없을수도 있다
     */
    public void onRequestFail(int responseCode, String responseData);

    /**
     * Http 전송된 데이터를 JSON 화 하던중 발생한 Data Error 의 처리를 위한 콜백.
     * 서버가 제공하는 data 가 invalid path 이거나 server error 시 발생한다.
     *
     * @param responseCode 에러를 구별짓을 수 있는 Code.
     * @param requestAttribute server 요청에 대한 return data 중 attr. JSON 으로 제공되는 data 의 부가적인 Data. Data Error 시에는 이 값이 null 비어있다.
     * @param errorMessage  requestResult 에서 데이터에 대한 이유. 없을수도 있다.
     * @param debugMessage 실제 내부처리시 방해를 일으켰던 데이터.
     */
    public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage);
}
