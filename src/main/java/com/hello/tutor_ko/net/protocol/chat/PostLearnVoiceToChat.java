/*
 * Posts a learner's recorded audio as multipart form data to a chat result endpoint for the given
 * UID, along with the user name, book and chapter. The constructor builds the whole body, and the
 * response is not parsed.
 */
package com.hello.tutor_ko.net.protocol.chat;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestBodyFormData;
import com.hello.tutor_ko.net.http.HttpRequestChat;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import org.json.JSONArray;

public class PostLearnVoiceToChat extends HttpRequestChat {

    private static final String CHAT_FN_USER_NAME = "name";
    private static final String CHAT_FN_BOOK = "book";
    private static final String CHAT_FN_CHAPTER = "chapter";
    private static final String CHAT_FN_CONTENT = "content";
    private static final String CHAT_FN_CONTENT_TYPE = "contentType";

    public PostLearnVoiceToChat(String uid, String fileName, String userName, String book, String chapter, HttpResponseListener<String> listener) {
        super("/chat/tutor/result/" + uid + "/", HttpMethod.POST, listener);

        requestBody = new HttpRequestBodyFormData();
        requestBody.addData(new HttpRequestBodyFormData.FormData(CHAT_FN_USER_NAME, userName));
        requestBody.addData(new HttpRequestBodyFormData.FormData(CHAT_FN_BOOK, book));
        requestBody.addData(new HttpRequestBodyFormData.FormData(CHAT_FN_CHAPTER, chapter));

        // Prefix for the single indexed content item. Field names are formed by plain
        // concatenation, so the names sent are "content[0]contentType" and "content[0]content".
        final String name = CHAT_FN_CONTENT + "[0]";
        // Labels the indexed item as audio, pairing it with the file part added next under the
        // same prefix.
        requestBody.addData(new HttpRequestBodyFormData.FormData(name + CHAT_FN_CONTENT_TYPE, "audio"));
        requestBody.addData(new HttpRequestBodyFormData.MultipartFormAudio(name + CHAT_FN_CONTENT, fileName));
    }

    @Override
    protected String refactorResponseData(JSONArray jsonArray) {
        // The parsed result is always null; nothing is read from the response.
        return null;
    }
}
