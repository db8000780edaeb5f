/*
 * Fetches a user's book map for a class, has DatabaseController turn the reply into BookMapData
 * records, stores them, and returns the same list.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.BookMapData;
import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetUserLearnBookMap extends HttpRequestTutor {

    /**
     * Both IDs are kept because the response step needs them to build the records, not only the
     * URL.
     */
    private long classID;
    private long userID;

    public GetUserLearnBookMap(long classID, long userID,
                               HttpResponseListener<ArrayList<BookMapData>> listener) {
        super("/api/device/study/my/book/" + String.valueOf(classID) + "/" + String.valueOf(userID) + "/",
                                                                        HttpMethod.GET, listener);

        this.classID = classID;
        this.userID = userID;
    }

    @Override
    protected ArrayList<BookMapData> refactorResponseData(JSONArray jsonArray) {
        ArrayList<BookMapData> arrBookMapData = null;

        // A null or empty reply skips the database entirely and returns null rather than an empty
        // list.
        if(jsonArray != null &&
                jsonArray.length() != 0) {
            // 여기서 데이터베이스에 저장하고, 전체 데이터를 반환한다.
            DatabaseController dbCtrl = new DatabaseController();
            arrBookMapData = dbCtrl.makeUserLearnBookMap(classID, userID, jsonArray);

            dbCtrl.addBookMaps(arrBookMapData);
        }

        return arrBookMapData;
    }
}
