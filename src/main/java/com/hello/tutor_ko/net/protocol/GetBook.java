/*
 * Requests one book's information by UID with a GET and stores it in the local database.
 * refactorResponseData turns each non-empty JSON object in the response into a Book and returns
 * the first one that addBook accepts.
 */
package com.hello.tutor_ko.net.protocol;

import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.Book;
import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestContents;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @file GetBook.java
 * @brief 해당 책의 정보를 서버로부터 받아 왔을때 사용하는 클래스입니다.
 */
public class GetBook extends HttpRequestContents {

    /**
     * The UID is concatenated into the path without encoding, e.g. "abc" gives
     * "/api/book/info/abc/".
     */
    public GetBook(String bookUID, HttpResponseListener<Book> responseListener) {
        super(
                "/api/book/info/" + bookUID + "/",
                HttpMethod.GET,
                responseListener);
    }

    @Override
    protected Book refactorResponseData(JSONArray jArrResponse) {
        if (jArrResponse == null) {
            return null;
        }

        try {
            Book book;
            DatabaseController pc = new DatabaseController();

            // DB 에 추가된 첫번째 Book 을 리턴한다.
            for (int i = 0; i < jArrResponse.length(); i++) {
                JSONObject jObjChapter = jArrResponse.getJSONObject(i);
                if (jObjChapter != null && jObjChapter.length() > 0) {
                    book = DatabaseController.makeBook(jObjChapter);
                    if (book != null) {
                        // A book that addBook rejects is skipped and the loop tries the next
                        // element; if none is accepted, or a JSONException occurs, the method
                        // returns null.
                        if (pc.addBook(book)) {
                            return book;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
