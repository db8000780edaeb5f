/*
 * Holds an access token and its refresh token parsed from a JSON response, decides whether the
 * token is still usable, and builds a signed Authorization header value from it.
 * makeTokenFromJSONObject fills the fields, isValid checks them, and getAuthorization reads value
 * to build the header string. To make the signature, getAuthorization encrypts the credential part
 * through getEncodeValue, with a key made from fixed constants and the current time. The nested
 * TokenParameter builds the form bodies for the two token grant requests. Its refresh body reads
 * the refresh token from the token held by TutorApp, not from any TokenTutor instance. The JSON
 * constructor sets saveKey, which is kept by BaseLocalModel, before it parses.
 */
package com.hello.tutor_ko.net.protocol.tutor.model;

import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.net.http.HttpRequestBody;
import com.hello.tutor_ko.net.http.HttpRequestBodyBase;
import com.hello.tutor_ko.utils.AES256Cipher;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TokenTutor.java
 * 토큰 데이터 객체
 */

public class TokenTutor extends BaseLocalModel
{
    /**
     * Token kinds recognized in the tokenType JSON field; each constant carries its wire text,
     * which toString returns.
     */
    public enum TokenType
    {
        BEARER("bearer"),
        UNKNOWN("unknown");

        private final String value;

        TokenType(String value)
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            return value;
        }

        /**
         * Looks up a constant by wire text ignoring case, so "Bearer" and "BEARER" both give
         * BEARER. A null or unmatched string falls through to UNKNOWN rather than throwing,
         * because equalsIgnoreCase returns false for null.
         */
        public static TokenType getEnum(String value)
        {
            TokenType[] allValues = TokenType.values();

            for (TokenType teamType : allValues)
            {
                if(teamType.toString().equalsIgnoreCase(value))
                {
                    return teamType;
                }
            }

            return UNKNOWN;
        }

        /**
         * Overloads rather than overrides Object.equals, comparing the two wire texts ignoring
         * case; a null argument throws NullPointerException from value.toString().
         */
        public boolean equals(TokenType value)
        {
            boolean isEquals = false;

            if(this.value.equalsIgnoreCase(value.toString()))
            {
                isEquals = true;
            }

            return isEquals;
        }

        /**
         * Performs exactly the same case-insensitive wire-text comparison as equals(TokenType).
         */
        public boolean contains(TokenType value)
        {
            boolean isEquals = false;

            if(this.value.equalsIgnoreCase(value.toString()))
            {
                isEquals = true;
            }

            return isEquals;
        }
    }

    /**
     * JSON keys read by makeTokenFromJSONObject; the refreshToken entry holds nested JSON text
     * that is parsed again for its own value and expiration keys.
     */
    public static final String TOKEN_FN_VALUE = "value";
    public static final String TOKEN_FN_EXPIRATION = "expiration";
    public static final String TOKEN_FN_TOKEN_TYPE = "tokenType";
    public static final String TOKEN_FN_REFRESH_TOKEN = "refreshToken";
    public static final String TOKEN_FN_SCOPE = "scope";
    public static final String TOKEN_FN_ADDITIONAL_INFORMATION = "additionalInformation";
    public static final String TOKEN_FN_EXPIRES_IN = "expiresIn";
    public static final String TOKEN_FN_EXPIRED = "expired";

    /**
     * Access token text; isValid requires it to be non-null and non-empty, and getAuthorization
     * sends an empty string in its place when it is null.
     */
    private String value;
    /**
     * Copied as-is from the JSON; no method here compares it with the current time.
     */
    private long expiration;
    private TokenType tokenType;
    /**
     * Value and expiration of the refresh token, filled from the nested refreshToken JSON rather
     * than from top-level keys.
     */
    private String valueRefresh;
    private long expirationRefresh;
    private String scope;
    private String additionalInformation;
    private int expiresIn;
    /**
     * Server-reported expiry flag; the only time-related input that isValid uses.
     */
    private boolean expired;

    /**
     * Leaves saveKey unset, unlike the JSON constructor, so the fields must be filled through the
     * setters.
     */
    public TokenTutor()
    {

    }

    public TokenTutor(JSONObject jsonObject)
    {
        // Set before parsing so the key is in place even when jsonObject is null and every field
        // keeps its default.
        saveKey = "token_tutor";

        if(jsonObject != null)
        {
            makeTokenFromJSONObject(jsonObject);
        }
    }

    /**
     * @function  isValid
     * @return boolean - 토큰 실효성 여부 값
     */
    public boolean isValid()
    {
        // Worked: value "abc" with expired false gives true; value "" or null gives false whatever
        // expired holds. Neither expiration nor expiresIn is consulted.
        boolean isValid = false;

        if((value != null) && (value.length() != 0))
        {
            if(!expired)
            {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * @function  getValue
     * @return String - 토큰 String 값
     */
    public String getValue()
    {
        return value;
    }

    /**
     * @function  setValue
     * @param value 토큰 String 값
     * @return void
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * @function  getExpiration
     * @return long - 만료시간
     */
    public long getExpiration()
    {
        return expiration;
    }

    /**
     * @function  setExpiration
     * @param expiration 만료시간
     * @return void
     */
    public void setExpiration(long expiration)
    {
        this.expiration = expiration;
    }

    /**
     * @function  getTokenType
     * @return TokenType - 토큰 타입
     */
    public TokenType getTokenType()
    {
        return tokenType;
    }

    /**
     * @function  setTokenType
     * @param tokenType 토큰 타입
     * @return void
     */
    public void setTokenType(TokenType tokenType)
    {
        this.tokenType = tokenType;
    }

    /**
     * @function  getValueRefresh
     * @return String - 리프레시 토큰 String 값
     */
    public String getValueRefresh()
    {
        return valueRefresh;
    }

    /**
     * @function  setValueRefresh
     * @param valueRefresh 리프레시 토큰 String 값
     * @return void
     */
    public void setValueRefresh(String valueRefresh)
    {
        this.valueRefresh = valueRefresh;
    }

    /**
     * @function  getExpirationRefresh
     * @return long - 리프레시 만료시간
     */
    public long getExpirationRefresh()
    {
        return expirationRefresh;
    }

    /**
     * @function  setExpirationRefresh
     * @param expirationRefresh 리프레시 만료시간
     * @return void
     */
    public void setExpirationRefresh(long expirationRefresh)
    {
        this.expirationRefresh = expirationRefresh;
    }

    /**
     * @function  getScope
     * @return String - scope 값
     */
    public String getScope()
    {
        return scope;
    }

    /**
     * @function  setScope
     * @param scope 범위
     * @return void
     */
    public void setScope(String scope)
    {
        this.scope = scope;
    }

    /**
     * @function  getAdditionalInformation
     * @return String - 추가 정보
     */
    public String getAdditionalInformation()
    {
        return additionalInformation;
    }

    /**
     * @function  setAdditionalInformation
     * @param additionalInformation 추가 정보
     * @return void
     */
    public void setAdditionalInformation(String additionalInformation)
    {
        this.additionalInformation = additionalInformation;
    }

    /**
     * @function  getExpiresIn
     * @return int - 재 만료되는 길이
     */
    public int getExpiresIn()
    {
        return expiresIn;
    }

    /**
     * @function  setExpiresIn
     * @param expiresIn 재 만료되는 길이
     * @return void
     */
    public void setExpiresIn(int expiresIn)
    {
        this.expiresIn = expiresIn;
    }

    /**
     * @function  isExpired
     * @return boolean - 만료 되었는지 여부 값
     */
    public boolean isExpired()
    {
        return expired;
    }

    /**
     * @function  setExpired
     * @param expired 만료 여부
     * @return void
     */
    public void setExpired(boolean expired)
    {
        this.expired = expired;
    }

    /**
     * @function  makeTokenFromJSONObject
     * @param jsonObject Object
     * @return void - json Object value read
     */
    public void makeTokenFromJSONObject(JSONObject jsonObject)
    {
        // Each key is guarded with isNull, which is true both for a missing key and for a JSON
        // null. Absent fields therefore keep whatever value the object already had, so calling
        // this twice merges rather than resets.
        try
        {
            if(!jsonObject.isNull(TOKEN_FN_VALUE))
            {
                value = jsonObject.getString(TOKEN_FN_VALUE);
            }

            if(!jsonObject.isNull(TOKEN_FN_EXPIRATION))
            {
                expiration = jsonObject.getLong(TOKEN_FN_EXPIRATION);
            }

            if(!jsonObject.isNull(TOKEN_FN_TOKEN_TYPE))
            {
                // Unrecognized type text becomes UNKNOWN instead of failing the parse.
                tokenType = TokenType.getEnum(jsonObject.getString(TOKEN_FN_TOKEN_TYPE));
            }

            if(!jsonObject.isNull(TOKEN_FN_SCOPE))
            {
                scope = jsonObject.getString(TOKEN_FN_SCOPE);
            }

            if(!jsonObject.isNull(TOKEN_FN_ADDITIONAL_INFORMATION))
            {
                additionalInformation = jsonObject.getString(TOKEN_FN_ADDITIONAL_INFORMATION);
            }

            if(!jsonObject.isNull(TOKEN_FN_EXPIRES_IN))
            {
                expiresIn = jsonObject.getInt(TOKEN_FN_EXPIRES_IN);
            }

            if(!jsonObject.isNull(TOKEN_FN_EXPIRED))
            {
                expired = jsonObject.getBoolean(TOKEN_FN_EXPIRED);
            }

            //refresh
            if(!jsonObject.isNull(TOKEN_FN_REFRESH_TOKEN))
            {
                // The refresh token arrives as a string that itself contains JSON. For example,
                // {"value":"r1","expiration":5} gives valueRefresh "r1" and expirationRefresh 5.
                // Text that is not a JSON object makes the JSONObject constructor throw
                // JSONException, which is caught below.
                String refresh = jsonObject.getString(TOKEN_FN_REFRESH_TOKEN);

                if(refresh != null)
                {
                    // Reassigns only the local parameter; the caller's object is untouched, and no
                    // top-level key is read after this point.
                    jsonObject = new JSONObject(refresh);

                    if(!jsonObject.isNull(TOKEN_FN_VALUE))
                    {
                        valueRefresh = jsonObject.getString(TOKEN_FN_VALUE);
                    }

                    if(!jsonObject.isNull(TOKEN_FN_EXPIRATION))
                    {
                        expirationRefresh = jsonObject.getLong(TOKEN_FN_EXPIRATION);
                    }
                }
            }

        }
        catch(JSONException e)
        {
            // A type mismatch stops parsing at that key: fields assigned earlier keep their new
            // values, later ones are left unchanged, and the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * Key names of the parts of the header built by getAuthorization; Signing is the scheme word
     * that starts the returned value.
     */
    public static final String TUTOR_HEADER_CLIENT_ID = "client_id";
    public static final String TUTOR_HEADER_SERVICE_ID = "service_id";
    public static final String TUTOR_HEADER_TOKEN_VALUE = "token_value";
    public static final String TUTOR_HEADER_TIMESTAMP = "timestamp";
    public static final String TUTOR_HEADER_NONCE = "nonce";
    public static final String TUTOR_HEADER_SIGNATURE = "signature";
    public static final String TUTOR_HEADER_SIGNING = "Signing";

    /**
     * Fixed values placed in the header; the service id and nonce values also form the start of
     * the encryption key.
     */
    public static final String TUTOR_HEADER_CLIENT_ID_VALUE = "hellotutorapp";
    public static final String TUTOR_HEADER_SERVICE_ID_VALUE= "hellotutor";
    public static final String TUTOR_HEADER_NONCE_VALUE = "123456789";

    /**
     * Builds the header in two stages. First the credential text
     * client_id=<client>,service_id=<service>,token_value=<token> is formed, with an empty token
     * when value is null. That text is encrypted with a key made of the service id value, the
     * nonce value and the current millisecond timestamp. The result is Signing
     * nonce=<nonce>,timestamp=<ms>,signature=<encrypted>. Each call reads the clock again, so two
     * calls give different signatures.
     */
    public String getAuthorization()
    {
        String result = (value != null) ? value : "";
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String strAuthorization = new String();

        strAuthorization += TUTOR_HEADER_CLIENT_ID + "=" + TUTOR_HEADER_CLIENT_ID_VALUE + ",";
        strAuthorization += TUTOR_HEADER_SERVICE_ID + "=" + TUTOR_HEADER_SERVICE_ID_VALUE + ",";
        strAuthorization += TUTOR_HEADER_TOKEN_VALUE + "=" + result;

        // The timestamp is captured once and reused here and in the header, so the key and the
        // sent timestamp always come from the same clock reading.
        String key = TUTOR_HEADER_SERVICE_ID_VALUE + TUTOR_HEADER_NONCE_VALUE + timeStamp;
        String signature = getEncodeValue(key, strAuthorization);

        // Reuses the variable: the credential text has already been consumed by getEncodeValue and
        // is not part of the returned value.
        strAuthorization = TUTOR_HEADER_SIGNING;

        strAuthorization += " " + TUTOR_HEADER_NONCE + "=" + TUTOR_HEADER_NONCE_VALUE + ",";
        strAuthorization += TUTOR_HEADER_TIMESTAMP + "=" + timeStamp + ",";
        // When getEncodeValue has returned null, string concatenation writes the text null after
        // signature=.
        strAuthorization += TUTOR_HEADER_SIGNATURE + "=" + signature;

        return strAuthorization;
    }

    /**
     * Encrypts value with key through AES256Cipher.AES_Encode. Every checked exception that call
     * declares is caught and its stack trace printed, and the method then returns null instead of
     * throwing.
     */
    private String getEncodeValue(String key, String value)
    {
        String result = null;

        try
        {
            result = AES256Cipher.AES_Encode(value, key);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace();
        }

        return  result;
    }

    /**
     * Builds the form bodies for password and refresh grant requests. The grant type is fixed by
     * the constructor, and the credential fields keep the defaults below unless a setter replaces
     * them.
     */
    public static class TokenParameter
    {
        /**
         * Form field names sent in the token request bodies.
         */
        public static final String TOKEN_BODY_GRANT_TYPE = "grant_type";
        public static final String TOKEN_BODY_CLIENT_ID = "client_id";
        public static final String TOKEN_BODY_CLIENT_SECRET = "client_secret";
        public static final String TOKEN_BODY_USER_NAME = "userName";
        public static final String TOKEN_BODY_PASSWORD = "password";
        public static final String TOKEN_BODY_REFRESH_TOKEN = "refresh_token";

        /**
         * Grant kinds with their wire text; the constructor stores toString of the chosen constant
         * as the grant_type value.
         */
        public enum GrantType
        {
            PASSWORD("password"),
            REFRESH("refresh_token"),
            UNKNOWN("unknown");

            private final String value;

            GrantType(String value)
            {
                this.value = value;
            }

            @Override
            public String toString()
            {
                return value;
            }

            /**
             * Case-insensitive lookup as in TokenType.getEnum; null or unmatched text gives
             * UNKNOWN.
             */
            public static GrantType getEnum(String value)
            {
                GrantType[] allValues = GrantType.values();

                for (GrantType teamType : allValues)
                {
                    if(teamType.toString().equalsIgnoreCase(value))
                    {
                        return teamType;
                    }
                }

                return UNKNOWN;
            }

            /**
             * Compares this grant's wire text with a TokenType's wire text, ignoring case.
             */
            public boolean equals(TokenType value)
            {
                boolean isEquals = false;

                if(this.value.equalsIgnoreCase(value.toString()))
                {
                    isEquals = true;
                }

                return isEquals;
            }

            public boolean contains(TokenType value)
            {
                boolean isEquals = false;

                if(this.value.equalsIgnoreCase(value.toString()))
                {
                    isEquals = true;
                }

                return isEquals;
            }
        }

        // 정적 파라미터 값.
        private String grantType;
        /**
         * Defaults used unless replaced through the setters before a body is built.
         */
        private String clientID = "YOUR_CLIENT_ID";
        private String clientSecret = "YOUR_CLIENT_SECRET";
        private String userName = "hellotutorapp";
        private String password = "YOUR_PASSWORD";

        /**
         * A null grantType throws NullPointerException on toString.
         */
        public TokenParameter(GrantType grantType)
        {
            this.grantType = grantType.toString();
        }

        public String getGrantType()
        {
            return grantType;
        }

        public void setGrantType(String grantType)
        {
            this.grantType = grantType;
        }

        public String getClientID()
        {
            return clientID;
        }

        public void setClientID(String clientID)
        {
            this.clientID = clientID;
        }

        public String getClientSecret()
        {
            return clientSecret;
        }

        public void setClientSecret(String clientSecret)
        {
            this.clientSecret = clientSecret;
        }

        public String getUserName()
        {
            return userName;
        }

        public void setUserName(String userName)
        {
            this.userName = userName;
        }

        public String getPassword()
        {
            return password;
        }

        public void setPassword(String password)
        {
            this.password = password;
        }

        /**
         * Adds five fields in a fixed order: grant_type, client_id, client_secret, userName,
         * password. The values are read at call time, so any setter must run before this.
         */
        public HttpRequestBody getRequestPasswordBody()
        {
            HttpRequestBody requestBody = new HttpRequestBodyBase();

            requestBody.addData(new HttpRequestBodyBase.FormData(TOKEN_BODY_GRANT_TYPE, grantType));
            requestBody.addData(new HttpRequestBodyBase.FormData(TOKEN_BODY_CLIENT_ID, clientID));
            requestBody.addData(new HttpRequestBodyBase.FormData(TOKEN_BODY_CLIENT_SECRET, clientSecret));
            requestBody.addData(new HttpRequestBodyBase.FormData(TOKEN_BODY_USER_NAME, userName));
            requestBody.addData(new HttpRequestBodyBase.FormData(TOKEN_BODY_PASSWORD, password));

            return requestBody;
        }

        /**
         * Returns null when the application holds no token, so callers must check the result
         * before sending it.
         */
        public HttpRequestBody getRequestRefreshBody()
        {
            HttpRequestBody requestBody = null;

            TokenTutor tokenTutor = TutorApp.getApplication().getTokenTutor();
            if (tokenTutor != null)
            {
                requestBody = new HttpRequestBodyBase();

                requestBody.addData(new HttpRequestBodyBase.FormData(TOKEN_BODY_GRANT_TYPE, grantType));
                requestBody.addData(new HttpRequestBodyBase.FormData(TOKEN_BODY_CLIENT_ID, clientID));
                requestBody.addData(new HttpRequestBodyBase.FormData(TOKEN_BODY_CLIENT_SECRET, clientSecret));
                // The refresh token comes from the application's current token, not from this
                // parameter object; it stays null if that token had no refreshToken entry.
                requestBody.addData(new HttpRequestBodyBase.FormData(TOKEN_BODY_REFRESH_TOKEN, tokenTutor.getValueRefresh()));
            }

            return requestBody;
        }
    }
}
