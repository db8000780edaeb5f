/*
 * Requests a book's chapters for a class and student with a GET and stores the results locally.
 * Only the first element of the response is read: its CHAPTER_LIST array becomes Chapter objects,
 * which are saved with addChapters, and its BOOK_INFO entry updates the stored book's description.
 * The parsed chapters are returned whether or not the description update runs.
 */
package com.hello.tutor_ko.net.protocol;

import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.Chapter;
import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @file GetChapterList.java
 * @brief 해당 과제에 속한 챕터 리스트를 서버로부터 받아 왔을때 사용하는 클래스입니다.
 */
public class GetChapterList extends HttpRequestTutor {

    public GetChapterList(String bookUID, int classID, int studentID, HttpResponseListener<ArrayList<Chapter>> responseListener) {
        // Path segments are bookUID, classID and studentID in that order, e.g. "b1", 3, 7 gives
        // "/api/device/class/book/b1/3/7/".
        super("/api/device/class/book/" + bookUID + "/" + classID + "/" + studentID + "/",
                HttpMethod.GET,
                responseListener);
    }

    @Override
    protected Object refactorResponseData(JSONArray jArrResponse) {
        // An empty array is treated like null, so element 0 below always exists.
        if (jArrResponse == null || jArrResponse.length() <= 0) {
            return null;
        }

        ArrayList<Chapter> chapters = null;
        try {
            JSONObject jObjChapter = jArrResponse.getJSONObject(0);

            // A missing or null CHAPTER_LIST skips chapter parsing but still lets BOOK_INFO update
            // the description.
            if (!jObjChapter.isNull("CHAPTER_LIST")) {
                JSONArray jArrList = jObjChapter.getJSONArray("CHAPTER_LIST");
                if (jArrList != null && jArrList.length() > 0) {

                    Chapter chapter = null;
                    DatabaseController pc = new DatabaseController();

                    //CHAPTER_LIST 파싱, 여기서 jArrList 는 Chapter 의 JSONArray List 를 나타내며, List 내의 개별 원소는 JSONObject 를 통해 파싱을 한다
                    for (int i = 0; i < jArrList.length(); i++) {
                        JSONObject jObjChtr = null;
                        // A malformed element is logged and skipped; the remaining chapters are
                        // still parsed.
                        try {
                            jObjChtr = jArrList.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jObjChtr != null && jObjChtr.length() > 0) {
                            chapter = DatabaseController.makeChapter(jObjChtr, false);
                            if (chapter != null) {
                                // Created only when the first chapter parses, so the method
                                // returns null when no chapter is produced.
                                if (chapters == null) {
                                    chapters = new ArrayList<Chapter>();
                                }
                                chapters.add(chapter);
                            }
                        }
                    }
                    if (chapters != null && chapters.size() > 0) {
                        // The value addChapters returns is discarded; the caller receives the
                        // locally parsed list.
                        pc.addChapters(chapters);
                    }
                }
            }

            //book description 데이터 db 추가를 위해 jObjChapter.getJSONArray("BOOK_INFO") method 를 수행한다.
            if (!(jObjChapter.isNull("BOOK_INFO"))) {
                // Only the first BOOK_INFO entry is used, and the update runs only when it has a
                // bookUID; a missing description is written as null.
                JSONArray jArrInfo = jObjChapter.getJSONArray("BOOK_INFO");
                if (jArrInfo != null && jArrInfo.length() > 0) {

                    JSONObject jObjInfo = jArrInfo.getJSONObject(0);
                    String uid = null, strDescription = null;

                    if (!jObjInfo.isNull("bookUID")) {
                        uid = jObjInfo.getString("bookUID");
                    }
                    if (!jObjInfo.isNull("description")) {
                        strDescription = jObjInfo.getString("description");
                    }
                    DatabaseController pc = new DatabaseController();
                    if (uid != null) {
                        pc.updateBookByColumn(uid, "description", strDescription);
                    }
                }
            }

            return chapters;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached after a JSONException, returning the chapters built so far, which may be null;
        // for example, a failure inside BOOK_INFO still returns chapters already stored.
        return chapters;
    }

}
