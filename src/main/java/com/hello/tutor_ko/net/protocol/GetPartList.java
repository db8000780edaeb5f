/*
 * Fetches the parts of one book chapter for a class and user, stores them locally, and returns
 * them as a list. The constructor builds the GET path from all four identifiers and keeps bookUID
 * and chapterID for the parser. The parser uses chapterID to key the chapter description update
 * and stamps bookUID onto each part. refactorResponseData reads only the first response element,
 * writes any chapter descriptions, builds Part objects from PART_LIST, and saves the collected
 * parts in one batch.
 */
package com.hello.tutor_ko.net.protocol;

import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPartList extends HttpRequestTutor {

    /**
     * Copied onto every parsed Part, so the part JSON need not carry it.
     */
    private String bookUID;
    /**
     * Row key for the description update; the chapter entries in the response don't supply their
     * own ID here.
     */
    private String chapterID;

    public GetPartList(String bookUID, String chapterID, int classID, int userID, HttpResponseListener<ArrayList> listener) {
        super("/api/device/class/book/" + bookUID + "/" + chapterID + "/" + classID + "/" + userID + "/", HttpMethod.GET, listener);
        this.bookUID = bookUID;
        this.chapterID = chapterID;
    }

    @Override
    protected ArrayList refactorResponseData(JSONArray jsonArray) {
        // Stays null only when no array arrives; any non-null input yields a list, possibly empty.
        ArrayList<Part> partList = null;

        if (null != jsonArray) {
            partList = new ArrayList<>();
            try {
                // An empty array throws here; the exception is caught below and the still-empty
                // list is returned.
                JSONObject chapterPartJSONObject = jsonArray.getJSONObject(0);
                if (!chapterPartJSONObject.isNull("CHAPTER_INO")) {
                    JSONArray chapterArray = chapterPartJSONObject.getJSONArray("CHAPTER_INO");
                    if (null != chapterArray && chapterArray.length() > 0) {
                        DatabaseController dbCtrl = new DatabaseController();
                        // Every entry with a description is written to the same chapterID in array
                        // order, so several entries update the same row one after another.
                        for (int i = 0; i < chapterArray.length(); i++) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = chapterArray.getJSONObject(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A bad entry is skipped without abandoning the rest.
                                continue;
                            }

                            if (null != jsonObject && jsonObject.length() > 0) {
                                if (!jsonObject.isNull("description")) {
                                    String description = jsonObject.getString("description");
                                    dbCtrl.updateChapter(chapterID, "description", description);
                                }
                            }
                        }
                    }
                }

                if (!chapterPartJSONObject.isNull("PART_LIST")) {
                    JSONArray partArray = chapterPartJSONObject.getJSONArray("PART_LIST");
                    if (null != partArray && partArray.length() > 0) {
                        for (int i = 0; i < partArray.length(); i++) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = partArray.getJSONObject(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                continue;
                            }

                            if (null != jsonObject && jsonObject.length() > 0) {
                                // A null result from makePart drops the entry.
                                Part part = DatabaseController.makePart(jsonObject);
                                if (null != part) {
                                    part.setBookUID(bookUID);
                                    partList.add(part);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs after the catch, so parts collected before a failing lookup are still saved. An
            // empty list skips the database.
            if (partList.size() > 0) {
                DatabaseController dbCtrl = new DatabaseController();
                dbCtrl.addParts(partList);
            }
        }

        return partList;
    }
}
