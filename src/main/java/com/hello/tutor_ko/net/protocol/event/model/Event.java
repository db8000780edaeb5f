/*
 * Holds one event's fields as filled by EventInfo, which leaves absent fields at null or zero;
 * isPast is fixed by the constructor to tell past events from current ones.
 */
package com.hello.tutor_ko.net.protocol.event.model;

import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;

public class Event extends BaseLocalModel {

    public String event_desc;
    public String event_sdate;
    public String event_edate;
    public String event_title;
    public String event_writer;
    public long event_regdate;
    public int event_id;
    public int org_id;

    public boolean isEmpty = false;
    public boolean isPast;

    public Event(boolean isPast) {
        this.isPast = isPast;
    }

}
