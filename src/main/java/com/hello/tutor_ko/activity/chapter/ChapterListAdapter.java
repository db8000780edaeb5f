/*
 * Binds chapters to list rows that show the title and a status view whose image, enabled state and
 * selected state depend on the book type and the chapter's learn status. For level books, a row is
 * locked until the previous chapter's status is 2. A locked row shows the lock image and gets no
 * click listener. In report mode, the status view is hidden and an arrow is shown instead.
 * setLevel must run before rows are created, because the ViewHolder constructor reads the type and
 * grade.
 */
package com.hello.tutor_ko.activity.chapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.database.model.Book;
import com.hello.tutor_ko.database.model.Chapter;

import java.util.ArrayList;

public class ChapterListAdapter extends ArrayAdapter<String> {
	private String mBookID;

	/**
	 * Defaults to the non-level type, so rows follow the plain status rules until setLevel is
	 * called.
	 */
	private String mBookType = Book.BookType.DEFAULT.toString();
	private int mLevelGrade = 0;

	private ArrayList<Chapter> itemChapterData = null;
	/**
	 * Read on every bind, so a change takes effect when rows are next drawn.
	 */
	public boolean isReport = false;

	final int bgColorArray[] = { R.color.color_09, R.color.color_06, R.color.color_02 };
	final int bgArray[] = { R.color.color_09, R.color.color_06, R.color.color_02 };
	final int titleArray[] = { R.string.title_start, R.string.title_chapter_progress, R.string.title_chapter_complete };

	private AdapterView.OnItemClickListener itemClickListener;

	public ChapterListAdapter(Activity context, String bookID, ArrayList<Chapter> itemData,
			AdapterView.OnItemClickListener itemClickListener) {
		super(context, R.layout.item_chapter);
		mBookID = bookID;
		this.itemChapterData = itemData;
		if (itemData == null) {
			this.itemChapterData = (ArrayList<Chapter>) new ArrayList();
		}
		this.itemClickListener = itemClickListener;
	}

	public void setData(ArrayList<Chapter> itemData) {
		this.itemChapterData = itemData;
		notifyDataSetChanged();
	}

	/**
	 * Does not refresh the list. It must run before the first getView, since ViewHolders created
	 * earlier set their image from the earlier values.
	 */
	public void setLevel(String bookType, int levelGrade) {
		mBookType = bookType;
		mLevelGrade = levelGrade;
	}

	public ArrayList<Chapter> getData() {
		return itemChapterData;
	}

	@Override
	public int getCount() {
		return itemChapterData == null ? 0 : itemChapterData.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; listeners receive the position instead.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Skips binding when the position is past the end of the list.
		if (itemChapterData != null && itemChapterData.size() > position) {
			Chapter chapter = itemChapterData.get(position);

			// 공통 타이틀
			holder.txtChapterTitle.setText(chapter.getTitle());
			holder.imgLearnStatus.setVisibility(isReport ? View.GONE : View.VISIBLE);
			holder.imgArrow.setVisibility(isReport ? View.VISIBLE : View.GONE);

			boolean isClickAble = true;
			// The type is compared case-insensitively here and in the ViewHolder.
			if (mBookType.equalsIgnoreCase(Book.BookType.LEVEL.toString())) {
				boolean isPrevComplete = false;

				// The first row is always open; any other row opens only when the previous
				// chapter's status is 2. For statuses [2, 1, 0], rows 0 and 1 are open and row 2
				// is locked.
				if (position > 0) {
					Chapter preChapter = itemChapterData.get(position - 1);
					if (preChapter.getLearnStatus() == 2)
						isPrevComplete = true;
				} else {
					isPrevComplete = true;
				}

				if (!isPrevComplete) {
					// 챕터 전체 리스트 뷰
					((ImageView) holder.imgLearnStatus).setImageResource(R.drawable.img_list_lock);
				} else {
					// 챕터 전체 리스트 뷰
					((ImageView) holder.imgLearnStatus).setImageResource(new int[] { R.drawable.btn_e3_status,
							R.drawable.btn_e4_status, R.drawable.btn_e5_status, R.drawable.btn_e6_status }[mLevelGrade - 3]);
					holder.imgLearnStatus.setEnabled(true);
					holder.imgLearnStatus.setSelected(false);

					// In level books, status 1 disables the view and status 2 selects it. The
					// plain branch below uses the opposite mapping.
					if (chapter.getLearnStatus() == 1) {
						holder.imgLearnStatus.setEnabled(false);
					} else if (chapter.getLearnStatus() == 2) {
						holder.imgLearnStatus.setSelected(true);
					}
				}
				isClickAble = isPrevComplete;
			} else {
				// 챕터 전체 리스트 뷰
				holder.imgLearnStatus.setEnabled(true);
				holder.imgLearnStatus.setSelected(false);

				if (chapter.getLearnStatus() == 1) {
					holder.imgLearnStatus.setSelected(true);
				} else if (chapter.getLearnStatus() == 2) {
					holder.imgLearnStatus.setEnabled(false);
				}
			}

			// Always true for non-level books; for level books it equals the unlock result.
			if (isClickAble)
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onItemClick(null, v, position, 0);
						}
					}
				});
			else
				// a recycled view may still carry the listener of an unlocked row
				convertView.setOnClickListener(null);
		}
		return convertView;
	}

	public class ViewHolder {
		private TextView txtChapterTitle = null;
		private View imgLearnStatus = null;
		private View imgArrow = null;

		public ViewHolder(View itemView) {
			txtChapterTitle = (TextView) itemView.findViewById(R.id.txt_chapter_title);
			imgLearnStatus = itemView.findViewById(R.id.btn_learn_status);
			imgArrow = itemView.findViewById(R.id.img_arrow);

			// Uses the adapter's type and grade as they are when the row is first inflated.
			if (mBookType.equalsIgnoreCase(Book.BookType.LEVEL.toString())) {
				((ImageView) imgLearnStatus).setImageResource(new int[] { R.drawable.btn_e3_status, R.drawable.btn_e4_status,
						R.drawable.btn_e5_status, R.drawable.btn_e6_status }[mLevelGrade - 3]);
			}
			// Keeps the status view from taking focus from the row, which handles the clicks.
			imgLearnStatus.setFocusable(false);
			imgLearnStatus.setSelected(false);
		}
	}
}
