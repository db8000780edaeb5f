/*
 * Changes the current student's display name by PUTting the whole student record, with display_nm
 * rebuilt from the new name. The shared UserInfo on the application keeps its old name until the
 * reply confirms success; then the new name is set, saved and stored back on the application. The
 * name to apply travels from the constructor to the response step in displayName.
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

public class PutDisplayName extends HttpRequestTutor {

    /**
     * Stays null when there was no user info at construction, and is applied only once the server
     * accepts the change.
     */
    private String displayName;

    public PutDisplayName(String value, HttpResponseListener<Boolean> listener) {
        super("/api/manager/student/", HttpMethod.PUT, listener);

        requestBody = new HttpRequestBodyJson();

        // Every field of the record is sent, not only the name, so the server receives the current
        // values of the rest; with no user info the body stays empty.
        UserInfo myInfo = TutorApp.getApplication().getUserInfo();
        if(myInfo != null) {
            requestBody.addData(new HttpRequestBodyJson.FormData("student_id", myInfo.getUserID()));
            requestBody.addData(new HttpRequestBodyJson.FormData("type_id", myInfo.getTypeID()));
            requestBody.addData(new HttpRequestBodyJson.FormData("area", myInfo.getArea()));
            requestBody.addData(new HttpRequestBodyJson.FormData("org_id", myInfo.getOrgID()));
            requestBody.addData(new HttpRequestBodyJson.FormData("class_id", myInfo.getClassID()));
            requestBody.addData(new HttpRequestBodyJson.FormData("grade_id", myInfo.getGradeID()));
            requestBody.addData(new HttpRequestBodyJson.FormData("birth_dt", myInfo.getBirthDate()));
            requestBody.addData(new HttpRequestBodyJson.FormData("mng_nm", myInfo.getManagerName()));
            requestBody.addData(new HttpRequestBodyJson.FormData("parent_tel", myInfo.getParentTel()));
            requestBody.addData(new HttpRequestBodyJson.FormData("student_nm", myInfo.getUserName()));

            // display_nm is built with the new name, then the shared UserInfo gets its old name
            // back until the server accepts the new one.
            String oldName = myInfo.getDisplayName();
            myInfo.setDisplayName(value);
            String temp = myInfo.makeDisplayName();
            myInfo.setDisplayName(oldName);
            requestBody.addData(new HttpRequestBodyJson.FormData("display_nm", temp));

            displayName = value;
        }
    }

    @Override
    protected Boolean refactorResponseData(JSONArray jsonArray) {
        if(jsonArray != null) {
            try {
                // A missing DATA key makes getString throw, which is caught and gives false; a
                // null reply also gives false.
                String strData = jsonArray.getJSONObject(0).getString("DATA");

                if (strData != null &&
                        strData.length() > 0 &&
                        strData.equalsIgnoreCase("SUCCESS")) {

                    // On success, the name is applied, saved, and set back on the
                    // application.
                    UserInfo myInfo = TutorApp.getApplication().getUserInfo();
                    // The application's UserInfo is read again at reply time rather than reusing
                    // the one seen in the constructor.
                    myInfo.setDisplayName(displayName);
                    myInfo.save();

                    TutorApp.getApplication().setUserInfo(myInfo);

                    return true;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }
}
