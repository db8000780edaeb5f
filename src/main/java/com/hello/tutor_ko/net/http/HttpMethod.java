/*
 * A closed set of four request verbs. Any constant added here must be spelled as a valid HTTP
 * method token.
 */
package com.hello.tutor_ko.net.http;

/**
 * HTTP 요청 방식. 이름이 그대로 HttpURLConnection.setRequestMethod 에 들어간다.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
