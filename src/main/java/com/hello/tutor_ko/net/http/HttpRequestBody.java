/*
 * Body contract parameterised by its item type. Items are added or removed, then the whole body
 * writes itself to a connection wrapper, signalling failure with
 * FailToWriteHttpRequestBodyException.
 */
package com.hello.tutor_ko.net.http;

import com.hello.tutor_ko.net.exception.FailToWriteHttpRequestBodyException;

public interface HttpRequestBody<Data> {
    public void addData( Data formData );
    public void removeData( Data formData );
    public void writeHttpBody(HttpURLConnectionWrapper urlConnection) throws FailToWriteHttpRequestBodyException;
}
