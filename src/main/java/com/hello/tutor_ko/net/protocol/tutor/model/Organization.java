/*
 * Builds an organization from server JSON, reading each key only when present and non-null, and
 * stores it under "org_data". Saving also sets the saved_org preference. Unset ints stay 0 and
 * unset strings stay null.
 */
package com.hello.tutor_ko.net.protocol.tutor.model;

import com.hello.tutor_ko.utils.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 교육기관 정보 (GetOrgAuthCode, GetOrgInfo 응답). 키는 로컬 org 테이블의 컬럼 이름과 같다.
 */
public class Organization extends BaseLocalModel {

    public static final String ORG_FN_ID = "org_id";
    public static final String ORG_FN_NAME = "org_nm";
    public static final String ORG_FN_AUTH_CODE = "auth_code";
    public static final String ORG_FN_TYPE_ID = "type_id";
    public static final String ORG_FN_TYPE_NAME = "type_nm";

    private int orgID;
    private String orgName;
    private String authCode;
    private int typeID;
    private String typeName;

    public Organization(JSONObject param) {
        // saveKey is assigned before the null check, so even an empty Organization saves under the
        // same key.
        saveKey = "org_data";

        if(param != null) {
            makeOrgFromJSONObject(param);
        }
    }

    public int getOrgID() { return orgID; }

    public String getOrgName() { return orgName; }

    public String getAuthCode() { return authCode; }

    public int getTypeID() { return typeID; }

    public String getTypeName() { return typeName; }

    /**
     * 저장과 함께 기관 등록 완료 표시(saved_org)를 남긴다. Splash 와 LoginProcess 가 이 값을 읽는다.
     */
    @Override
    public String save() {
        String json = super.save();
        // The flag is written only after super.save() returns. If the save throws, saved_org is
        // not set, and the JSON from the parent is returned unchanged.
        new Preferences().set("saved_org", true);
        return json;
    }

    private void makeOrgFromJSONObject(JSONObject param) {
        try {
            // A JSONException on one key, such as a non-numeric org_id, skips every key after it.
            // Fields parsed before it keep their values.
            if(!param.isNull(ORG_FN_ID)) this.orgID = param.getInt(ORG_FN_ID);
            if(!param.isNull(ORG_FN_NAME)) this.orgName = param.getString(ORG_FN_NAME);
            if(!param.isNull(ORG_FN_AUTH_CODE)) this.authCode = param.getString(ORG_FN_AUTH_CODE);
            if(!param.isNull(ORG_FN_TYPE_ID)) this.typeID = param.getInt(ORG_FN_TYPE_ID);
            if(!param.isNull(ORG_FN_TYPE_NAME)) this.typeName = param.getString(ORG_FN_TYPE_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
