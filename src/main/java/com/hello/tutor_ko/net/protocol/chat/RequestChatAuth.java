/*
 * Registers a parent member for chat with a phone number and name, and returns the memberUID the
 * server assigns. The constructor passes the phone number through InputUtil.getOnlyDigits before
 * placing it in the form body. The parser reads memberUID from the first response element only.
 */
package com.hello.tutor_ko.net.protocol.chat;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestBodyBase;
import com.hello.tutor_ko.net.http.HttpRequestChat;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.utils.InputUtil;
import com.hello.tutor_ko.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestChatAuth extends HttpRequestChat {

    private static final String CHAT_FN_COUNTRY_CODE = "countryCode";
    private static final String CHAT_FN_PHONE_NUMBER = "phoneNumber";
    private static final String CHAT_FN_NAME = "name";

    private static final String CHAT_FN_MEMBER_UID = "memberUID";

    public RequestChatAuth(String phoneNumber, String userName, HttpResponseListener<String> listener) {
        super("/member/tutor/parent/", HttpMethod.POST, listener);

        requestBody = new HttpRequestBodyBase();

        String phoneNum = InputUtil.getOnlyDigits(phoneNumber);
        LogUtil.d("RequestChatAuth", "PhoneNumber : " + phoneNum);

        // The country code is a fixed literal, not taken from the input number.
        requestBody.addData(new HttpRequestBodyBase.FormData(CHAT_FN_COUNTRY_CODE, "82"));
        requestBody.addData(new HttpRequestBodyBase.FormData(CHAT_FN_PHONE_NUMBER, phoneNum));
        requestBody.addData(new HttpRequestBodyBase.FormData(CHAT_FN_NAME, userName));
    }

    @Override
    protected String refactorResponseData(JSONArray jsonArray) {
        String returnMemberUID = null;

        if (null != jsonArray) {
            try {
                // Only index 0 is read; an empty array throws here, the exception is caught, and
                // null is returned.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                // A missing or JSON-null memberUID also leaves the result null, so the caller gets
                // the same value as for a parse failure.
                if (!jsonObject.isNull(CHAT_FN_MEMBER_UID)) {
                    returnMemberUID = jsonObject.getString(CHAT_FN_MEMBER_UID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return returnMemberUID;
    }
}
