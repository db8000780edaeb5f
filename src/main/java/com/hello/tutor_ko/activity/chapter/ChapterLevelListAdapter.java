/*
 * Displays a list of chapters, each row showing the chapter title and a status icon. The icon is
 * picked from a table indexed by the level grade and by the chapter's learn status. Clicking a row
 * passes its position to the click listener given to the constructor. setData swaps in a new list
 * and refreshes the rows. Inflated rows are reused through a ViewHolder stored as the view's tag.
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
import com.hello.tutor_ko.database.model.Chapter;

import java.util.ArrayList;

public class ChapterLevelListAdapter extends ArrayAdapter<String> {

	/**
	 * The list the rows are drawn from; setData replaces it and may set it to null, so getCount
	 * and getView both check for null.
	 */
	private ArrayList<Chapter> itemChapterData = null;
	private int levelGrade = 0;

	/**
	 * Rows are indexed by level grade minus 3, covering grades 3 to 6. Columns are indexed by
	 * learn status plus 1, so status -1 shows the lock, 0 and 1 show the two grade images, and 2
	 * shows the pass image. For example, grade 5 with status 2 reads arrStatusID[2][3].
	 */
	final int arrStatusID[][] = {
			// 0 1 2 3
			{ R.drawable.img_list_lock, R.drawable.img_list_e3_00,
					R.drawable.img_list_e3_01, R.drawable.img_list_e3_pass },
			{ R.drawable.img_list_lock, R.drawable.img_list_e4_00,
					R.drawable.img_list_e4_01, R.drawable.img_list_e4_pass },
			{ R.drawable.img_list_lock, R.drawable.img_list_e5_00,
					R.drawable.img_list_e5_01, R.drawable.img_list_e5_pass },
			{ R.drawable.img_list_lock, R.drawable.img_list_e6_00,
					R.drawable.img_list_e6_01, R.drawable.img_list_e6_pass }
	};
	private AdapterView.OnItemClickListener itemClickListener;

	public ChapterLevelListAdapter(Activity context, int level, ArrayList<Chapter> itemData,
			AdapterView.OnItemClickListener itemClickListener) {
		super(context, R.layout.item_chapter);
		this.levelGrade = level;
		this.itemChapterData = itemData;
		if (itemData == null) {
			this.itemChapterData = (ArrayList<Chapter>) new ArrayList<Chapter>();
		}
		this.itemClickListener = itemClickListener;
	}

	public void setData(ArrayList<Chapter> itemData) {
		this.itemChapterData = itemData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return itemChapterData == null ? 0 : itemChapterData.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, and the click callback also passes 0 as the id, so listeners
		// must identify rows by position.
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

		// Skips binding when the position is past the end of the list; the recycled view then
		// keeps its old content.
		if (itemChapterData != null && itemChapterData.size() > position) {
			Chapter chapter = itemChapterData.get(position);

			// 최초 첫번째 챕터는 항상 오픈한다.
			if (position == 0 && chapter.getLearnStatus() == -1)
				chapter.setLearnStatus(0);

			holder.txtChapterTitle.setText(chapter.getTitle());

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						// The AdapterView argument is null, so the listener may use only the view
						// and the position.
						itemClickListener.onItemClick(null, v, position, 0);
					}
				}
			});

			// A grade below 3 is raised to 3 and kept in the field for every later row. The table
			// has entries only for grades 3 to 6.
			if (levelGrade < 3)
				levelGrade = 3;
			final int statusID = arrStatusID[levelGrade - 3][chapter.getLearnStatus() + 1];
			holder.imgLearnStatus.setImageResource(statusID);
		}
		return convertView;
	}

	public class ViewHolder {
		private TextView txtChapterTitle = null;
		private ImageView imgLearnStatus = null;

		public ViewHolder(View itemView) {
			txtChapterTitle = (TextView) itemView.findViewById(R.id.txt_chapter_title);
			imgLearnStatus = (ImageView) itemView.findViewById(R.id.btn_learn_status);
			// Stops the icon from taking focus from the row, which receives the clicks.
			imgLearnStatus.setFocusable(false);
			imgLearnStatus.setSelected(false);
		}
	}
}
