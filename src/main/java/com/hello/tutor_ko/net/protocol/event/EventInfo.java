/*
 * Turns one JSON object into two lists of Event: the NOW_EVENT array fills arrNowEvent and the
 * PAST_EVENT array fills arrPastEvent. The shared compEvent comparator orders each list from the
 * highest event_id to the lowest. The constructor runs the whole parse, so an instance is complete
 * once built. Each list stays null when its key is missing, null or holds an empty array, so
 * callers must check for null rather than for an empty list.
 */
package com.hello.tutor_ko.net.protocol.event;

import com.hello.tutor_ko.net.protocol.event.model.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventInfo implements Serializable {
    /**
     * Filled only from a non-empty PAST_EVENT array, with every entry built as Event(true).
     */
    public ArrayList<Event> arrPastEvent = null;
    public ArrayList<Event> arrNowEvent = null;

    public EventInfo(JSONObject json) {
        makeFromJSONObject(json);
    }


    private void makeFromJSONObject(JSONObject json) {
        if (json != null) {
            try {
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case skips that list. If NOW_EVENT holds something other than an array,
                // getJSONArray throws, the catch below ends the parse and PAST_EVENT is never
                // read.
                if (!json.isNull("NOW_EVENT")) {
                    makeNowEventList(json.getJSONArray("NOW_EVENT"));
                }
                if (!json.isNull("PAST_EVENT")) {
                    makePastEventList(json.getJSONArray("PAST_EVENT"));
                }
            } catch (JSONException e) {
            }
        }
    }

    private void makeNowEventList(JSONArray arr) {
        if (arr != null && arr.length() != 0) {
            try {
                JSONObject jsn;
                if (arrNowEvent == null) {
                    arrNowEvent = new ArrayList<Event>();
                }
                // Each field is copied only when present and not null; otherwise the Event keeps
                // its Java default (null strings, zero numbers). A value that can't be read as the
                // requested type throws JSONException, which stops the loop: items added so far
                // stay in the list, but the sort below is skipped.
                for (int i = 0; i < arr.length(); i++) {
                    jsn = arr.getJSONObject(i);
                    Event item = new Event(false);
                    if(!jsn.isNull("event_desc")){
                        item.event_desc = jsn.getString("event_desc");
                    }
                    if(!jsn.isNull("event_sdate")){
                        item.event_sdate = jsn.getString("event_sdate");
                    }
                    if(!jsn.isNull("event_edate")){
                        item.event_edate = jsn.getString("event_edate");
                    }
                    if(!jsn.isNull("event_title")){
                        item.event_title = jsn.getString("event_title");
                    }
                    if(!jsn.isNull("event_writer")){
                        item.event_writer = jsn.getString("event_writer");
                    }
                    if(!jsn.isNull("event_regdate")){
                        item.event_regdate = jsn.getLong("event_regdate");
                    }
                    if(!jsn.isNull("event_id")){
                        item.event_id = jsn.getInt("event_id");
                    }
                    if(!jsn.isNull("org_id")){
                        item.org_id = jsn.getInt("org_id");
                    }
                    arrNowEvent.add(item);
                }

                if(arrNowEvent.size() > 1){
                    Collections.sort(arrNowEvent, compEvent);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Mirrors makeNowEventList, except that entries are built as Event(true) and stored in
     * arrPastEvent.
     */
    private void makePastEventList(JSONArray arr) {
        if (arr != null && arr.length() != 0) {
            try {
                JSONObject jsn;
                if(arrPastEvent == null){
                    arrPastEvent = new ArrayList<Event>();
                }
                for (int i = 0; i < arr.length(); i++) {
                    jsn = arr.getJSONObject(i);
                    Event item = new Event(true);
                    if(!jsn.isNull("event_desc")){
                        item.event_desc = jsn.getString("event_desc");
                    }
                    if(!jsn.isNull("event_sdate")){
                        item.event_sdate = jsn.getString("event_sdate");
                    }
                    if(!jsn.isNull("event_edate")){
                        item.event_edate = jsn.getString("event_edate");
                    }
                    if(!jsn.isNull("event_title")){
                        item.event_title = jsn.getString("event_title");
                    }
                    if(!jsn.isNull("event_writer")){
                        item.event_writer = jsn.getString("event_writer");
                    }
                    if(!jsn.isNull("event_regdate")){
                        item.event_regdate = jsn.getLong("event_regdate");
                    }
                    if(!jsn.isNull("event_id")){
                        item.event_id = jsn.getInt("event_id");
                    }
                    if(!jsn.isNull("org_id")){
                        item.org_id = jsn.getInt("org_id");
                    }

                    arrPastEvent.add(item);
                }

                if(arrPastEvent.size() > 1){
                    Collections.sort(arrPastEvent, compEvent);
                }
            } catch (JSONException e) {
            }
        }
    }


    /**
     * Returns 1 when m1 has the smaller id, so larger ids come first: compare on ids 3 and 7 gives
     * 1, and 7 is placed before 3.
     */
    public static Comparator<Event> compEvent = new Comparator<Event>() {
        // descending order
        @Override
        public int compare(Event m1, Event m2) {
            return m1.event_id < m2.event_id ? 1 : -1;
        }
    };
}
