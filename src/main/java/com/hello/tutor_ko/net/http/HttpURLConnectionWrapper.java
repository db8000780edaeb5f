/*
 * Wraps one HttpURLConnection or HttpsURLConnection, chosen once by the constructor flag, behind a
 * single API, so request classes can configure and read a connection without caring which kind it
 * is. openConnection must run first: it opens the connection, lets the HttpRequest apply its
 * headers and attributes through this wrapper, and sets a connect timeout. For TLS it installs a
 * context whose trust manager and hostname verifier delegate to the platform defaults, with the
 * trust manager looked up once and cached in a static field. Every other method forwards to
 * whichever connection field the flag selects.
 */
package com.hello.tutor_ko.net.http;

import com.hello.tutor_ko.net.exception.FailToWriteHttpRequestBodyException;
import com.hello.tutor_ko.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * @brief 구성된 httpRequest 를 연결하기 위하여 net.http 패키지 하위에 구축된 Connection 클래스입니다.
 */
public class HttpURLConnectionWrapper {

    /**
     * Set only by openConnection when isSSL is false; stays null otherwise.
     */
    HttpURLConnection httpConnection;
    /**
     * Set only by openConnection when isSSL is true; stays null otherwise.
     */
    HttpsURLConnection httpsConnection;
    /**
     * Fixed at construction and read by every forwarding method to pick the connection field, so
     * it must match the URL scheme passed to openConnection.
     */
    private boolean isSSL = false;
    /**
     * Captured during class initialisation, before openConnection replaces the JVM default, so
     * PlatformHostNameVerifier delegates to the original verifier and not to itself.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Cached platform trust manager, written only inside the synchronized platformTrustManager, so
     * concurrent TLS handshakes share one lookup.
     */
    private static X509TrustManager sPlatformTrustManager;

    /** The system key store's trust manager, looked up once. */
    private static synchronized X509TrustManager platformTrustManager() throws CertificateException {
        // A failed lookup leaves the field null, so the next call tries again instead of caching
        // the failure.
        if (sPlatformTrustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust store.
                factory.init((KeyStore) null);
                // The first X509TrustManager the factory returns is kept and any later ones are
                // ignored.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        sPlatformTrustManager = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                // Wrapped as CertificateException so the failure reaches handshake callers as a
                // certificate error.
                throw new CertificateException(e);
            }
            if (sPlatformTrustManager == null) {
                throw new CertificateException("No X509TrustManager available");
            }
        }
        return sPlatformTrustManager;
    }

    /**
     * Opens nothing; openConnection must be called before any other method, because until then
     * both connection fields are null.
     */
    public HttpURLConnectionWrapper(boolean isSSL) {
        this.isSSL = isSSL;
    }

    /**
     * @param url transferring url string. it will provide url with host.
     * @param request request object with body, header.
     * @brief 시스템 기본 key store 로 인증서를 검증하는 trust manager 를 설정합니다.
     */
    public HttpURLConnectionWrapper openConnection(URL url, HttpRequest request) throws IOException {
        //SSL 사용시 설정 필요함
        if(isSSL) {
            // This replaces the JVM-wide default, so it also applies to HttpsURLConnections opened
            // anywhere else afterwards.
            HttpsURLConnection.setDefaultHostnameVerifier(new PlatformHostNameVerifier());
            SSLContext context = null;
            try {
                context = SSLContext.getInstance("TLS");
                try {
                    // Null key managers mean no client certificate is offered; server chains are
                    // checked by PlatformX509TrustManager.
                    context.init(null, new X509TrustManager[]{new PlatformX509TrustManager()}, new SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }

                // Set before url.openConnection because a new HttpsURLConnection takes the default
                // socket factory in force when it is created.
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
                // The cast requires an https URL; an http URL here throws ClassCastException.
                httpsConnection = (HttpsURLConnection) url.openConnection();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else{
            httpConnection = (HttpURLConnection) url.openConnection();
        }
        // Headers and then attributes are applied through this wrapper, so the connection field
        // must already be assigned.
        request.setHeader(this);
        request.setHttpAttributes(this);
        // Set after the two request calls, so this 10 000 ms value replaces any connect timeout
        // they set.
        setConnectTimeout(10000); // 10 s.
        return this;
    }

    /**
     * Delegates each check to the cached platform trust manager, so chains are judged by the
     * system trust store.
     */
    public class PlatformX509TrustManager implements X509TrustManager {
        @Override public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkClientTrusted(chain, authType);
        }

        @Override public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkServerTrusted(chain, authType);
        }

        @Override  public X509Certificate[] getAcceptedIssuers() {
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                // The interface method cannot throw CertificateException, so a failed lookup
                // becomes an empty issuer list.
                return new X509Certificate[0];
            }
        }
    }

    public class PlatformHostNameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            LogUtil.i("PlatformHostNameVerifier", "Verifying host name for " + hostname);
            // Logs each host, then returns the verdict of the verifier captured before this class
            // replaced the default.
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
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

    /**
     * Forwards to the active connection; as with the other accessors, it throws
     * NullPointerException if openConnection has not run.
     */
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
        // Hands this wrapper to the body object, which does the writing against this connection.
        requestBody.writeHttpBody(this);
    }
}
