/*
 * Fetches the books assigned to one class for one user. Each response entry becomes a Book, and
 * both the books and the class-to-book link are stored in the local database before the list goes
 * to the callback. The constructor builds the endpoint from the two IDs and keeps classID, which
 * the parser needs to build the ClassData record.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.Book;
import com.hello.tutor_ko.database.model.ClassData;
import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBookListForClass extends HttpRequestTutor {

    /**
     * Kept only so refactorResponseData can tag the saved ClassData; the constructor always
     * replaces the -1.
     */
    private int classID = -1;
    public GetBookListForClass(int classID, int userID, HttpResponseListener<ArrayList<Book>> callback) {
        super("/api/device/class/book/" + String.valueOf(classID) + "/" + String.valueOf(userID) + "/", HttpMethod.GET, callback);
        this.classID = classID;
    }

    @Override
    protected ArrayList<Book> refactorResponseData(JSONArray jsonArray) {
        ArrayList<Book> list = null;

        // A null array writes nothing and yields null; a parsed but empty array yields an empty
        // list.
        if(jsonArray != null) {
            try {

                JSONObject jsonObject;
                list = new ArrayList<>();
                ArrayList<String> uids = new ArrayList<>();

                DatabaseController dbCtrl = new DatabaseController();

                for(int i = 0; i < jsonArray.length(); ++i) {
                    jsonObject = jsonArray.getJSONObject(i);
                    // Null or empty entries are skipped, so list and uids keep the same length and
                    // the same order.
                    if(jsonObject != null && jsonObject.length() > 0) {
                        Book book = DatabaseController.makeBookForClass(jsonObject);
                        list.add(book);
                        uids.add( book.getBookID() );
                    }
                }

                // The ClassData row is saved even when no books came back; in that case setBooks
                // is simply not called.
                ClassData classData = new ClassData();
                classData.setClassID(classID);

                if(uids != null && uids.size() > 0)
                    classData.setBooks(uids);

                DatabaseController ctrl = new DatabaseController();
                ctrl.addClassData(classData);

                if(list.size() > 0)
                    dbCtrl.addBooks(list);

            } catch (JSONException e) {
                // A JSON error can only come from the loop, so nothing has been written yet and
                // the callback receives null.
                e.printStackTrace();
                list = null;
            }
        }

        return list;
    }
}
