/*
 * Logs in a student by ID and reads three optional sections of the first response object. DATA
 * supplies the UserInfo, ACHIEVE adds achievement data to that user, and ACHIEVE_LIST updates the
 * locally serialized AchieveInfo and saves it. Only the user reaches the callback; the achievement
 * list is stored as a side effect.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.AchieveInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 현장에서 사용하는 사용자 로그인 정보
 */
public class GetLoginUser extends HttpRequestTutor {

    public GetLoginUser(int userID, HttpResponseListener<UserInfo> callback) {
        super("/api/device/org/class/student/" + String.valueOf(userID) + "/login/", HttpMethod.GET, callback);
    }

    @Override
    protected UserInfo refactorResponseData(JSONArray jsonArray) {

        UserInfo user = null;

        try {
            if(jsonArray != null) {

                JSONObject jsonObject = jsonArray.getJSONObject(0);

                String strValue = null;
                JSONArray jsonArr = null;

                // Each section is read only when its key is present and not JSON null, and only
                // the first element of its array is used.
                if(!jsonObject.isNull("DATA")) {
                    strValue = jsonObject.getString("DATA");
                    if(strValue != null && strValue.length() > 0) {
                        jsonArr = jsonObject.getJSONArray("DATA");
                        if(jsonArr != null && jsonArr.length() > 0) {
                            user = new UserInfo( jsonArr.getJSONObject(0) );
                        }
                    }
                }

                // The cached AchieveInfo is loaded before the sections are parsed, so ACHIEVE_LIST
                // can update it instead of replacing it.
                AchieveInfo achieveInfo = BaseLocalModel.getAchieveFromSerialize();

                if(!jsonObject.isNull("ACHIEVE")) {
                    strValue = jsonObject.getString("ACHIEVE");
                    if(strValue != null && strValue.length() > 0) {
                        jsonArr = jsonObject.getJSONArray("ACHIEVE");
                        if(jsonArr != null && jsonArr.length() > 0) {
                            // Without a DATA user the ACHIEVE section is dropped, because there is
                            // no object to attach it to.
                            if(user != null)
                                user.makeAchieveFromJSONObject(jsonArr.getJSONObject(0));
                        }
                    }
                }

                if(!jsonObject.isNull("ACHIEVE_LIST")) {
                    strValue = jsonObject.getString("ACHIEVE_LIST");
                    if(strValue != null || strValue.length() > 0) {

                        jsonArr = jsonObject.getJSONArray("ACHIEVE_LIST");
                        if(jsonArr != null && jsonArr.length() > 0) {
                            // With no cached AchieveInfo, a new one is built from the list entry;
                            // otherwise the cached one is updated in place. Either way it is
                            // saved.
                            if(achieveInfo == null) {
                                achieveInfo = new AchieveInfo( jsonArr.getJSONObject(0) );
                            }
                            else {
                                achieveInfo.makeAchieveListFromJSONObject(jsonArr.getJSONObject(0));
                            }

                            achieveInfo.save();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // user is assigned before the later sections, so a JSON error in ACHIEVE still returns
            // the parsed user but skips ACHIEVE_LIST and its save.
            e.printStackTrace();
        }

        return user;
    }
}
