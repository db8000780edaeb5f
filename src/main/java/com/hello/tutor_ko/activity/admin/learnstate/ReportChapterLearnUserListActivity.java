/*
 * Shows how each student in a class has progressed through one chapter of a book, with a swipeable
 * chapter pager above a student list. onCreate reads the chapter list, starting index, class and
 * book title from the intent, builds the pager and list, then fetches the class's students; the
 * learn state for the current chapter is requested only after that list arrives. Selecting a page
 * updates mCurrentChapterIdx and requests that chapter's learn state, and a reply is applied only
 * if its chapter is still the current one. Each applied reply attaches per-student part results to
 * the Student objects, and the list draws each student as a stack of LearnLayout grids, one per
 * row up to max_row.
 */
package com.hello.tutor_ko.activity.admin.learnstate;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;
import com.hello.tutor_ko.database.model.Chapter;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.net.http.HttpRequesterTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.report.GetReportUserListLearnStateDetail;
import com.hello.tutor_ko.net.protocol.report.GetStudentListInClass;
import com.hello.tutor_ko.net.protocol.report.model.ReportLearnState;
import com.hello.tutor_ko.net.protocol.report.model.Student;
import com.hello.tutor_ko.net.protocol.tutor.model.Organization;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.widget.CacheFragmentStatePagerAdapter;
import com.hello.tutor_ko.widget.NonSwipeAbleViewPager;
import com.hello.tutor_ko.widget.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;

public class ReportChapterLearnUserListActivity extends BaseActivity {

    private ArrayList<Chapter> mArrChapter;
    private ArrayList<Student> mArrStudent;
    /**
     * Index into mArrChapter of the page being shown; the learn-state reply checks it to discard
     * results for chapters the user has already left.
     */
    private int mCurrentChapterIdx;
    private String mClassName;
    private int mClassID;
    private int mOrgID;
    private ChapterPagerAdapter mChapterAdapter;
    private NonSwipeAbleViewPager mChapterPager;
    private StudentAdapter mStudentAdapter;
    private String mBookTitle;
    /**
     * Learn state of the chapter last applied; loadListData clears and nulls it before requesting
     * another chapter.
     */
    ReportLearnState mReportLearnState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_chapter_learn_user_list_pager);
        // getExtras must run before initControl, because the title, pager and starting page read
        // mClassName, mArrChapter and mCurrentChapterIdx.
        getExtras();
        initControl();
        loadUserListData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "onResume()");
        super.onResume();
    }

    /**
     * Missing extras fall back to 0 for the index and class ID and to null for the list and
     * strings; the organization ID comes from the serialized Organization rather than the intent.
     */
    private void getExtras() {
        if (getIntent() != null) {
            mArrChapter = getIntent().getParcelableArrayListExtra("EXTRA_CHAPTER_LIST");
            mCurrentChapterIdx = getIntent().getIntExtra("EXTRA_CURRENT_CHAPTER_IDX", 0);
            mClassName = getIntent().getStringExtra("className");
            mClassID = getIntent().getIntExtra("classID", 0);
            mBookTitle = getIntent().getStringExtra("EXTRA_BOOK_TITLE");
            Organization org = Organization.getOrganizationFromSerialize();
            mOrgID = org.getOrgID();
        }
    }

    @Override
    protected void initControl() {
        super.initControl();
        setActionBarTitleCenter();
        setActionBarTitleColor(getResources().getColor(R.color.color_01));
        setActionBarBackgroundColor(getResources().getColor(R.color.color_12));
        setTitle(mClassName + " 학습현황");

        findViewById(R.id.btn_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLearnStatusGuidePopup();
            }
        });

        initChapterPager();

        ListView uiListView = (ListView) findViewById(R.id.list_user);
        // The adapter starts without data, so the list stays empty until the first learn state is
        // applied; it gets no item listener.
        mStudentAdapter = new StudentAdapter(this, null);
        uiListView.setAdapter(mStudentAdapter);
    }

    /**
     * Fetches the class's students; on success it stores them and loads the current chapter, so it
     * expects mArrChapter to contain mCurrentChapterIdx.
     */
    protected void loadUserListData() {

        HttpRequesterTutor requestorTutor = new HttpRequesterTutor();
        requestorTutor.request(new GetStudentListInClass(mClassID, new HttpResponseListener<ArrayList<Student>>() {
            @Override
            public void onResponse(int responseCode, JSONObject requestAttribute, ArrayList<Student> arrStudent) {
                mArrStudent = arrStudent;

                // The first chapter load is chained here because onPageSelected skips loading
                // while mArrStudent is still null.
                loadListData(mArrChapter.get(mCurrentChapterIdx));
            }

            @Override
            public void onResponseError(int responseCode, JSONObject requestAttribute, String httpResponseData, String errorMsg) {

            }

            @Override
            public void onRequestFail(int reason, String responseData) {

            }
        }));
    }

    @Override
    protected void loadListData(Object item) {

        if (item != null) {
            final Chapter chapter = (Chapter) item;
            // Drops the previous chapter's per-student map so no stale results remain while the
            // new request is pending.
            if (mReportLearnState != null && mReportLearnState.mapStudent != null) {
                mReportLearnState.mapStudent.clear();
                mReportLearnState.mapStudent = null;
            }
            mReportLearnState = null;

            HttpRequesterTutor requestorTutor = new HttpRequesterTutor();
            requestorTutor.request(new GetReportUserListLearnStateDetail(mOrgID, mClassID, chapter.getBookID(), chapter.getChapterID(), new HttpResponseListener<ReportLearnState>() {
                @Override
                public void onResponse(int responseCode, JSONObject requestAttribute, ReportLearnState reportLearnState) {
                    // Identity check against the current chapter: if the user moved from chapter 0
                    // to chapter 1 before chapter 0's reply came back, that reply is ignored
                    // because mArrChapter.get(1) is a different object.
                    if (reportLearnState != null && chapter == mArrChapter.get(mCurrentChapterIdx)) {
                        mReportLearnState = reportLearnState;

                        for (Student student : mArrStudent) {
                            // Each student receives the part-type list and its own entry from
                            // mapStudent, looked up by student_id.
                            student.setLearnStatus(mReportLearnState.arrPartType, mReportLearnState.mapStudent.get(student.student_id));
                        }

                        // max_row tells the adapter how many LearnLayout grids each student row
                        // needs.
                        mStudentAdapter.setData(mArrStudent, mReportLearnState.max_row);
                        mStudentAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onResponseError(int responseCode, JSONObject requestAttribute, String httpResponseData, String errorMsg) {

                }

                @Override
                public void onRequestFail(int reason, String responseData) {
                }
            }));
        }
    }

    @Override
    protected void updateControl() {
        super.updateControl();
    }

    /**
     * The page listener is registered before the adapter and starting page are set, and swiping is
     * turned on for this pager.
     */
    private void initChapterPager() {
        mChapterPager = (NonSwipeAbleViewPager) findViewById(R.id.pager_chapter);
        mChapterPager.setSwipeEnable(true);

        mChapterPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int chapterIdx) {
                // Ignores indexes beyond the chapter list.
                if (mArrChapter != null && mArrChapter.size() > chapterIdx) {
                    mCurrentChapterIdx = chapterIdx;
                    // While students are still loading only the index is recorded;
                    // loadUserListData later loads whichever chapter is current at that time.
                    if (mArrStudent != null) {
                        loadListData(mArrChapter.get(chapterIdx));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mChapterAdapter = new ChapterPagerAdapter(getSupportFragmentManager());
        mChapterAdapter.setData(mArrChapter);
        mChapterPager.setAdapter(mChapterAdapter);
        mChapterPager.setCurrentItem(mCurrentChapterIdx);
        initIndicator(mChapterPager);
    }

    private void initIndicator(ViewPager pager) {
        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
        pageIndicator.setViewPager(pager);
        pageIndicator.setPageColor(getResources().getColor(R.color.color_03));
        pageIndicator.setFillColor(getResources().getColor(R.color.color_13));
        pageIndicator.setRadius(getResources().getDimension(R.dimen.unit_dp_size_8));
    }


    /**
     * Moves one page forward and reports whether it moved; with 5 chapters on page 4 the target is
     * 5, which is not below 5, so it returns false. A successful move goes through onPageSelected.
     */
    protected boolean nextChapterPage() {
        int current = mChapterPager.getCurrentItem() + 1;
        boolean isChange = false;
        if (current < mChapterAdapter.getCount()) {
            isChange = true;
            mChapterPager.setCurrentItem(current);
        }
        return isChange;
    }

    /**
     * Moves one page back; on page 0 the target is -1, so nothing changes and it returns false.
     */
    public boolean prevChapterPage() {
        int current = mChapterPager.getCurrentItem() - 1;
        boolean isChange = false;
        if (current >= 0) {
            isChange = true;
            mChapterPager.setCurrentItem(current);
        }
        return isChange;
    }

    /**
     * Pages are built from the activity's mArrChapter; each fragment is given its chapter, the
     * book title, its position and the chapter count.
     */
    private class ChapterPagerAdapter extends CacheFragmentStatePagerAdapter {
        ArrayList<Chapter> arrChapter = null;

        public ChapterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(ArrayList<Chapter> arrInfo) {
            arrChapter = arrInfo;
            notifyDataSetChanged();
        }

        @Override
        protected Fragment createItem(int position) {
            // Positions past the end of the list, or an absent list, yield no fragment.
            if (mArrChapter == null || mArrChapter.size() <= position)
                return null;

            return ChapterFragment.createFragment(mArrChapter.get(position), mBookTitle, position, mArrChapter.size());
        }

        @Override
        public int getCount() {
            return mArrChapter == null ? 0 : mArrChapter.size();
        }
    }

    /**
     * Returns null until the student request succeeds.
     */
    public ArrayList<Student> getArrStudent() {
        return mArrStudent;
    }

    /**
     * Lists students; row holds max_row from the last applied learn state and decides how many
     * grids each item shows.
     */
    private class StudentAdapter extends BaseAdapter {
        ArrayList<Student> arrStudent;
        Context context;
        AdapterView.OnItemClickListener itemClickListener;
        int row = 0;

        public StudentAdapter(Context context, AdapterView.OnItemClickListener listener) {
            this.context = context;
            itemClickListener = listener;
        }

        public void setData(ArrayList<Student> arrInfo, int maxRow) {
            arrStudent = arrInfo;
            row = maxRow;
            notifyDataSetChanged();
        }

        public ArrayList<Student> getData() {
            return arrStudent;
        }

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
            // Every item reports the same ID of 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null)
            {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter_student, null);
                // The holder caches the name view and grid container; recycled views reuse it
                // through the tag.
                holder = new ViewHolder(convertView, row);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            Student itemInfo = (Student)getItem(position);
            if(itemInfo == null)
            {
                convertView = null;
            }
            else
            {
                // row comes from the latest setData, so a recycled view is redrawn with the
                // current chapter's row count.
                holder.drawItem(itemInfo, row);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null)
                            itemClickListener.onItemClick(null, v, position, 0);
                    }
                });
            }

            return convertView;
        }

        private class ViewHolder {
            TextView txtName;
            ViewGroup layoutLearn;

            public ViewHolder(View convertView, int row) {
                txtName = (TextView) convertView.findViewById(R.id.txt_name);
                layoutLearn = (ViewGroup) convertView.findViewById(R.id.layout_learn_grid);
            }

            /**
             * Reuses the LearnLayout children of layoutLearn, one per row, and creates more only
             * when needed. With maxRow 2 and 3 children, the first two get data and are shown and
             * the third is GONE; with maxRow 3 and 1 child, child 0 gets data and new grids are
             * added at positions 1 and 2. student.arrLearn needs at least maxRow entries.
             */
            public void drawItem(Student student, int maxRow) {
                if (txtName != null) {
                    txtName.setText(student.student_nm);
                }

                if (layoutLearn != null) {
                    int nChildCount = layoutLearn.getChildCount();
                    if (nChildCount >= maxRow) {
                        for (int i = 0; i < maxRow; i++) {
                            ((LearnLayout)layoutLearn.getChildAt(i)).setData(student.arrLearn.get(i));
                            layoutLearn.getChildAt(i).setVisibility(View.VISIBLE);
                        }

                        for (int i = maxRow; i < nChildCount; i++) {
                            layoutLearn.getChildAt(i).setVisibility(View.GONE);
                        }
                    } else if (nChildCount < maxRow) {
                        for (int i = 0; i < nChildCount; i++) {
                            ((LearnLayout)layoutLearn.getChildAt(i)).setData(student.arrLearn.get(i));
                            layoutLearn.getChildAt(i).setVisibility(View.VISIBLE);
                        }
                        for (int i = nChildCount; i < maxRow; i++) {
                            // A new grid is built with its row index, which its labels use for
                            // numbering.
                            LearnLayout learnLayout = new LearnLayout(context, null, student.arrLearn.get(i), i);
                            layoutLearn.addView(learnLayout, i);
                        }
                    }
                    layoutLearn.requestLayout();
                }
            }
        }
    }

    /**
     * One grid of five part icons and labels showing a student's progress in one row of a chapter;
     * idx is that row's index.
     */
    public class LearnLayout extends LinearLayout {

        /**
         * Keyed by the string form of each PartType.
         */
        TreeMap<String, ReportLearnState.PartLearn> mapPart;
        AdapterView.OnItemClickListener itemClickListener;
        int idx;

        public LearnLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Inflates the grid layout into this view itself, so updateControl can find the icons and
         * labels with findViewById.
         */
        public LearnLayout(Context context, AdapterView.OnItemClickListener listener, TreeMap mapPart, int idx) {
            super(context);
            itemClickListener = listener;
            this.mapPart = mapPart;
            this.idx = idx;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(R.layout.item_chapter_student_learn_status_grid, this, true);

            updateControl();
        }

        /**
         * Replaces only the part map; idx stays as set at construction.
         */
        public void setData(TreeMap mapPart) {
            this.mapPart = mapPart;
            updateControl();
        }

        private void updateControl() {
            // The i-th image ID and i-th label ID are paired with the i-th entry of
            // Part.PartType.toArrayListFromEnum().
            int[] arrImgStatus = {R.id.img_status_w, R.id.img_status_b, R.id.img_status_d, R.id.img_status_r, R.id.img_status_q};
            int[] arrTxtName = {R.id.txt_name_w, R.id.txt_name_b, R.id.txt_name_d, R.id.txt_name_r, R.id.txt_name_q};
            ArrayList<Part.PartType> arrPartType = Part.PartType.toArrayListFromEnum();

            for (int i = 0; i < arrImgStatus.length; i++) {
                ImageView imgPart = (ImageView) findViewById(arrImgStatus[i]);
                TextView txtPart = (TextView) findViewById(arrTxtName[i]);
                Part.PartType partType = arrPartType.get(i);
                // With a null map the views keep whatever state they already had.
                if (mapPart != null) {
                    ReportLearnState.PartLearn partLearn = mapPart.get(partType.toString());

                    String strRow = "";
                    // A row number is appended only when the part has more than one row: with idx
                    // 1 and row 2 the label is the part's initial followed by 2, with row 1 it is
                    // the initial alone.
                    if (partLearn.row > 1) {
                        strRow = String.valueOf(idx + 1);
                    }
                    txtPart.setText(partType.getInit() + strRow);
                    // INVISIBLE rather than GONE keeps the slot's space, so the remaining parts
                    // stay in their grid positions.
                    imgPart.setVisibility(partLearn.isExist ? VISIBLE : INVISIBLE);
                    txtPart.setVisibility(partLearn.isExist ? VISIBLE : INVISIBLE);

                    // Both views start disabled before the part's progress is worked out.
                    txtPart.setEnabled(false);
                    imgPart.setEnabled(false);

                    // 0: not started, 1: in progress, 2: finished
                    int isFinish = 0;
                    int finish = partLearn.finish;
                    // Thresholds differ by part: Word and Basic count 0 as in progress and 1 as
                    // finished; Dialogue counts 0 to 1 as in progress and 2 as finished; Reading
                    // and Quiz count 0 to 2 as in progress and 3 as finished. Negative values and
                    // values past the finished number leave it at 0. For example, Quiz with finish
                    // 2 gives 1 and with finish 3 gives 2.
                    switch (partType) {
                        case WORD:
                        case BASIC :
                            if (finish == 0) {
                                isFinish = 1;
                            } else if (finish == 1) {
                                isFinish = 2;
                            }
                            break;
                        case Dialogue:
                            if (finish < 0) {

                            }
                            else if (finish <= 1) {
                                isFinish = 1;
                            } else if (finish == 2) {
                                isFinish = 2;
                            }
                            break;
                        case Reading:
                        case Quiz:
                            if (finish < 0) {

                            } else if (finish <= 2) {
                                isFinish = 1;
                            } else if (finish == 3) {
                                isFinish = 2;
                            }
                            break;
                    }
                    // Enabled marks a started part and selected marks a finished one; a part with
                    // finish 0 in Dialogue is enabled but not selected.
                    txtPart.setEnabled(isFinish != 0);
                    imgPart.setEnabled(isFinish != 0);
                    imgPart.setSelected(isFinish == 2);
                    txtPart.setSelected(isFinish == 2);
                }
            }
        }
    }

    /**
     * Opens the status legend in a dialog with no title and a transparent window background, so
     * only the layout's own content shows; it closes with the back key or the close button.
     */
    private void showLearnStatusGuidePopup() {
        final Dialog dlg = new Dialog(this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(R.layout.popup_dialog_learn_status);
        dlg.setCancelable(true);

        dlg.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }
}
