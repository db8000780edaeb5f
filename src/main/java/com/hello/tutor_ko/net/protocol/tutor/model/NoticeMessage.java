/*
 * Parses one notice entry. Each field is read only when its key is present and non-null, so
 * missing keys leave type at 0 and title and desc at null.
 */
package com.hello.tutor_ko.net.protocol.tutor.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공지사항 (GetNoticeMessage 의 APP_MESSAGE_LIST 요소). 키는 같은 응답의 app_version_* 와 같은 꼴이다.
 * type 1 인 공지는 다음 공지로 이어지지 않는다.
 */
public class NoticeMessage {

    public static final String MESSAGE_TYPE = "app_message_type";
    public static final String MESSAGE_TITLE = "app_message_title";
    public static final String MESSAGE_DESC = "app_message_desc";

    private int type;
    private String title;
    private String desc;

    public NoticeMessage(JSONObject jsonObject) {
        if(jsonObject != null) {
            try {
                // The fields are read in order inside one try block. If type is not numeric, the
                // JSONException skips title and desc, and they stay null.
                if(!jsonObject.isNull(MESSAGE_TYPE)) type = jsonObject.getInt(MESSAGE_TYPE);
                if(!jsonObject.isNull(MESSAGE_TITLE)) title = jsonObject.getString(MESSAGE_TITLE);
                if(!jsonObject.isNull(MESSAGE_DESC)) desc = jsonObject.getString(MESSAGE_DESC);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getType() { return type; }

    public String getTitle() { return title; }

    public String getDesc() { return desc; }
}
