/*
 * Shows a book's chapters as a class learning-status report and opens per-chapter learner lists.
 * onCreate reads the book and class from the intent, then builds the list with a report-mode
 * ChapterListAdapter. It then requests GetReportChapterListForClass for the book UID. A non-null
 * response is stored, its chapters go to the adapter, and updateControl fills the header with
 * title, publisher, writer and cover. getExtras must run before initControl, because the title
 * uses mClassName and the adapter uses mBookID.
 */
package com.hello.tutor_ko.activity.admin;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;
import com.hello.tutor_ko.activity.admin.learnstate.ReportChapterLearnUserListActivity;
import com.hello.tutor_ko.activity.chapter.ChapterListAdapter;
import com.hello.tutor_ko.database.model.Chapter;
import com.hello.tutor_ko.file.cache.ImageCacheManager;
import com.hello.tutor_ko.net.http.HttpRequesterTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.report.GetReportChapterListForClass;
import com.hello.tutor_ko.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReportChapterListActivity extends BaseActivity {
    private static final float MAX_TEXT_SCALE_DELTA = 0.3f;

    /**
     * Response model for the report request. arrChapter is both the adapter data and the list
     * passed to the learner screen.
     */
    public static class ReportChapter {
        public int idx;
        public String writer;
        public String coverImage;
        public String publisher;
        public String bookUID;
        public String title;
        public String description;
        public ArrayList<Chapter> arrChapter;
    }

    private ChapterListAdapter mListAdapter;

    private String mBookID;
    private String mBookType;
    private String mClassName;
    private int mClassID;
    private int mLevelGrade;

    /**
     * Stays null until the first non-null response. updateControl does nothing while it is null.
     */
    private ReportChapter mReportChapter = null;
    /**
     * Dismissed and cleared in onDestroy when set.
     */
    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_list);
        getExtras();
        initControl();
        loadListData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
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

    private void getExtras() {
        if (getIntent() != null) {
            mBookID = getIntent().getStringExtra("bookUID");
            mBookType = getIntent().getStringExtra("bookType");
            mClassName = getIntent().getStringExtra("className");
            // Missing int extras fall back to 0.
            mClassID = getIntent().getIntExtra("classID", 0);
            mLevelGrade = getIntent().getIntExtra("levelGrade", 0);
        }
    }

    @Override
    protected void initControl() {
        super.initControl();

        setActionBarTitleCenter();                                                // 타이틀 가운데 표시
        setActionBarTitleColor(getResources().getColor(R.color.color_01)); // 타이틀 색상 (기본 색상)
        setActionBarBackgroundColor(getResources().getColor(R.color.color_12)); // 액션바 바닥 색상

        // The title is the class name plus a fixed suffix, for example "3A" becomes "3A 학습현황".
        setTitle(mClassName + " 학습현황");
        ListView listView = (ListView)findViewById(R.id.list_chapter);
        mListAdapter = new ChapterListAdapter(this, mBookID, null, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ArrayList<Chapter> arrChapter = mListAdapter.getData();
                // Ignores taps outside the current data, for example position 5 when the adapter
                // holds 5 chapters.
                if(arrChapter != null && arrChapter.size() > position){
                    Intent i = new Intent(ReportChapterListActivity.this, ReportChapterLearnUserListActivity.class);
                    // Passes the whole chapter list plus the tapped index rather than one chapter.
                    // This lets the next screen work with any chapter of the book.
                    i.putParcelableArrayListExtra("EXTRA_CHAPTER_LIST", arrChapter);
                    i.putExtra("EXTRA_CURRENT_CHAPTER_IDX", position);
                    i.putExtra("className", mClassName);
                    i.putExtra("classID", mClassID);
                    // Relies on mReportChapter being set, which holds whenever the adapter has
                    // data, because both are assigned from the same response.
                    i.putExtra("EXTRA_BOOK_TITLE", mReportChapter.title);
                    startActivity(i);
                }
            }
        });
        // The report flag is set before the adapter is attached to the list.
        mListAdapter.isReport = true;
        listView.setAdapter(mListAdapter);
    }

    @Override
    protected void loadListData() {
        HttpRequesterTutor mReq = new HttpRequesterTutor();
        // Errors and request failures are not acted on, so the list and header stay empty.
        mReq.request(new GetReportChapterListForClass(mBookID, new HttpResponseListener<ReportChapter>() {
            @Override
            public void onResponse(int tag, JSONObject requestAttribute, ReportChapter data) {
                if(data != null) {
                    mReportChapter = data;
                    // Chapters are given to the adapter before updateControl fills the header from
                    // the same response.
                    mListAdapter.setData(data.arrChapter);
                    updateControl();
                }
            }

            @Override
            public void onResponseError(int tag, JSONObject requestAttribute, String err, String msg) {

            }

            @Override
            public void onRequestFail(int tag, String msg) {

            }
        }));
    }

    @Override
    protected void updateControl() {
        if(mReportChapter != null){
            ((TextView)findViewById(R.id.txt_title)).setText(mReportChapter.title);
            ((TextView)findViewById(R.id.txt_publishing)).setText(mReportChapter.publisher);
            ((TextView)findViewById(R.id.txt_writer)).setText(mReportChapter.writer);

            ImageCacheManager.loadBookCoverImage(mReportChapter.coverImage, (ImageView)findViewById(R.id.img_cover)
                    , "", false, new ImageCacheManager.ImageLoadListener() {
                        @Override
                        public void result(boolean bsuccess, int i) {
                            // On a failed cover load, the default book image is shown instead. The
                            // view is invalidated in either case so it redraws.
                            if(!bsuccess){
                                ((ImageView)findViewById(R.id.img_cover)).setImageResource(R.drawable.img_default_book);
                            }
                            findViewById(R.id.img_cover).invalidate();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
