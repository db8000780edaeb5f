/*
 * Holds an ordered Vector of fields. On writeHttpBody it sets the output flags, chunked mode and
 * headers on the wrapper, then streams each field through one DataOutputStream. Each FormData
 * writes its own pair, and the body writes the separators between pairs. Headers are set even when
 * the list is null or empty, but then no body bytes follow.
 */
package com.hello.tutor_ko.net.http;

import com.hello.tutor_ko.net.exception.FailToWriteHttpRequestBodyException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * URL-encoded form body: writes name=value pairs joined by '&'. Values go out as their stored
 * bytes, percent-encoded.
 */
public class HttpRequestBodyBase implements HttpRequestBody<HttpRequestBodyBase.FormData>{

    private Vector<FormData> dataList;

    public HttpRequestBodyBase(){
        dataList = new Vector<>(0);
    }

    /**
     * The given Vector is used directly rather than copied, so changes the caller makes later show
     * up in the body. A null list makes add and remove fail, while writeHttpBody then sends
     * headers only.
     */
    public HttpRequestBodyBase( Vector<FormData> dataList){
        this.dataList = dataList;
    }

    public void addData( FormData httpRequestBodyData ){
        dataList.add( httpRequestBodyData );
    }

    public void removeData( FormData httpRequestBodyData ){
		dataList.remove( httpRequestBodyData );
	}

    /**
     * Chunked streaming with 1024-byte chunks lets the body go out without a precomputed
     * Content-Length.
     */
    public void writeHttpBody(HttpURLConnectionWrapper urlConnection) throws FailToWriteHttpRequestBodyException {
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setUseCaches(false);
        urlConnection.setChunkedStreamingMode(1024);
        urlConnection.setRequestProperty("Connection", "Keep-Alive");
        urlConnection.setRequestProperty("Cache-Control", "no-cache");
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded" );

        if( dataList!=null&&dataList.size() >0 ){
            try {
                DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
                // i counts the fields already written, so a separator precedes every field except
                // the first. Fields a=1, b=2 and c=3 produce a=1&b=2&c=3.
                int i=0;
                for( FormData data : dataList ){
                    // fields are separated by '&'
                    if( i!=0 ){
                        dataOutputStream.writeByte(38);
                    }
                    data.writeData( dataOutputStream );
                    dataOutputStream.flush();
                    i++;
                }
                dataOutputStream.flush();
            } catch (IOException e){
                e.printStackTrace();
                throw new FailToWriteHttpRequestBodyException( e.getMessage() );
            }
        }
    }

    /**
     * One form field: a name plus value bytes. The bytes are decoded as UTF-8 before
     * percent-encoding, so the byte[] constructor expects UTF-8 text.
     */
    static public class FormData{
        protected String name;
        protected byte[] data;

        public FormData( String name, byte[] data){
            this.name = name;
            this.data = data;
        }

        /**
         * Java guarantees UTF-8 support, so the catch is not reached in practice. If it were, data
         * would stay null and writeData would throw.
         */
        public FormData( String name, String data){
            this.name = name;
            try {
                this.data = data.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        /**
         * A null value throws before this field is written, although the body may already have
         * written the separator in front of it.
         */
        public void writeData(DataOutputStream dataOutputStream) throws FailToWriteHttpRequestBodyException {
            if( data==null )
                throw new FailToWriteHttpRequestBodyException( "Data("+name+") is null" );
            try {
                // writeBytes keeps only the low byte of each char, so the name must be ASCII; the
                // value's UTF-8 bytes are percent-encoded.
                dataOutputStream.writeBytes( name + "=" );
                // Example: the value "a b&c" is sent as a+b%26c, because URLEncoder turns a space
                // into '+' and '&' into %26.
                dataOutputStream.writeBytes(URLEncoder.encode(new String(data, "UTF-8"), "UTF-8"));
                dataOutputStream.flush();
            } catch (IOException e) {
                throw new FailToWriteHttpRequestBodyException( "Data("+name+") can not write." );
            }
        }
    }


}
