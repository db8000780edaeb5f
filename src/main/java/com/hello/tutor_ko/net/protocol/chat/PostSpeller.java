/*
 * Sends text to a spelling service chosen by spellerCode and turns the reply into a list of
 * SpelledContent items, one per response element. The request body is a single content form field.
 */
package com.hello.tutor_ko.net.protocol.chat;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestBodyBase;
import com.hello.tutor_ko.net.http.HttpRequestChat;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.chat.model.SpelledContent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PostSpeller extends HttpRequestChat {

    private static final String CHAT_FN_CONTENT = "content";

    public PostSpeller(String spellerCode, String srcContent, HttpResponseListener listener) {
        super("/speller/" + spellerCode + "/", HttpMethod.POST, listener);

        requestBody = new HttpRequestBodyBase();
        requestBody.addData(new HttpRequestBodyBase.FormData(CHAT_FN_CONTENT, srcContent));
    }

    @Override
    protected ArrayList<SpelledContent> refactorResponseData(JSONArray jsonArray) {
        // Null input gives null; an empty array gives an empty list.
        ArrayList<SpelledContent> spelledContentList = null;

        if (null != jsonArray) {
            spelledContentList = new ArrayList<>();

            SpelledContent spelledContent;

            for (int idx = 0; idx < jsonArray.length(); idx++) {
                try {
                    // An element that is not an object is logged and skipped, so the list can be
                    // shorter than the response. SpelledContent catches its own field errors, so
                    // partly filled items are still added.
                    spelledContent = new SpelledContent(jsonArray.getJSONObject(idx));
                    spelledContentList.add(spelledContent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return spelledContentList;
    }
}
