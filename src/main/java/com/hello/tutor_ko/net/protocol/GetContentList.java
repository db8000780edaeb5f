/*
 * Requests the content groups of one part with a GET, converts each non-empty JSON object in the
 * response into a ContentGroup tagged with the part UID, saves each group with addContentGroup,
 * and returns the parsed groups.
 */
package com.hello.tutor_ko.net.protocol;

import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.ContentGroup;
import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @file GetContentList.java
 * @brief 책에 포함된 콘텐츠 그룹들의 리스트를 서버로부터 받아 왔을때 사용하는 클래스입니다.
 */
public class GetContentList extends HttpRequestTutor {

    /**
     * Kept from the constructor because makeContentGroup needs it to tag each parsed group.
     */
    private String partUID;

    public GetContentList(String partUID, HttpResponseListener<ArrayList> responseListener) {
        super("/api/device/class/book/contents/" + partUID + "/",
                HttpMethod.GET,
                responseListener);
        this.partUID = partUID;
    }

    @Override
    protected ArrayList refactorResponseData(JSONArray jArrResponse) {

        if (jArrResponse == null) {
            return null;
        }

        ArrayList<ContentGroup> contentGroups = null;
        ContentGroup contentGroup = null;
        DatabaseController pc;

        pc = new DatabaseController();
        for (int i = 0; i < jArrResponse.length(); i++) {
            try {
                JSONObject jObjContent = jArrResponse.getJSONObject(i);
                if (jObjContent != null && jObjContent.length() > 0) {
                    // Created at the first non-empty object even if makeContentGroup then returns
                    // null, so the result can be an empty list; it is null only when no non-empty
                    // object was seen.
                    if (contentGroups == null) {
                        contentGroups = new ArrayList<ContentGroup>();
                    }
                    contentGroup = DatabaseController.makeContentGroup(jObjContent, partUID);
                    if (contentGroup != null) {
                        contentGroups.add(contentGroup);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (contentGroups != null && contentGroups.size() > 0) {
            for (ContentGroup group : contentGroups) {
                // Groups are saved one call at a time; the returned list is the parsed one, not
                // anything the database returns.
                pc.addContentGroup(group);
            }
        }
        return contentGroups;
    }
}
