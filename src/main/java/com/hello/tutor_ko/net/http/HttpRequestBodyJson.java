/*
 * Collects fields into one JSONObject and writes its text as a UTF-8 JSON body. Each FormData puts
 * itself into the shared object, so a later field with the same name replaces an earlier one.
 * Connection flags and headers are set before the list check, so a null or empty list sends
 * headers only.
 */
package com.hello.tutor_ko.net.http;

import com.hello.tutor_ko.net.exception.FailToWriteHttpRequestBodyException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestBodyJson implements HttpRequestBody<HttpRequestBodyJson.FormData>{

    private Vector<FormData> dataList;

    public HttpRequestBodyJson(){
        dataList = new Vector<>(0);
    }

    /**
     * The given Vector is used directly rather than copied, so changes the caller makes later show
     * up in the body.
     */
    public HttpRequestBodyJson( Vector<FormData> dataList){
        this.dataList = dataList;
    }

    public void addData( FormData httpRequestBodyData ){
        dataList.add( httpRequestBodyData );
    }

    public void removeData( FormData httpRequestBodyData ){
		dataList.remove( httpRequestBodyData );
	}

    public void writeHttpBody(HttpURLConnectionWrapper urlConnection) throws FailToWriteHttpRequestBodyException {
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setUseCaches(false);
        urlConnection.setChunkedStreamingMode(1024);
        urlConnection.setRequestProperty("Connection", "Keep-Alive");
        urlConnection.setRequestProperty("Cache-Control", "no-cache");
        urlConnection.setRequestProperty("Content-Type", "application/json" );
        urlConnection.setRequestProperty("Content-Charset", "utf-8" );

        if( dataList!=null&&dataList.size() >0 ){
            try {
                // The writer encodes the JSON text as UTF-8, matching the Content-Charset header.
                // The writer is flushed here but not closed.
                OutputStreamWriter dataOutputStream = new OutputStreamWriter( urlConnection.getOutputStream(), "UTF-8");
                JSONObject obj = new JSONObject();
                for( FormData data : dataList ){
                    data.writeData( obj );
                }
                // Example: fields ("id", 5) and ("lang", "ko") give an object such as
                // {"id":5,"lang":"ko"}.
                dataOutputStream.write( obj.toString() );
                dataOutputStream.flush();
            } catch (IOException e){
                e.printStackTrace();
                throw new FailToWriteHttpRequestBodyException( e.getMessage() );
            }
        }
    }

    static public class FormData{
        protected String name;
        protected Object data;

        /**
         * The bytes become a JSON string value, not an array of numbers.
         */
        public FormData( String name, byte[] data){
            this.name = name;
            // The bytes are UTF-8 text, as in the form bodies.
            this.data = new String( data, Charset.forName("UTF-8") );
        }

        /**
         * The value is put into the object as given, so a JSONObject or JSONArray value nests
         * inside the body.
         */
        public FormData( String name, Object data){
            this.name = name;
            this.data = data;
        }

        /**
         * A null value throws. A JSONException from put, for example for a non-finite number, is
         * only printed and that field is left out.
         */
        public void writeData(JSONObject obj) throws FailToWriteHttpRequestBodyException {
            if( data==null )
                throw new FailToWriteHttpRequestBodyException( "Data("+name+") is null" );
            try {
                obj.put( name, data );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
