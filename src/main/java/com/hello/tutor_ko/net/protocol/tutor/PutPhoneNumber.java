/*
 * Sends a PUT to the student endpoint that rewrites the whole student record. It copies every
 * field from the cached user info and replaces only the parent phone number. The new number is
 * kept in a field so the response handler can use it once the server answers SUCCESS. At that
 * point the handler writes the number into the cached user info, persists it and hands it back to
 * the application; any other answer leaves local data untouched.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestBodyJson;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PutPhoneNumber extends HttpRequestTutor {
    private String phoneNumber;
    public PutPhoneNumber(String tel, HttpResponseListener<Boolean> listener) {
        super("/api/manager/student/", HttpMethod.PUT, listener);
        requestBody = new HttpRequestBodyJson();
        // The application must already hold user info here; the other fields are resent unchanged
        // so the server record keeps them.
        UserInfo userInfo = TutorApp.getApplication().getUserInfo();

        requestBody.addData(new HttpRequestBodyJson.FormData("student_id", Integer.valueOf(userInfo.getUserID())));
        requestBody.addData(new HttpRequestBodyJson.FormData("type_id", Integer.valueOf(userInfo.getTypeID())));
        requestBody.addData(new HttpRequestBodyJson.FormData("area", userInfo.getArea()));
        requestBody.addData(new HttpRequestBodyJson.FormData("org_id", Integer.valueOf(userInfo.getOrgID())));
        requestBody.addData(new HttpRequestBodyJson.FormData("class_id", Integer.valueOf(userInfo.getClassID())));
        requestBody.addData(new HttpRequestBodyJson.FormData("student_nm", userInfo.getUserName()));
        requestBody.addData(new HttpRequestBodyJson.FormData("grade_id", Integer.valueOf(userInfo.getGradeID())));
        requestBody.addData(new HttpRequestBodyJson.FormData("birth_dt", userInfo.getBirthDate()));
        requestBody.addData(new HttpRequestBodyJson.FormData("mng_nm", userInfo.getManagerName()));
        String display_nm = userInfo.makeDisplayName();
        requestBody.addData(new HttpRequestBodyJson.FormData("display_nm", display_nm));
        
        requestBody.addData(new HttpRequestBodyJson.FormData("parent_tel", tel));

        // Kept for the response handler, which runs after the request and has no other access to
        // the number that was sent.
        this.phoneNumber = tel;
    }

    @Override
    protected Boolean refactorResponseData(JSONArray jsonData) {
        if(jsonData != null) {
            try {
                // Only the first array element is read; an empty array or a missing DATA key
                // throws JSONException, which is caught and ends in false.
                JSONObject jsonObj = jsonData.getJSONObject(0);
                String resultCode = jsonObj.getString("DATA");
                if(resultCode != null && resultCode.length() > 0) {
                    if(resultCode.equalsIgnoreCase("SUCCESS")) {
                        UserInfo userInfo = TutorApp.getApplication().getUserInfo();
                        // The order matters: the number is set first, then the object is saved to
                        // preferences, then it is republished to the application so later readers
                        // see the new number.
                        userInfo.setParentTel(phoneNumber);
                        userInfo.save();
                        TutorApp.getApplication().setUserInfo(userInfo);

                        return true;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
