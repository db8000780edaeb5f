/*
 * Requests a level book's chapters for a class and student with a GET. From the first response
 * element it first applies BOOK_INFO to the stored book's description, then parses LEVEL_LIST into
 * Chapter objects, saves them with addChapters and returns them. The description update happens
 * even when no chapters are returned.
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

public class GetLevelChapterList extends HttpRequestTutor {

    public GetLevelChapterList(String bookUID, int classID, int studentID, HttpResponseListener<ArrayList<Chapter>> responseListener) {
        // Path segments are bookUID, classID and studentID, e.g. "b1", 3, 7 gives
        // "/api/device/class/levelbook/b1/3/7/".
        super("/api/device/class/levelbook/" + bookUID + "/" + classID + "/" + studentID + "/",
                HttpMethod.GET,
                responseListener);
    }

    @Override
    protected Object refactorResponseData(JSONArray jArrResponse) {
        if (jArrResponse == null || jArrResponse.length() <= 0) {
            return null;
        }

        try {
            ArrayList<Chapter> chapters = null;
            String strUID = null, strDescription = null;

            JSONObject jObjChapter = jArrResponse.getJSONObject(0);

            /** @brief 1. BOOK_INFO 를 제일 처음 파싱해서 Database Book table 의 description 을 업데이트 한다. */

            if (!(jObjChapter.isNull("BOOK_INFO"))) {
                JSONArray jArrInfo = jObjChapter.getJSONArray("BOOK_INFO");
                if (jArrInfo != null && jArrInfo.length() > 0) {
                    JSONObject jObjInfo = jArrInfo.getJSONObject(0);
                    if (!jObjInfo.isNull("bookUID")) {
                        strUID = jObjInfo.getString("bookUID");
                    }
                    if (!jObjInfo.isNull("description")) {
                        strDescription = jObjInfo.getString("description");
                    }
                    if (!jObjInfo.isNull("levelGrade")) {
                        jObjInfo.getInt("levelGrade");
                    }
                    DatabaseController pc = new DatabaseController();
                    if (strUID != null) {
                        // The update needs a bookUID; a missing description is written as null.
                        pc.updateBookByColumn(strUID, "description", strDescription);
                    }
                }
            }
            /** @brief 1. END ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ */

            if (jObjChapter.isNull("LEVEL_LIST")) {
                // The description has already been updated at this point, so a null result can
                // still follow a database write.
                return null;
            }

            JSONArray jArrList = jObjChapter.getJSONArray("LEVEL_LIST");
            if (jArrList != null && jArrList.length() > 0) {

                Chapter chapter = null;
                DatabaseController pc = new DatabaseController();

                //LEVEL_LIST 파싱, 여기서 jArrList 는 Chapter 의 JSONArray List 를 나타내며, List 내의 개별 원소는 JSONObject 를 통해 파싱을 한다
                for (int i = 0; i < jArrList.length(); i++) {
                    JSONObject jObjChtr = null;
                    try {
                        // A malformed element is logged and skipped without stopping the loop.
                        jObjChtr = jArrList.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jObjChtr != null && jObjChtr.length() > 0) {
                        // Passes true where the non-level chapter list passes false.
                        chapter = DatabaseController.makeChapter(jObjChtr, true);
                        if (chapter != null) {
                            if (chapters == null) {
                                // Created only when a chapter parses, so no parsed chapters gives
                                // null.
                                chapters = new ArrayList<Chapter>();
                            }
                            chapters.add(chapter);
                        }
                    }
                }
                if (chapters != null && chapters.size() > 0) {
                    // The value addChapters returns is discarded; the caller receives the locally
                    // parsed list.
                    pc.addChapters(chapters);
                }
            }

            return chapters;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException gives null here, even if chapters or the description were already
        // stored.
        return null;
    }

}
