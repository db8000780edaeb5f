/*
 * Lists an organization's current and past events in two ListViews, each with its own adapter
 * instance that differs only by an isNow flag. A single request fetches both lists by organization
 * id. Success, error and failure callbacks all call updateControl, which fills both adapters only
 * once an EventInfo has been received. An empty or missing list becomes one placeholder row: a
 * register view in the current list and an empty-state view in the past list. Tapping a current
 * event opens EventDetailActivity with that event as the "event" extra; past rows have an empty
 * handler.
 */
package com.hello.tutor_ko.activity.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;
import com.hello.tutor_ko.net.http.HttpRequesterTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.event.EventInfo;
import com.hello.tutor_ko.net.protocol.event.GetEventList;
import com.hello.tutor_ko.net.protocol.event.model.Event;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.Organization;

import java.util.ArrayList;

import org.json.JSONObject;

public class EventListActivity extends BaseActivity {
    /**
     * Null until the first response delivers an EventInfo.
     */
    private EventInfo mEventInfo;

    private EventAdapter mAdapterNowEvent;
    private EventAdapter mAdapterPastEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);

        initControl();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initControl() {
        super.initControl();
        setActionBarTitleCenter();
        setActionBarTitleColor(getResources().getColor(R.color.color_01));
        setActionBarBackgroundColor(getResources().getColor(R.color.color_12));


        setTitle("이벤트");

        ListView listNow = (ListView) findViewById(R.id.list_now_event);
        mAdapterNowEvent = new EventAdapter(true, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder lives only in the adapter's own list, so an empty arrNowEvent
                // blocks taps on it. When non-empty, the adapter holds this same list, so position
                // indexes it directly.
                if (mEventInfo.arrNowEvent != null && mEventInfo.arrNowEvent.size() != 0) {
                    Intent _intent = new Intent(EventListActivity.this, EventDetailActivity.class);
                    // EventDetailActivity reads this back with getSerializableExtra("event").
                    _intent.putExtra("event", mEventInfo.arrNowEvent.get(position));
                    startActivity(_intent);
                }
            }
        });
        listNow.setAdapter(mAdapterNowEvent);

        ListView listPast = (ListView) findViewById(R.id.list_past_event);
        mAdapterPastEvent = new EventAdapter(false, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        listPast.setAdapter(mAdapterPastEvent);

        loadListData();
    }

    @Override
    protected void updateControl() {
        // If no EventInfo has arrived yet, both lists stay without rows. After an earlier success,
        // an error simply reapplies the data already held.
        if (mEventInfo != null) {
            mAdapterNowEvent.setData(mEventInfo.arrNowEvent);
            mAdapterPastEvent.setData(mEventInfo.arrPastEvent);
        }
    }

    @Override
    protected void loadListData() {
        Organization _organization = BaseLocalModel.getOrganizationFromSerialize();

        new HttpRequesterTutor().request(new GetEventList(_organization.getOrgID(), new HttpResponseListener<EventInfo>() {
            @Override
            public void onResponse(int responseCode, JSONObject requestAttribute, EventInfo eventInfo) {
                // A null result is stored too, and updateControl then leaves the lists unchanged.
                mEventInfo = eventInfo;
                updateControl();
            }

            @Override
            public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
                updateControl();
            }

            @Override
            public void onRequestFail(int responseCode, String responseData) {
                updateControl();
            }
        }));
    }

    private class EventAdapter extends BaseAdapter {
        private ArrayList<Event> arrEvent;
        private AdapterView.OnItemClickListener itemClickListener;
        private boolean isNow;

        public EventAdapter(boolean is_now, AdapterView.OnItemClickListener onItemClickListener) {
            this.itemClickListener = onItemClickListener;
            isNow = is_now;
        }

        public void setData(ArrayList<Event> arr_event) {
            // An empty list is shown as a single placeholder item
            if (arr_event == null || arr_event.size() == 0) {
                Event _event = new Event(false);
                _event.isEmpty = true;
                // Builds a new list instead of adding to the caller's, so mEventInfo's empty list
                // stays empty, which the current-event click check depends on.
                arr_event = new ArrayList<>();
                arr_event.add(_event);
            }

            this.arrEvent = arr_event;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return arrEvent == null ? 0 : arrEvent.size();
        }

        @Override
        public Object getItem(int position) {
            return arrEvent == null ? null : arrEvent.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Reused row views keep their ViewHolder in the tag, so the lookups happen once
                // per inflated view.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Event _event = (Event) getItem(position);
            if (_event == null) {
                convertView = null;

            } else {
                holder.drawItem(_event);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // The callback gets a null parent and id 0; only the view and position
                            // are meaningful.
                            itemClickListener.onItemClick(null, v, position, 0);
                        }
                    }
                });
            }

            return convertView;
        }

        private class ViewHolder {
            View layoutRegister;
            View layoutEmpty;
            View layoutEvent;

            ImageView img_event_status;
            TextView txt_event_title;
            TextView txt_event_term;
            View img_arrow_right;

            public ViewHolder(View convertView) {
                layoutRegister = convertView.findViewById(R.id.layout_register);
                layoutEmpty = convertView.findViewById(R.id.layout_empty);
                layoutEvent = convertView.findViewById(R.id.layout_event);

                img_event_status = (ImageView) convertView.findViewById(R.id.img_event_status);
                txt_event_title = (TextView) convertView.findViewById(R.id.txt_event_title);
                txt_event_term = (TextView) convertView.findViewById(R.id.txt_event_term);
                img_arrow_right = convertView.findViewById(R.id.img_arrow_right);
            }

            public void drawItem(Event eventInfo) {
                boolean _is_empty = eventInfo.isEmpty;
                // All three sections are hidden first because a reused row may still show the
                // previous item's section. Exactly one is then made visible: register for an empty
                // current list, empty state for an empty past list, otherwise the event section.
                layoutRegister.setVisibility(View.GONE);
                layoutEmpty.setVisibility(View.GONE);
                layoutEvent.setVisibility(View.GONE);
                if (_is_empty) {
                    layoutRegister.setVisibility(isNow ? View.VISIBLE : View.GONE);
                    layoutEmpty.setVisibility(isNow ? View.GONE : View.VISIBLE);
                } else {
                    layoutEvent.setVisibility(View.VISIBLE);
                }

                // The status image depends only on which list the row is in, not on the event
                // itself.
                img_event_status.setEnabled(isNow);
                txt_event_title.setText(eventInfo.event_title);
                txt_event_term.setText(eventInfo.event_sdate + " ~ " + eventInfo.event_edate);
            }
        }
    }
}
