/*
 * Builds a multipart/form-data body. Each part is preceded by a boundary line and writes its own
 * header lines and payload, and the body ends with the closing boundary. Text parts write their
 * stored bytes as they are, while MultipartFormAudio streams a file from disk with a Content-Type
 * taken from the file extension. Headers and connection flags are set before the list check, so a
 * null or empty list sends headers but no body bytes.
 */
package com.hello.tutor_ko.net.http;

import com.hello.tutor_ko.net.exception.FailToWriteHttpRequestBodyException;
import com.hello.tutor_ko.utils.Utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class HttpRequestBodyFormData implements HttpRequestBody<HttpRequestBodyFormData.FormData>{
    private static final String TAG = "MultiPartBody";
	private static final String CRLF = "\r\n";
	/**
	 * Built once when the class loads, so every multipart body in the process shares this
	 * boundary. It must not occur inside any part's bytes.
	 */
	private static final String BOUNDARY = "---" + Utils.makeUID("Tutor");

    private Vector<FormData> dataList;

    public HttpRequestBodyFormData(){
        dataList = new Vector<HttpRequestBodyFormData.FormData>(0);
    }

    /**
     * The given Vector is used directly rather than copied, so changes the caller makes later show
     * up in the body.
     */
    public HttpRequestBodyFormData( Vector<FormData> dataList){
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
        // The boundary named in this header must match the delimiter lines written below, or the
        // server cannot split the parts.
        urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+BOUNDARY );

        if( dataList!=null&&dataList.size() >0 ){
            try {
                DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
                // For a single part "x" with value 1 the stream is: --B CRLF, Content-Disposition:
                // form-data; name="x" CRLF, CRLF, 1 CRLF, and finally --B-- CRLF.
                for( FormData data : dataList ){
                    dataOutputStream.writeBytes("--"+BOUNDARY+CRLF);
                    data.writeData(dataOutputStream);
                    dataOutputStream.writeBytes(CRLF);
                }
                dataOutputStream.writeBytes("--"+BOUNDARY+"--");
                dataOutputStream.writeBytes(CRLF);
                dataOutputStream.flush();
            } catch (IOException e){
                e.printStackTrace();
                throw new FailToWriteHttpRequestBodyException(e.getMessage());
            }
        }
    }

    /**
     * Text part: the name plus raw bytes written verbatim after a Content-Disposition line, with
     * no Content-Type line.
     */
    public static class FormData{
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
         * The name goes through writeBytes, which keeps only the low byte of each char, so it
         * should be ASCII. The value bytes go through write and are sent unchanged.
         */
        public void writeData(DataOutputStream dataOutputStream) throws FailToWriteHttpRequestBodyException {
            if( data==null )
                throw new FailToWriteHttpRequestBodyException( "Data("+name+") is null" );
            try {
                dataOutputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\"" + CRLF);
                dataOutputStream.writeBytes(CRLF);
                dataOutputStream.write(data);
                dataOutputStream.flush();
            } catch (IOException e) {
                throw new FailToWriteHttpRequestBodyException( "Data("+name+") can not write." );
            }
        }
    }

    /**
     * File part whose data argument is a path on disk, not the content. The file's bytes are
     * streamed when the part is written.
     */
    public static class MultipartFormAudio extends FormData {
        public static final String MP3 = "audio/mp3";
        public static final String WAV = "audio/wav";

        private String type;
        private String filePath;

        /**
         * The part type comes from the text after the last '.', compared without regard to case:
         * "/sdcard/rec.MP3" gives audio/mp3. An extension other than mp3 or wav leaves type null.
         * super also stores the path's bytes in data, which this class's writeData does not read.
         */
        public MultipartFormAudio(String name, String data) {
            super(name, data);
            String[] temp = data.split("\\.");
            if ( temp[temp.length-1].compareToIgnoreCase("MP3") == 0 ) {
                this.type = MP3;
            }else if( temp[temp.length-1].compareToIgnoreCase("wav") == 0 ){
                this.type = WAV;
            }
            filePath = data;
        }

        @Override
        public void writeData(DataOutputStream dataOutputStream) throws FailToWriteHttpRequestBodyException {
            String filePath = this.filePath;
            try {
                dataOutputStream.writeBytes("Content-Disposition: form-data; name=\""+name+"\";");
                // The filename is the segment after the last '/', so "/sdcard/a/rec.wav" is sent
                // as rec.wav.
                dataOutputStream.writeBytes(" filename=\"" + this.filePath.split("/")[this.filePath.split("/").length-1] + "\"");
                dataOutputStream.writeBytes(CRLF);
                dataOutputStream.writeBytes("Content-Type: "+ type + CRLF);
                dataOutputStream.writeBytes(CRLF);
                dataOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                FileInputStream inputStream = new FileInputStream(new File(this.filePath));
                try {
                    // available() of zero or less, as for an empty file, throws before any content
                    // is copied. That exception is not an IOException, so it passes the outer
                    // catch unchanged, while the finally still closes the file.
                    if( inputStream==null || inputStream.available() <=0 )
                        throw new FailToWriteHttpRequestBodyException( "File not available - " + this.filePath );

                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;
                    // read returns -1 at end of file. The loop copies the file in chunks of up to
                    // 1024 bytes, flushing after each one.
                    while ((bytesRead = inputStream.read(buffer)) >= 0) {
                        dataOutputStream.write(buffer, 0, bytesRead);
                        dataOutputStream.flush();
                    }
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } catch (IOException e) {
                throw new FailToWriteHttpRequestBodyException( "Audio was not readable");
            }
        }
    }




}
