/*
 * Shows one chapter page: the book name, the chapter title and left and right arrows that ask the
 * host activity to move to the previous or next chapter. createFragment packs the chapter, book
 * name, page index and page count into the arguments, and onActivityCreated unpacks them. refresh,
 * called from onViewCreated, posts initControl to the main thread so that the views are filled
 * after the current callbacks. An arrow is hidden at each end of the page range.
 */
package com.hello.tutor_ko.activity.admin.learnstate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseFragment;
import com.hello.tutor_ko.database.model.Chapter;

public class ChapterFragment extends BaseFragment {
    protected final String TAG = getClass().getSimpleName();

    private Chapter chapter;
    private String bookName;

    /**
     * index is the page's zero-based position and total is the page count; together they decide
     * which arrows are hidden.
     */
    public static ChapterFragment createFragment(Chapter chapter, String bookName, int index, int total) {
        ChapterFragment fragment = new ChapterFragment();

        Bundle arg = new Bundle();
        arg.putSerializable("chapter", chapter);
        arg.putString("bookName", bookName);
        arg.putInt("index", index);
        arg.putInt("total", total);

        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pager_chapter_info, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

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

    private void getArg() {
        Bundle arg = getArguments();
        // The arguments must come from createFragment; without them getArguments returns null and
        // this line fails.
        chapter = (Chapter) arg.getSerializable("chapter");
        bookName = arg.getString("bookName");
        mIndex = arg.getInt("index");
        mTotal = arg.getInt("total");
    }

    @Override
    public void refresh() {
        // onViewCreated runs before onActivityCreated, where getArg fills chapter, so initControl
        // is posted to the main looper rather than called directly and runs once the current
        // lifecycle callbacks have finished.
        super.refresh();
        // 컨트롤 갱신
        new Handler(Looper.getMainLooper()).post(new Runnable() {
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

    private void initControl() {
        // Without a chapter the page keeps its layout defaults and the arrows get no listeners.
        if( chapter != null ) {
            ((TextView)getView().findViewById(R.id.txt_book_name)).setText(bookName);
            ((TextView)getView().findViewById(R.id.txt_lesson_name)).setText(chapter.getTitle());

            getView().findViewById(R.id.btn_arrow_left).setVisibility(View.VISIBLE);
            // The click handlers cast the host to ReportChapterLearnUserListActivity, so this
            // fragment only works inside that activity.
            getView().findViewById(R.id.btn_arrow_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ReportChapterLearnUserListActivity) getActivity()).prevChapterPage();
                }
            });

            getView().findViewById(R.id.btn_arrow_right).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_arrow_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ReportChapterLearnUserListActivity) getActivity()).nextChapterPage();
                }
            });

            // Both checks run after the arrows were made visible; with total 1 and index 0, both
            // arrows end up hidden.
            if( mIndex == 0 ) {
                getView().findViewById(R.id.btn_arrow_left).setVisibility(View.INVISIBLE);
            }

            if( mIndex == mTotal - 1 ) {
                getView().findViewById(R.id.btn_arrow_right).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the chapter read from the arguments, or null before getArg has run.
     */
    public Chapter getChapter() {
        return chapter;
    }
}
