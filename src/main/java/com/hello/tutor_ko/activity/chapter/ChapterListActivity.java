/*
 * Shows one book's chapters. It reads the book id, book type and level grade from the launching
 * intent, sets up the chapter adapter, then loads the book and its chapters on a background task
 * while a progress popup is shown. Both the task's result and the DataManager response callback go
 * through updateChapterList, and updateControl fills in the book header. Tapping a clickable row
 * opens PartActivity with request code 113 and saves the chapter title in Preferences. Returning
 * from that request reloads everything, so learn statuses shown in the list are refreshed.
 */
package com.hello.tutor_ko.activity.chapter;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;
import com.hello.tutor_ko.activity.part.PartActivity;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.Book;
import com.hello.tutor_ko.database.model.Chapter;
import com.hello.tutor_ko.file.cache.ImageCacheManager;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.PopupUtil;
import com.hello.tutor_ko.utils.Preferences;
import com.hello.tutor_ko.utils.TimeUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChapterListActivity extends BaseActivity {

	private ListView mListChapter;
	private ChapterListAdapter mListAdapter;

	// =========================================================================
	// data
	// =========================================================================
	private DataManager mDataManager = new DataManager(); // 화면에서 사용할 데이터들을 가져오기 위한 메니저.
	private DatabaseController mDbCtrl = new DatabaseController();
	private Book mBook = null;
	/**
	 * The list the click handler indexes by position; it must be the same list the adapter
	 * displays, which updateChapterList ensures.
	 */
	private ArrayList<Chapter> mArrChapter = null;

	private String mBookID;
	private String mBookType;
	private int mLevelGrade;
	private Dialog mProgressDialog;

	// =========================================================================
	// activity life cycle
	// =========================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapter_list);

		// Order matters: initControl and loadListData both use the id and type read by getExtras.
		getExtras();
		initControl();
		loadListData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes a progress popup that is still open when the activity is destroyed.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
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

	// Menu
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

	private static final float MAX_TEXT_SCALE_DELTA = 0.3f;

	// =========================================================================
	// override, implements
	// =========================================================================
	private void getExtras() {
		if (getIntent() != null) {
			mBookID = getIntent().getStringExtra("bookUID");
			mBookType = getIntent().getStringExtra("bookType");
			// Defaults to grade 0 when the extra is missing; the adapters index their per-grade
			// drawables with grade minus 3.
			mLevelGrade = getIntent().getIntExtra("levelGrade", 0);
		}
	}

	@Override
	protected void initControl() {
		super.initControl();

		setActionBarTitleCenter();
		setActionBarTitleColor(getResources().getColor(R.color.color_01));
		setActionBarBackgroundColor(getResources().getColor(R.color.color_12));

		mListChapter = (ListView) findViewById(R.id.list_chapter);

		// The adapter starts with no chapters; rows arrive later through updateChapterList.
		mListAdapter = new ChapterListAdapter(this, mBookID, null, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is the row position passed by the adapter, which matches mArrChapter
				// because both hold the same list.
				final Chapter chapter = mArrChapter.get(position);
				Intent i = new Intent(ChapterListActivity.this, PartActivity.class);
				i.putExtra("bookUID", chapter.getBookID());
				i.putExtra("bookType", mBookType);
				i.putExtra("levelGrade", mLevelGrade);
				i.putExtra("chapterUID", chapter.getChapterID());
				i.putExtra("sequence", position);

				Preferences pref = new Preferences();
				pref.set("lastChapterName", chapter.getTitle());

				// Request code 113 is matched in onActivityResult to trigger a reload.
				startActivityForResult(i, 113);
			}
		});
		mListChapter.setAdapter(mListAdapter);

		// Only level books pass their grade to the adapter, which enables the lock chain and the
		// per-grade icons. The intent must carry bookType, since equals is called on it.
		if (mBookType.equals(Book.BookType.LEVEL.toString())) {
			mListAdapter.setLevel(mBookType, mLevelGrade);
		}
	}

	@Override
	protected void loadListData() {
		// onPostExecute does not close this popup; only the DataManager listener callbacks, or
		// onDestroy, dismiss it.
		mProgressDialog = PopupUtil.showProgressPopup(this, getString(R.string.guide_data_initialize));
		new AsyncTask<Void, Void, ArrayList<Chapter>>() {
			@Override
			protected ArrayList<Chapter> doInBackground(Void... params) {

				// Runs off the UI thread; mBook set here is read by updateControl in
				// onPostExecute.
				mBook = mDbCtrl.getBook(mBookID);
				LogUtil.d(TAG, "Book Load");

				// The call is made with true and a listener. When the listener receives null data,
				// it calls again with false and no listener and uses that result instead. The
				// chapters may therefore reach updateChapterList twice, once from the return value
				// and once from the callback.
				ArrayList<Chapter> arrChapters = mDataManager.loadChaptersForDirect(true, mBookID, mBookType,
						new HttpResponseListener<ArrayList<Chapter>>() {
							@Override
							public void onResponse(int responseCode, JSONObject requestAttribute,
									ArrayList<Chapter> responseData) {
								if (responseData == null)
									responseData = mDataManager.loadChaptersForDirect(false, mBookID, mBookType, null);

								// Re-reads the book so the header data reflects whatever the
								// response stored.
								mBook = mDbCtrl.getBook(mBookID);
								updateChapterList(responseData);

								if (mProgressDialog != null)
									mProgressDialog.dismiss();
								mProgressDialog = null;
							}

							@Override
							public void onResponseError(int responseCode, JSONObject requestAttribute, String errorCode,
									String errorMessage) {
								// Errors and request failures only close the popup; the list keeps
								// whatever onPostExecute put in it.
								if (mProgressDialog != null)
									mProgressDialog.dismiss();
								mProgressDialog = null;
							}

							@Override
							public void onRequestFail(int requestCode, String failMessage) {
								if (mProgressDialog != null)
									mProgressDialog.dismiss();
								mProgressDialog = null;
							}
						});

				return arrChapters;
			}

			@Override
			protected void onPostExecute(ArrayList<Chapter> result) {
				super.onPostExecute(result);

				// Fills the header first, then the list from the returned value. The listener
				// callback may replace that list again.
				updateControl();
				updateChapterList(result);
			}
		}.execute();

		// Logged as soon as the task is scheduled, before any data has loaded.
		LogUtil.d(TAG, "loadChapterData()");
	}

	@Override
	protected void updateControl() {
		if (mBook != null) {
			setTitle(mBook.getTitle());

			((TextView) findViewById(R.id.txt_title)).setText(mBook.getTitle());
			((TextView) findViewById(R.id.txt_publishing)).setText(mBook.getPublishingName());
			((TextView) findViewById(R.id.txt_writer)).setText(mBook.getWriterName());
			((TextView) findViewById(R.id.txt_last_update)).setText(TimeUtil.UTCLongToOnlyYearFormat(mBook
					.getLastUpdate()));

			ImageCacheManager.loadBookCoverImage(mBook.getCoverImage(), (ImageView) findViewById(R.id.img_cover), "",
					false, new ImageCacheManager.ImageLoadListener() {
						@Override
						public void result(boolean bSuccess, int requestID) {
							// When the cover fails to load, the default book image is used
							// instead; the view is redrawn either way.
							if (!bSuccess) {
								((ImageView) findViewById(R.id.img_cover)).setImageResource(R.drawable.img_default_book);
							}
							findViewById(R.id.img_cover).invalidate();
						}
					});

			// The description is shown only when it is non-empty; otherwise its visibility stays
			// as the layout defines it.
			if (mBook.getDescription() != null && mBook.getDescription().length() > 0) {
				findViewById(R.id.txt_description).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txt_description)).setText(mBook.getDescription());
			}
		}
	}

	private void updateChapterList(ArrayList<Chapter> arrChapter) {
		mArrChapter = arrChapter;
		// The adapter receives the same list instance, so click positions and mArrChapter stay
		// aligned.
		mListAdapter.setData(mArrChapter);

		ProgressBar chapterProgress = (ProgressBar) findViewById(R.id.progressbar_chapter);
		if (arrChapter != null) {
			// Max is the chapter count and progress is half of it, using integer division: 9
			// chapters gives 4 of 9. The bar is then hidden regardless.
			chapterProgress.setMax(arrChapter.size());
			chapterProgress.setProgress(arrChapter.size() / 2);
		}
		chapterProgress.setVisibility(View.GONE);

		TextView txtProgress = (TextView) findViewById(R.id.txt_chapter_progress);
		// The first number is the fixed value 5: 12 chapters gives "05/12", and null gives
		// "05/00". The text is hidden right after.
		txtProgress.setText(String.format("%02d/%02d", 5, arrChapter == null ? 0 : arrChapter.size()));
		txtProgress.setVisibility(View.GONE);
	}

	// =========================================================================
	// callback
	// =========================================================================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 113:
			// Reloads after PartActivity returns, whatever the result code, so chapter statuses
			// are refreshed.
			loadListData();
			break;
		default:
			break;
		}
	}
}
