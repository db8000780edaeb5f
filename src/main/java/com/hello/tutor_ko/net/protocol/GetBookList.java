/*
 * Requests the book list with a GET on a fixed path, parses every non-empty JSON object in the
 * response into a Book, and stores the whole batch in the local database in one addBooks call. The
 * caller receives the list that addBooks returns, not the parsed list itself.
 */
package com.hello.tutor_ko.net.protocol;

import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.Book;
import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @file GetBookList.java
 * @brief 해당 유저가 가진 책 리스트를 서버로부터 받아 왔을때 사용하는 클래스입니다.
 */
public class GetBookList extends HttpRequestTutor {

    public GetBookList(long userID, HttpResponseListener<ArrayList<Book>> responseListener) {
        super("/api/book/",
                HttpMethod.GET,
                responseListener);
    }

    @Override
    protected ArrayList<Book> refactorResponseData(JSONArray jArrResponse) {
        if (jArrResponse == null) {
            return null;
        }

        try {
            ArrayList<Book> books = new ArrayList<Book>();

            Book book;
            DatabaseController pc = new DatabaseController();


            //각각의 Book 의 json 정보 리스트를 JSONArray 로 받았으나, 아직 JSONArray 내의 아이템의 JSONObject 로 된 attribute parsing 이 남아 있다.
            for (int i = 0; i < jArrResponse.length(); i++) {
                JSONObject jObjChapter = jArrResponse.getJSONObject(i);
                if (jObjChapter != null && jObjChapter.length() > 0) {
                    // The result of makeBook is added without a null check, so every non-empty
                    // object gives one list entry.
                    book = DatabaseController.makeBook(jObjChapter);
                    books.add(book);
                }
            }

            // No parsable objects, or a JSONException, gives null rather than an empty list.
            if (books.size() > 0) {
                ArrayList<Book> updatedBooks = pc.addBooks(books);
                return updatedBooks;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
