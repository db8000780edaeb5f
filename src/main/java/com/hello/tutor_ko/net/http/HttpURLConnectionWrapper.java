package com.hello.tutor_ko.net.http;

import com.hello.tutor_ko.net.exception.FailToWriteHttpRequestBodyException;
import com.hello.tutor_ko.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

/**
 * @brief 구성된 httpRequest 를 연결하기 위하여 net.http 패키지 하위에 구축된 Connection 클래스입니다.
 */
public class HttpURLConnectionWrapper {

    HttpURLConnection httpConnection;
    HttpsURLConnection httpsConnection;
    private boolean isSSL = false;

    public HttpURLConnectionWrapper(boolean isSSL) {
        this.isSSL = isSSL;
    }

    /**
     * @param url transferring url string. it will provide url with host.
     * @param request request object with body, header.
     * @brief 디바이스 시스템이 key store 를 확인할 수 없기 때문에 해당 정책을 pass 하기 위한 trust manager 를 설정합니다.
     */
    public HttpURLConnectionWrapper openConnection(URL url, HttpRequest request) throws IOException {
        //SSL 사용시 설정 필요함
        if(isSSL) {
            HttpsURLConnection.setDefaultHostnameVerifier(new NullHostNameVerifier());
            SSLContext context = null;
            try {
                context = SSLContext.getInstance("TLS");
                try {
                    context.init(null, new X509TrustManager[]{new NullX509TrustManager()}, new SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }

                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
                httpsConnection = (HttpsURLConnection) url.openConnection();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else{
            httpConnection = (HttpURLConnection) url.openConnection();
        }
        request.setHeader(this);
        request.setHttpAttributes(this);
        setConnectTimeout(10000); // 10 s.
        return this;
    }

    public class NullX509TrustManager implements X509TrustManager {
        @Override public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override  public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    public class NullHostNameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            LogUtil.i("NullHostNameVerifier", "Approving certificate for " + hostname);
            return true;
        }
    }

    public void disconnect() {
        if(isSSL){
            httpsConnection.disconnect();
        }else {
            httpConnection.disconnect();
        }
    }

    public void setDoOutput(boolean flag) {
        if(isSSL){
            httpsConnection.setDoOutput(flag);
        }else {
            httpConnection.setDoOutput(flag);
        }
    }

    public boolean getDoOutput() {
        return isSSL ? httpsConnection.getDoOutput() : httpConnection.getDoOutput();
    }

    public void setDoInput(boolean flag) {
        if(isSSL){
            httpsConnection.setDoInput(flag);
        }else {
            httpConnection.setDoInput(flag);
        }
    }

    public void setUseCaches(boolean flag) {
        if(isSSL){
            httpsConnection.setUseCaches(flag);
        }else {
            httpConnection.setUseCaches(flag);
        }
    }

    public void setChunkedStreamingMode(int chunkLength) {
        if(isSSL){
            httpsConnection.setChunkedStreamingMode(chunkLength);
        }else {
            httpConnection.setChunkedStreamingMode(chunkLength);
        }
    }


    public void setRequestProperty(String field, String newValue) {
        if(isSSL){
            httpsConnection.setRequestProperty(field, newValue);
        }else {
            httpConnection.setRequestProperty(field, newValue);
        }
    }

    public void setConnectTimeout(int timeoutMillis) {
        if(isSSL){
            httpsConnection.setConnectTimeout(timeoutMillis);
        }else {
            httpConnection.setConnectTimeout(timeoutMillis);
        }
    }

    public void setRequestMethod(String method) throws ProtocolException {
        if(isSSL){
            httpsConnection.setRequestMethod(method);
        } else{
            httpConnection.setRequestMethod(method);
        }
    }

    public void setReadTimeout(int timeoutMillis) {
        if(isSSL){
            httpsConnection.setReadTimeout(timeoutMillis);
        }else {
            httpConnection.setReadTimeout(timeoutMillis);
        }
    }

    public OutputStream getOutputStream() throws IOException {
        return isSSL ? httpsConnection.getOutputStream() : httpConnection.getOutputStream();
    }

    public InputStream getInputStream() throws IOException {
        return isSSL ? httpsConnection.getInputStream() : httpConnection.getInputStream();
    }

    public InputStream getErrorStream() {
        return isSSL ? httpsConnection.getErrorStream() : httpConnection.getErrorStream();
    }

    public int getResponseCode() throws IOException {
        return isSSL ? httpsConnection.getResponseCode() : httpConnection.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        return isSSL ? httpsConnection.getResponseMessage() : httpConnection.getResponseMessage();
    }

    /**
     * @param requestBody request body for attached to open connection.
     */
    public void writeHttpBody(HttpRequestBody requestBody)
            throws FailToWriteHttpRequestBodyException {
        requestBody.writeHttpBody(this);
    }
}
