/*
 * Requests the books of a class by id and turns each non-empty JSON object in the reply into a
 * Book via DatabaseController.makeBookForClass, keeping reply order.
 */
package com.hello.tutor_ko.net.protocol.report;

import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.Book;
import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReportBookListForClass extends HttpRequestTutor {
    public GetReportBookListForClass(int class_id, HttpResponseListener<ArrayList<Book>> responseListener) {
        super("/api/device/class/book/" + String.valueOf(class_id) + "/", HttpMethod.GET, responseListener);
    }

    @Override
    protected ArrayList<Book> refactorResponseData(JSONArray response) {
        ArrayList<Book> arrReportBook = null;
        // A null reply gives null, while an empty array gives an empty list.
        if (response == null) {
            return null;
        }
        try {
            arrReportBook = new ArrayList<Book>();
            for (int i = 0; i < response.length(); i++) {
                JSONObject objClass = response.getJSONObject(i);
                if (objClass != null && objClass.length() > 0) {
                    Book reportBook = DatabaseController.makeBookForClass(objClass);
                    arrReportBook.add(reportBook);
                }
            }
        } catch (JSONException e) {
            // Any element that is not a JSON object aborts the whole parse, and the list built so
            // far is discarded in favour of null.
            e.printStackTrace();
            arrReportBook = null;
        }
        return arrReportBook;
    }
}
