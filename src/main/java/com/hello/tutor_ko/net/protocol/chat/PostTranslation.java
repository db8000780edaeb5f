/*
 * Posts text for translation from srcLang to targetLang and returns the translated string. Both
 * languages go in the path and the text goes in a content form field.
 */
package com.hello.tutor_ko.net.protocol.chat;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestBodyBase;
import com.hello.tutor_ko.net.http.HttpRequestChat;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostTranslation extends HttpRequestChat {

    private static final String CHAT_FN_CONTENT = "content";

    public PostTranslation(String srcLang, String targetLang, String srcContent, HttpResponseListener listener) {
        super("/translator/" + srcLang + "/" + targetLang + "/", HttpMethod.POST, listener);

        requestBody = new HttpRequestBodyBase();
        requestBody.addData(new HttpRequestBodyBase.FormData(CHAT_FN_CONTENT, srcContent));
    }

    @Override
    protected String refactorResponseData(JSONArray jsonArray) {
        if (null != jsonArray) {
            JSONObject jsonObject;

            // Scans in order and returns the content of the first element that has a non-null one;
            // for example, [{}, {"content":"A"}, {"content":"B"}] yields "A".
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                try {
                    jsonObject = jsonArray.getJSONObject(idx);
                    if (null != jsonObject && !jsonObject.isNull(CHAT_FN_CONTENT)) {
                        return jsonObject.getString(CHAT_FN_CONTENT);
                    }
                } catch (JSONException e) {
                    // A malformed element is skipped and the scan continues.
                    e.printStackTrace();
                }
            }
        }

        // Reached for a null array, an empty one, or when no element carries content.
        return null;
    }
}
