/*
 * Downloads the map data for one book identified by bookUID, builds BookMapData entries through
 * DatabaseController, saves them and returns the same list to the callback. A null response yields
 * null and writes nothing.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.BookMapData;
import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 도서데이터 불러오기
 */
public class GetBookMap extends HttpRequestTutor {

    private String bookUID = null;

    public GetBookMap(String bookUID, HttpResponseListener<ArrayList<BookMapData>> callback) {
        super("/api/device/book/" + bookUID + "/", HttpMethod.GET, callback);
        this.bookUID = bookUID;
    }

    @Override
    protected ArrayList<BookMapData> refactorResponseData(JSONArray jsonArray) {

        ArrayList<BookMapData> bookMapData = null;

        if(jsonArray != null) {

            DatabaseController dbCtrl = new DatabaseController();

            // The UID the request was built with is reused here, so the stored maps belong to the
            // book named in the URL.
            bookMapData = dbCtrl.makeBookMapData(bookUID, jsonArray);

            dbCtrl.addBookMaps(bookMapData);

        }

        return bookMapData;
    }
}
