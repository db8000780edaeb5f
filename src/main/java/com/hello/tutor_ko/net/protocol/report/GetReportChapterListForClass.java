/*
 * Requests the chapters of one book and builds a ReportChapterListActivity.ReportChapter holding
 * both the chapter list and the book's descriptive fields. Only the first object of the reply
 * array is read. Its CHAPTER_LIST is turned into Chapter objects through
 * DatabaseController.makeChapter. Then the first entry of its book-info array fills the
 * descriptive string fields.
 */
package com.hello.tutor_ko.net.protocol.report;

import com.hello.tutor_ko.activity.admin.ReportChapterListActivity;
import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.Chapter;
import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReportChapterListForClass extends HttpRequestTutor {
    public GetReportChapterListForClass(String book_uid, HttpResponseListener<ReportChapterListActivity.ReportChapter> responseListener) {
        super("/api/device/class/bookchapter/" + book_uid + "/", HttpMethod.GET, responseListener);
    }

    @Override
    protected Object refactorResponseData(JSONArray responseArray) {
        ReportChapterListActivity.ReportChapter reportChapter = null;
        // Only a null reply yields null; from here on a ReportChapter is always returned, even if
        // parsing fails part way.
        if (responseArray == null) {
            return null;
        }

        reportChapter = new ReportChapterListActivity.ReportChapter();

        try {
            // An empty reply array makes this throw, which is caught below and leaves an empty
            // ReportChapter with no field set.
            JSONObject response = responseArray.getJSONObject(0);

            if(!response.isNull("CHAPTER_LIST")) {
                ArrayList<Chapter> arrReportChapter = null;
                JSONArray arrChapter = response.getJSONArray("CHAPTER_LIST");
                // arrChapter is only assigned inside this branch, so an empty CHAPTER_LIST leaves
                // it untouched.
                if (arrChapter != null && arrChapter.length() > 0) {
                    for (int j = 0; j < arrChapter.length(); j++) {
                        JSONObject objChapter;
                        try {
                            // A chapter entry that is not an object is logged and skipped without
                            // stopping the others.
                            objChapter = arrChapter.getJSONObject(j);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }

                        if (objChapter != null && objChapter.length() > 0) {
                            Chapter chapter = DatabaseController.makeChapter(objChapter, false);
                            if (chapter != null) {
                                // Built lazily, so if makeChapter returns null for every entry,
                                // arrChapter ends up null rather than an empty list.
                                if (arrReportChapter == null) {
                                    arrReportChapter = new ArrayList<Chapter>();
                                }
                                arrReportChapter.add(chapter);
                            }
                        }
                    }
                    reportChapter.arrChapter = arrReportChapter;
                }

            }

            // 서버가 "BOOK_INO" 또는 "BOOK_INFO" 키로 보냄
            if(!response.isNull("BOOK_INFO") || !response.isNull("BOOK_INO")) {
                JSONArray arrInfo = null;
                // BOOK_INO is checked first, so when both keys are present its value wins over
                // BOOK_INFO.
                if(!response.isNull("BOOK_INO")) {
                    arrInfo = response.getJSONArray("BOOK_INO");
                }else if(!response.isNull("BOOK_INFO")) {
                    arrInfo = response.getJSONArray("BOOK_INFO");
                }
                if (arrInfo != null && arrInfo.length() > 0) {
                    // Only the first book-info entry is read, and each string field is set only
                    // when its key is non-null.
                    JSONObject bookInfoObj = arrInfo.getJSONObject(0);
                    if( !bookInfoObj.isNull("bookUID")) {
                        reportChapter.bookUID = bookInfoObj.getString("bookUID");
                    }
                    if( !bookInfoObj.isNull("title")) {
                        reportChapter.title = bookInfoObj.getString("title");
                    }
                    if( !bookInfoObj.isNull("description")) {
                        reportChapter.description = bookInfoObj.getString("description");
                    }
                    if( !bookInfoObj.isNull("writer")) {
                        reportChapter.writer = bookInfoObj.getString("writer");
                    }
                    if( !bookInfoObj.isNull("publisher")) {
                        reportChapter.publisher = bookInfoObj.getString("publisher");
                    }
                    if( !bookInfoObj.isNull("coverImage")) {
                        reportChapter.coverImage = bookInfoObj.getString("coverImage");
                    }
                }
            }

        } catch (JSONException e) {
            // A JSONException outside the per-chapter loop, for example CHAPTER_LIST not being an
            // array, stops parsing there, so the book info after it is never read.
            e.printStackTrace();
        }

        return reportChapter;
    }
}
