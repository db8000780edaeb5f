/*
 * Downloads one tip by its UID, stores it through DatabaseController and returns it. Each
 * non-empty response element is turned into a Tip and added in turn, and the last one processed
 * decides the result. A failed insert or any JSON error turns the result into null.
 */
package com.hello.tutor_ko.net.protocol;

import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.Tip;
import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestContents;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTip extends HttpRequestContents {

    public GetTip(String tipUID, HttpResponseListener<Tip> listener) {
        super("/api/tip/" + tipUID + "/", HttpMethod.GET, listener);
    }

    @Override
    protected Tip refactorResponseData(JSONArray jsonArray) {
        Tip tip = null;

        if (null != jsonArray) {
            try {
                JSONObject jsonObject;
                DatabaseController dbCtrl = new DatabaseController();

                // With several elements, later ones overwrite tip, so three tips yield the third
                // if its insert succeeds. Empty elements leave the previous value in place.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    if (null != jsonObject && jsonObject.length() > 0) {
                        tip = DatabaseController.makeTip(jsonObject);
                        if (!dbCtrl.addTip(tip)) {
                            tip = null;
                        }
                    }
                }
            } catch (JSONException e) {
                // Discards a tip already parsed, and possibly stored, earlier in the loop.
                tip = null;
                e.printStackTrace();
            }
        }

        return tip;
    }
}
