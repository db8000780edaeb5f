/*
 * Requests a student's level states within a class and collects them into a TreeMap keyed by each
 * LevelState's levelGrade.
 */
package com.hello.tutor_ko.net.protocol.mypage;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.report.model.ReportInfo.LevelState;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyLevelInfo extends HttpRequestTutor {
   public GetMyLevelInfo(int classID, int userID,
           HttpResponseListener<TreeMap<Integer, LevelState>> listener) {
        super("/api/device/student/level/state/view/" + String.valueOf(classID) + "/" + String.valueOf(userID) + "/"
                , HttpMethod.GET, listener);
    }

    @Override
    protected TreeMap<Integer, LevelState> refactorResponseData(JSONArray arr) {
        TreeMap<Integer, LevelState> mapLevelState = null;
        if (arr != null) {
            try {
                JSONObject json;
                for (int i = 0; i < arr.length(); i++) {
                    json = arr.getJSONObject(i);
                    LevelState state = new LevelState(json);
                    // The map is created only once an element has parsed, so a null or empty array
                    // returns null.
                    if (mapLevelState == null) {
                        mapLevelState = new TreeMap<Integer, LevelState>();
                    }
                    // TreeMap keeps its keys in ascending order, so grades read as 3 then 1
                    // iterate as 1, 3; two elements with the same grade leave only the later one.
                    mapLevelState.put(state.levelGrade, state);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mapLevelState;
    }
}
