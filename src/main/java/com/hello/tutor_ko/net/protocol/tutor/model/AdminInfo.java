/*
 * Reads only org_id from the admin login JSON and keeps it under the saveKey "teacher_data". A
 * missing or null key leaves orgID at 0.
 */
package com.hello.tutor_ko.net.protocol.tutor.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 관리자(선생님) 로그인 정보 (GetLoginAdmin 응답의 첫 요소).
 */
public class AdminInfo extends BaseLocalModel {

    public static final String ADMIN_FN_ORG_ID = "org_id";

    private int orgID;

    public AdminInfo(JSONObject param) {
        // saveKey is set before parsing, so it is set even when param is null.
        saveKey = "teacher_data";

        if(param != null) {
            try {
                if(!param.isNull(ADMIN_FN_ORG_ID)) this.orgID = param.getInt(ADMIN_FN_ORG_ID);
            } catch (JSONException e) {
                // A non-numeric org_id ends up here, and orgID stays 0.
                e.printStackTrace();
            }
        }
    }

    public int getOrgID() { return orgID; }
}
