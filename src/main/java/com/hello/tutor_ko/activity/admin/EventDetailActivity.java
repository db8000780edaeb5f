/*
 * Shows one event, received through the launching intent, above a list of the classes taking part
 * in it, which is fetched from the server by organization id and event id. The list gets two
 * inflated header views and reports scrolls back to this activity. While dragging, the top header
 * view slides up by the scrolled distance. On release it animates fully shown or fully hidden.
 * Tapping one of three column headers re-sorts the adapter's list in place by name, coin total or
 * speaking total, then redraws. getExtras must run before initControl, because initEventInfo and
 * loadListData both read mEvent.
 */
package com.hello.tutor_ko.activity.admin;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;
import com.hello.tutor_ko.net.http.HttpRequesterTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.event.GetEventClassList;
import com.hello.tutor_ko.net.protocol.event.model.Event;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.ClassInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;
import com.hello.tutor_ko.utils.Utils;
import com.hello.tutor_ko.widget.observablescrollview.ObservableListView;
import com.hello.tutor_ko.widget.observablescrollview.ObservableScrollViewCallbacks;
import com.hello.tutor_ko.widget.observablescrollview.ScrollState;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class EventDetailActivity extends BaseActivity implements ObservableScrollViewCallbacks {
    private ObservableListView mListView;
    private View mHeaderView;
    private View mLayoutDetail;

    /**
     * Scroll offset taken as the zero point when a drag starts while the header is not fully
     * hidden; header translation is measured from it, and each release resets it to 0.
     */
    private int mBaseTranslationY;
    private EventClassAdapter mAdapter;



    private Event mEvent;
    private int mEventID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        // mEvent has to be filled before initControl, since initEventInfo and loadListData
        // dereference it.
        getExtras();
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
        BaseLocalModel.getOrganizationFromSerialize();
        setActionBarTitleCenter();
        setActionBarTitleColor(getResources().getColor(R.color.color_01));
        setActionBarBackgroundColor(getResources().getColor(R.color.color_12));
        setTitle("이벤트 상세");
        findViewById(R.id.btn_more).setVisibility(View.GONE);

        // Fills the event fields from the activity layout before the list is set up; the same
        // method runs again from updateControl.
        initEventInfo();
        initListHeader();

        mListView = (ObservableListView) findViewById(R.id.list_class);
        mHeaderView = findViewById(R.id.layout_header);
        mLayoutDetail = findViewById(R.id.layout_event_detail);

        mLayoutDetail.setVisibility(View.VISIBLE);
        findViewById(R.id.layout_list_header).setVisibility(View.VISIBLE);

        mListView.setScrollViewCallbacks(this);
        LayoutInflater inflater = LayoutInflater.from(this);

        // Both header views are added before setAdapter, the order older Android versions require
        // for addHeaderView.
        View view = inflater.inflate(R.layout.layout_event_detail_desc, mListView, false);
        mListView.addHeaderView(view);
        View header = inflater.inflate(R.layout.layout_event_detail_list_header, mListView, false);
        mListView.addHeaderView(header);

        setDummyData(mListView);

        // Only logs scroll state and positions; the header movement comes from the
        // ObservableScrollViewCallbacks methods below.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.v(TAG, "onScrollStateChanged: " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.v(TAG, "onScroll: firstVisibleItem: " + firstVisibleItem + " visibleItemCount: " + visibleItemCount + " totalItemCount: " + totalItemCount);
            }
        });

        mAdapter = new EventClassAdapter(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        mListView.setAdapter(mAdapter);

        // The request is asynchronous; until it answers, the adapter's list is null and getCount
        // reports 0 rows.
        loadListData();
    }

    private void initEventInfo() {
        ImageView imgStatus = (ImageView) findViewById(R.id.img_event);
        TextView txtTitle = (TextView) findViewById(R.id.txt_event_title);
        TextView txtTerm = (TextView) findViewById(R.id.txt_event_term);
        TextView txtDesc = (TextView) findViewById(R.id.txt_event_desc);

        // The image is enabled only while the event is not past.
        imgStatus.setEnabled(!mEvent.isPast);
        txtTitle.setText(mEvent.event_title);
        txtTerm.setText(mEvent.event_sdate + " ~ " + mEvent.event_edate);
        txtDesc.setText(mEvent.event_desc);
    }

    private void initListHeader()
    {
        // All three headers share one listener, which picks the comparator by the clicked view's
        // id.
        findViewById(R.id.txt_header_class).setOnClickListener(OnSortClickListener);
        findViewById(R.id.txt_header_coin).setOnClickListener(OnSortClickListener);
        findViewById(R.id.txt_header_speech).setOnClickListener(OnSortClickListener);
    }

    private void getExtras()
    {
        if (getIntent() !=  null)
        {
            // getSerializableExtra returns null when the "event" extra is absent, leaving mEvent
            // null.
            mEvent = (Event) getIntent().getSerializableExtra("event");
        }
    }
    @Override
    protected void updateControl() {
        initEventInfo();
    }

    @Override
    protected void loadListData() {
        UserInfo _userInfo = BaseLocalModel.getUserInfoFromSerialize();

        // Uses the organization id from the locally serialized model and the event id from the
        // intent; only a successful, non-null response changes the list, and both error callbacks
        // leave it as it was.
        new HttpRequesterTutor().request(new GetEventClassList(BaseLocalModel.getOrganizationFromSerialize().getOrgID(), mEvent.event_id, new HttpResponseListener<ArrayList<ClassInfo.EventClass>>() {
            @Override
            public void onResponse(int responseCode, JSONObject requestAttribute, ArrayList<ClassInfo.EventClass> eventClasses) {
                if (eventClasses != null && mAdapter != null) {
                    mAdapter.setData(eventClasses);
                }
            }

            @Override
            public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {

            }

            @Override
            public void onRequestFail(int responseCode, String responseData) {

            }
        }));
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Only drags move the header; fling and settle movement is handled on release in
        // onUpOrCancelMotionEvent.
        if (dragging) {
            int toolbarHeight = mLayoutDetail.getHeight();
            if (firstScroll) {
                float currentHeaderTranslationY = ViewHelper.getTranslationY(mHeaderView);
                // If the header is already fully hidden the base is left as it was, which is 0
                // after any release, so the offset is then counted from the top of the list.
                if (-toolbarHeight < currentHeaderTranslationY) {
                    mBaseTranslationY = scrollY;
                }
            }
            // Example: detail height 300, drag starts at scrollY 100 with the header at 0, so the
            // base is 100; at scrollY 250 the raw offset is -(250 - 100) = -150. It is passed to
            // Utils.getFloat with -300 and 0, the same values the hidden and shown checks use.
            float headerTranslationY = Utils.getFloat(-(scrollY - mBaseTranslationY), -toolbarHeight, 0);
            // Cancels any running snap animation so it does not overwrite the translation set
            // directly here.
            ViewPropertyAnimator.animate(mHeaderView).cancel();
            ViewHelper.setTranslationY(mHeaderView, headerTranslationY);
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Clears the drag base so the next drag records a new one.
        mBaseTranslationY = 0;

        if (scrollState == ScrollState.DOWN) {
            showLayoutDetail();
        } else if (scrollState == ScrollState.UP) {
            int toolbarHeight = mLayoutDetail.getHeight();
            int scrollY = mListView.getCurrentScrollY();
            // Example: detail height 300. A release moving up at scrollY 320 hides the header,
            // while one at scrollY 200 shows it again.
            if (toolbarHeight <= scrollY) {
                hideLayoutDetail();
            } else {
                showLayoutDetail();
            }
        } else {
            // Any other state leaves a header that is fully shown or fully hidden alone, and only
            // snaps a partly moved one back into view.
            if (!layoutDetailIsShown() && !layoutDetailsHidden()) {
                showLayoutDetail();
            }
        }
    }

    private boolean layoutDetailIsShown() {
        // Exact float comparison; a partial translation such as -150 counts as neither shown nor
        // hidden.
        return ViewHelper.getTranslationY(mHeaderView) == 0;
    }

    private boolean layoutDetailsHidden() {
        return ViewHelper.getTranslationY(mHeaderView) == -mLayoutDetail.getHeight();
    }

    private void showLayoutDetail() {
        float headerTranslationY = ViewHelper.getTranslationY(mHeaderView);
        // Skips the animation when the header is already at 0.
        if (headerTranslationY != 0) {
            ViewPropertyAnimator.animate(mHeaderView).cancel();
            ViewPropertyAnimator.animate(mHeaderView).translationY(0).setDuration(200).start();
        }
    }

    private void hideLayoutDetail() {
        float headerTranslationY = ViewHelper.getTranslationY(mHeaderView);
        int toolbarHeight = mLayoutDetail.getHeight();
        if (headerTranslationY != -toolbarHeight) {
            ViewPropertyAnimator.animate(mHeaderView).cancel();
            ViewPropertyAnimator.animate(mHeaderView).translationY(-toolbarHeight).setDuration(200).start();
        }
    }

    /**
     * Sorts the adapter's own list object in place. After a response that is the list the request
     * returned, so the new order persists until the next setData.
     */
    View.OnClickListener OnSortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAdapter != null && mAdapter.getData() != null) {
                switch (v.getId()){
                    case R.id.txt_header_class:
                        Collections.sort(mAdapter.getData(), compName);
                        break;

                    case R.id.txt_header_coin:
                        Collections.sort(mAdapter.getData(), compCoin);
                        break;

                    case R.id.txt_header_speech:
                        Collections.sort(mAdapter.getData(), compSpeak);
                        break;

                    default:
                        break;
                }
                // Redraws after any click with data, including ids the switch does not handle.
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    public static Comparator<ClassInfo.EventClass> compName  = new Comparator<ClassInfo.EventClass>() {
        public int compare(ClassInfo.EventClass info1, ClassInfo.EventClass info2) {
            // Ascending by class name, ignoring case.
            return info1.class_nm.compareToIgnoreCase(info2.class_nm);
        }
    };

    // Descending by coin points
    public static Comparator<ClassInfo.EventClass> compCoin  = new Comparator<ClassInfo.EventClass>() {
        public int compare(ClassInfo.EventClass info1, ClassInfo.EventClass info2) {
            // Example: totals 5 and 3 give -1, so 5 sorts first. Comparing instead of subtracting
            // keeps large totals from overflowing.
            return (info1.coin_sum_point < info2.coin_sum_point)? 1:(info1.coin_sum_point > info2.coin_sum_point)? -1:0;
        }
    };

    // Descending by speaking points
    public static Comparator<ClassInfo.EventClass> compSpeak  = new Comparator<ClassInfo.EventClass>() {
        public int compare(ClassInfo.EventClass info1, ClassInfo.EventClass info2) {
            return (info1.speak_sum_point < info2.speak_sum_point)? 1:(info1.speak_sum_point > info2.speak_sum_point)? -1:0;
        }
    };

    /**
     * Holds a reference to the response list instead of a copy; a null list means no rows.
     */
    private class EventClassAdapter extends BaseAdapter {
        private ArrayList<ClassInfo.EventClass> arrEvent;
        private AdapterView.OnItemClickListener itemClickListener;

        public EventClassAdapter(AdapterView.OnItemClickListener onItemClickListener) {
            this.itemClickListener = onItemClickListener;
        }

        public void setData(ArrayList<ClassInfo.EventClass> arr_event) {
            this.arrEvent = arr_event;
            notifyDataSetChanged();
        }

        public ArrayList getData() {
            return this.arrEvent;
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
            // Every row reports id 0; the row click listener passes the position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Rows reuse the item_event layout. findViewById in ViewHolder returns null for
                // any id that layout lacks, and drawItem skips those views.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ClassInfo.EventClass event = (ClassInfo.EventClass) getItem(position);
            if (event == null) {
                convertView = null;

            } else {
                holder.drawItem(event);
                // Set on every bind so the listener captures this row's current position; the
                // callback gets a null parent and id 0.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(null, v, position, 0);
                        }
                    }
                });
            }

            return convertView;
        }

        private class ViewHolder {
            TextView txt_class_nm;
            TextView txt_class_coin;
            TextView txt_class_speak;

            public ViewHolder(View convertView) {
                txt_class_nm = (TextView) convertView.findViewById(R.id.txt_class_nm);
                txt_class_coin = (TextView) convertView.findViewById(R.id.txt_class_coin);
                txt_class_speak = (TextView) convertView.findViewById(R.id.txt_class_speak);

            }

            public void drawItem(ClassInfo.EventClass eventInfo) {
                if (txt_class_nm != null) {
                    txt_class_nm.setText(eventInfo.class_nm );
                }
                if (txt_class_coin != null) {
                    txt_class_coin.setText(String.valueOf(eventInfo.coin_sum_point));
                }
                if (txt_class_speak != null) {
                    txt_class_speak.setText(String.valueOf(eventInfo.speak_sum_point));
                }
            }
        }
    }
}
