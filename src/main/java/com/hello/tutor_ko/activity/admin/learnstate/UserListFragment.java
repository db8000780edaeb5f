/*
 * Shows, for one chapter of a book and one class, a list of students with a grid of learning
 * status for each part. createFragment packs the ids, the student list and paging values into the
 * arguments, and getArg reads them back in onActivityCreated. refresh posts initControl to the
 * main thread, and initControl sends a report request. On a non-null response each Student gets
 * its status from the report and a new StudentAdapter is bound. Each adapter row holds one
 * LearnLayout per entry of the student's arrLearn, and each LearnLayout sets the state of five
 * part icons from a finish count.
 */
package com.hello.tutor_ko.activity.admin.learnstate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseFragment;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.net.http.HttpRequesterTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.report.GetReportUserListLearnStateDetail;
import com.hello.tutor_ko.net.protocol.report.model.ReportLearnState;
import com.hello.tutor_ko.net.protocol.report.model.Student;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;

public class UserListFragment extends BaseFragment {
    protected final String TAG = getClass().getSimpleName();

    /**
     * Query keys for the report request; only getArg sets them, from the arguments bundle.
     */
    int orgID;
    int classID;
    String bookUID;
    String chapterUID;
    /**
     * Students shown in the list; the response handler writes learning status into these same
     * objects before they are handed to the adapter.
     */
    ArrayList<Student> arrStudent;

    /**
     * Stores every value the fragment needs in its arguments, so getArg can restore them when the
     * system recreates the fragment. total is derived from the list: a null list gives 0, three
     * students give 3.
     */
    public static UserListFragment createFragment(int orgID, int classID,
                                                  String bookUID, String chapterUID,
                                                  ArrayList<Student> students,
                                                  int index) {
        UserListFragment fragment = new UserListFragment();

        Bundle arg = new Bundle();

        int total = 0;
        if(students != null){
            total = students.size();
        }

        arg.putInt("org_id", orgID);
        arg.putInt("classID", classID);
        arg.putString("bookUID", bookUID);
        arg.putString("chapterUID", chapterUID);

        // Stored as parcelables, so Student must be Parcelable; a null list is stored as null and
        // read back as null.
        arg.putParcelableArrayList("student_list", students);

        arg.putInt("index", index);
        arg.putInt("total", total);

        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_chapter_user_learn_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The query fields keep their defaults until this runs.
        getArg();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps mIsFirstCreate across recreation under the key initial_scroll_position.
        outState.putBoolean("initial_scroll_position", mIsFirstCreate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        release();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * getArguments must be non-null here, which holds when the fragment was built by
     * createFragment.
     */
    private void getArg(){
        Bundle arg = getArguments();

        orgID = arg.getInt("org_id");
        classID = arg.getInt("classID");
        bookUID = arg.getString("bookUID");
        chapterUID = arg.getString("chapterUID");

        // The page position and the list size that createFragment computed.
        mIndex = arg.getInt("index");
        mTotal = arg.getInt("total");

        arrStudent = arg.getParcelableArrayList("student_list");
    }

    @Override
    public void refresh() {
        super.refresh();

        // Posting defers initControl to a later main-thread message, after the lifecycle callback
        // that called refresh has returned; initControl then calls getView, so the view must still
        // exist when the message runs.
        new Handler(Looper
                .getMainLooper())
                .post(new Runnable() {
            @Override
            public void run() {
                initControl();
            }
        });
    }

    @Override
    public void release() {
        super.release();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // local
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void initControl(){
        ListView listView = (ListView)getView().findViewById(R.id.list);

        loadListData();
    }

    /**
     * Rebinds the list after a report arrives: each call makes a fresh adapter with no click
     * listener and passes the report's max_row as the row count.
     */
    private void updateControl() {
        View view = getView();
        // The response can arrive after the view is destroyed; returning here leaves the data in
        // fields and touches no views.
        if (view == null) {
            return;
        }
        ListView listView = (ListView)view.findViewById(R.id.list);

        StudentAdapter adpater = new StudentAdapter(getContext(), null);
        listView.setAdapter(adpater);

        adpater.setData(arrStudent, reportLearnState.max_row);
    }

    /**
     * Last report received; updateControl reads max_row from it, so updateControl is called only
     * after this is set.
     */
    ReportLearnState reportLearnState;
    /**
     * Sends one request for the chapter's per-student report. Only a non-null success response
     * changes state; the error and failure callbacks do nothing, so the list stays as it was.
     */
    protected void loadListData(){
        final GetReportUserListLearnStateDetail getReportUserListLearnStateDetail =
                new GetReportUserListLearnStateDetail(orgID, classID, bookUID, chapterUID, new HttpResponseListener<ReportLearnState>() {
                    @Override
                    public void onResponse(int responseCode, JSONObject requestAttribute, ReportLearnState response) {
                        if (response != null){
                            reportLearnState = response;

                            if (arrStudent != null) {
                                // Each student's status is built from the report's part types and
                                // from that student's entry in mapStudent, looked up by
                                // student_id.
                                for(Student student : arrStudent){
                                    student.setLearnStatus(reportLearnState.arrPartType,
                                            reportLearnState.mapStudent.get(student.student_id));
                                }
                            }

                            updateControl();
                        }
                    }

                    @Override
                    public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
                    }

                    @Override
                    public void onRequestFail(int responseCode, String data) {
                    }
                });

        new HttpRequesterTutor().request(getReportUserListLearnStateDetail);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // view
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public class LearnLayout extends LinearLayout{
        int idx;
        TreeMap<String, ReportLearnState.PartLearn> mapPart;
        AdapterView.OnItemClickListener itemClickListener;

        /**
         * Inflates the grid into this layout and draws it at once; mapPart is keyed by
         * PartType.toString().
         */
        public LearnLayout(Context context, AdapterView.OnItemClickListener itemClickListener,
                           TreeMap mapPart, int idx){
            super(context);

            this.itemClickListener = itemClickListener;
            this.mapPart = mapPart;
            this.idx = idx;

            LayoutInflater.from(getContext()).inflate(R.layout.item_chapter_student_learn_status_grid, this, true);

            updateControl();
        }

        /**
         * Used when inflated from XML; mapPart stays null, so nothing is drawn until setData is
         * called.
         */
        public LearnLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Lets a recycled row redraw for another student's entry without recreating the layout.
         */
        public void setData(TreeMap mapPart){
            this.mapPart = mapPart;
            updateControl();
        }

        private void updateControl(){
            // The two id arrays and the enum list are matched by index, so the i-th enum value
            // drives the i-th icon and label; the enum list needs at least five entries in this
            // order.
            int[] arrImgStatus = new int[]{R.id.img_status_w, R.id.img_status_b, R.id.img_status_d, R.id.img_status_r, R.id.img_status_q};
            int[] arrTxtName = new int[]{R.id.txt_name_w, R.id.txt_name_b, R.id.txt_name_d, R.id.txt_name_r, R.id.txt_name_q};

            ArrayList<Part.PartType> arrPartType = Part.PartType.toArrayListFromEnum();
            for(int i=0; i<arrImgStatus.length; i++){
                ImageView imgView = (ImageView)findViewById(arrImgStatus[i]);
                TextView txtView = (TextView)findViewById(arrTxtName[i]);
                final Part.PartType partType = arrPartType.get(i);

                if(mapPart != null) {
                    // Each part type in the enum needs an entry in mapPart.
                    ReportLearnState.PartLearn learn = mapPart.get(partType.toString());
                    String strIdx = "";
                    // A number suffix appears only when the part spans more than one row: with idx
                    // 0 and row 2 the label is the part's initial followed by 1; with row 1 it is
                    // the initial alone.
                    if(learn.row > 1){
                        strIdx = String.valueOf(idx + 1);
                    }
                    txtView.setText(partType.getInit() + strIdx);

                    // Parts absent from the chapter are made INVISIBLE rather than GONE, so the
                    // five columns keep their positions from row to row.
                    imgView.setVisibility(learn.isExist ? View.VISIBLE : View.INVISIBLE);
                    txtView.setVisibility(learn.isExist ? View.VISIBLE : View.INVISIBLE);
                    txtView.setEnabled(false);
                    imgView.setEnabled(false);

                    // status: 0 = not started, 1 = in progress, 2 = finished
                    int finish = learn.finish;
                    int status = 0;
                    // Each type finishes at a different count: WORD and BASIC at 1, Dialogue at 2,
                    // Reading and Quiz at 3. A value from 0 up to one below that count means in
                    // progress, and any other value leaves status 0. For Reading, finish 2 gives
                    // 1, finish 3 gives 2 and finish -1 gives 0.
                    switch (partType){
                        case WORD:
                        case BASIC:
                            if(finish == 0){
                                status = 1;
                            } else if(finish == 1){
                                status = 2;
                            }
                            break;
                        case Dialogue:
                            if(finish >= 0 && finish <= 1){
                                status = 1;
                            } else if(finish == 2){
                                status = 2;
                            }
                            break;
                        case Reading:
                        case Quiz:
                            if(finish >= 0 && finish <= 2){
                                status = 1;
                            } else if(finish == 3){
                                status = 2;
                            }
                            break;
                    }

                    // The drawable states carry the result: status 0 is disabled, 1 is enabled and
                    // selected, 2 is enabled and not selected.
                    txtView.setEnabled(status != 0);
                    imgView.setEnabled(status != 0);
                    imgView.setSelected(status == 1);
                    txtView.setSelected(status == 1);
                }
            }
        }
    }

    /**
     * Adapter over a student list; row is the report's max_row, passed to each holder when it
     * draws.
     */
    private class StudentAdapter extends BaseAdapter {
        int row = 0;
        Context context;
        ArrayList<Student> arrStudent;
        AdapterView.OnItemClickListener itemClickListener;

        public StudentAdapter(Context context, AdapterView.OnItemClickListener itemClickListener){
            this.context = context;
            this.itemClickListener = itemClickListener;
        }

        /**
         * Keeps the given list reference and redraws.
         */
        public void setData(ArrayList<Student> arrInfo, int row){
            arrStudent = arrInfo;
            this.row = row;
            notifyDataSetChanged();
        }
        public ArrayList<Student> getData(){return arrStudent;}

        @Override
        public int getCount() {
            return arrStudent == null ? 0 : arrStudent.size();
        }

        @Override
        public Object getItem(int position) {
            return arrStudent == null ? null : arrStudent.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled; the holder is cached in the view tag, so findViewById runs once
            // per row view.
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter_student, null);
                holder = new ViewHolder(convertView, row);
                convertView.setTag(holder);
            } else{
                holder = (ViewHolder) convertView.getTag();
            }

            Student info = (Student)getItem(position);
            if(info == null){
                convertView = null;
            }
            else{
                holder.drawItem(info, row);
                // The listener is replaced on each bind so that the captured position matches the
                // current row.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(itemClickListener != null){
                            itemClickListener.onItemClick(null, v, position, 0);
                        }
                    }
                });
            }

            return convertView;
        }

        private class ViewHolder{
            TextView txtName;
            ViewGroup layoutLearn;

            public ViewHolder(View itemView, int row){
                txtName = (TextView) itemView.findViewById(R.id.txt_name);
                layoutLearn = (ViewGroup) itemView.findViewById(R.id.layout_learn_grid);
            }

            public void drawItem(Student student, int row){
                if(txtName != null){
                    txtName.setText(student.student_nm);
                }

                if(layoutLearn != null){
                    // A new row view gets one LearnLayout per arrLearn entry. A recycled one
                    // reuses its children by index, so it must already have at least as many
                    // children as this student has entries.
                    if(layoutLearn.getChildCount() == 0) {
                        for(int i = 0; i<student.arrLearn.size(); i++) {
                            ((LinearLayout) layoutLearn).addView(new LearnLayout(context, null, student.arrLearn.get(i), i), i);
                        }
                    } else{
                        for(int i = 0; i<student.arrLearn.size(); i++) {
                            LearnLayout layout = (LearnLayout) layoutLearn.getChildAt(i);
                            layout.setData(student.arrLearn.get(i));
                        }
                    }
                    // Asks for a new layout pass after the children have changed.
                    layoutLearn.requestLayout();
                }
            }
        }
    }
}
