/*
 * Requests all chapters of a book for a class and user with a GET. Each non-empty JSON object in
 * the response becomes a Chapter that is saved with addChapters, and the list returned by the last
 * addChapters call goes back to the caller.
 */
package com.hello.tutor_ko.net.protocol;

import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.Chapter;
import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestContents;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @file GetChapterListForClass.java
 * @brief 해당 수업의 전체 챕터 리스트를 서버로부터 받아 왔을때 사용하는 클래스입니다.
 */

public class GetChapterListForClass extends HttpRequestContents {

    public GetChapterListForClass(int classID, int userID, String bookUID, HttpResponseListener<ArrayList<Chapter>> responseListener) {
        // Path order here is classID, userID, then bookUID, unlike the device chapter requests,
        // which put the book first.
        super("/api/auth/book/" + String.valueOf(classID) + "/" + String.valueOf(userID) + "/" + bookUID + "/",
                HttpMethod.GET,
                responseListener);
    }

    @Override
    protected Object refactorResponseData(JSONArray jArrResponse) {
        if (jArrResponse == null) {
            return null;
        }

        ArrayList<Chapter> chapters = new ArrayList<Chapter>();
        ArrayList<Chapter> updatedChapters = null;
        DatabaseController pc;
        Chapter chapter;
        JSONObject jObjItem;

        pc = new DatabaseController();

        for (int i = 0; i < jArrResponse.length(); i++) {

            try {
                // An element that is not a JSON object is logged and skipped with continue.
                jObjItem = jArrResponse.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            if (jObjItem != null && jObjItem.length() > 0) {
                chapter = DatabaseController.makeChapter(jObjItem, false);
                chapters.add(chapter);
            }
            // Runs on every iteration with the whole list built so far, so with three valid items
            // addChapters is called three times with lists of 1, 2 and 3 chapters.
            if (chapters.size() > 0) {
                updatedChapters = pc.addChapters(chapters);
            }
        }
        // Null when the response is empty or no element produced a chapter.
        return updatedChapters;
    }

}
