/*
 * Renders reading lessons as a list in which each row shows an optional photo and either a title
 * or a body sentence, built as styled, clickable text. getView reuses row holders, hides all three
 * views, then shows only the ones the item needs. Tapping a sentence while the parent activity is
 * not playing does one of two things. In echo and shadow scenarios it hands the position to the
 * activity's learn playback; otherwise it speaks the translated text by TTS and marks the item as
 * playing until the TTS callback clears it. Recognition results on an item recolor the sentence's
 * words by score, and resetItems or resetTTSItems clear that state and redraw the list.
 */
package com.hello.tutor_ko.activity.learn.reading;

import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.PhotoViewActivity;
import com.hello.tutor_ko.activity.learn.BaseScenarioAdapter;
import com.hello.tutor_ko.activity.learn.scenario.Scenario;
import com.hello.tutor_ko.audio.LearnPlayer;
import com.hello.tutor_ko.audio.RecognizeData;
import com.hello.tutor_ko.database.model.Content;
import com.hello.tutor_ko.database.model.ContentGroup;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.file.cache.ImageCacheManager;
import com.hello.tutor_ko.utils.InputUtil;
import com.hello.tutor_ko.utils.Utils;
import com.hello.tutor_ko.widget.SentenceClickableSpan;

import java.util.ArrayList;

/**
 * Uses the reading activity for inflation, resources, playback state and starting the photo
 * viewer. mLearnItems, mListParent and mScenarioType are not declared here and come from the base
 * adapter.
 */
public class ReadingLearnAdapter extends BaseScenarioAdapter {
	private ReadingLearnActivity mParentActivity;


	public ReadingLearnAdapter(ReadingLearnActivity activity) {
		super();
		mParentActivity = activity;
		// Looks up the list view in the activity's layout, so the activity must have set its
		// content view before it creates this adapter.
		mListParent = (ListView) mParentActivity.findViewById(R.id.list_content);
	}

	/**
	 * Clears both the TTS highlight and any recognition result from every item, so rows go back to
	 * plain source coloring. resetTTSItems clears only the highlight and keeps the word scores.
	 */
	public void resetItems() {
		for (LearnItem li : mLearnItems) {
			li.setIsTtsPlaying(false);
			li.setRecognizeData(null);
		}

		notifyDataSetChanged();
	}

	public void resetTTSItems()
	{
		for(LearnItem li : mLearnItems)
		{
			li.setIsTtsPlaying(false);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null item list yields an empty list rather than a failure.
		return mLearnItems == null ? 0 : mLearnItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mLearnItems == null ? null : mLearnItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Inflates a new row only when there is none to recycle; a recycled row keeps its holder
		// in the tag. initView then hides every view so nothing from the previous item shows
		// through.
		if (convertView == null) {
			convertView = LayoutInflater.from(mParentActivity).inflate(R.layout.item_reading_learn, null);
			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LearnItem item = (LearnItem)getItem(position);
		holder.initView(position);
		holder.processView(item, position);

		return convertView;
	}

	/**
	 * Appends one sentence to spa, creating a builder when spa is null, and returns it. The
	 * trailing space lies outside the clickable span, which keeps appended sentences apart. The
	 * span carries the source color from the recognition result, the isPlaying selection flag, and
	 * a translucent background only while TTS is playing for this item.
	 */
	private SpannableStringBuilder makeSpannableString(SpannableStringBuilder spa, LearnItem item,  String strContent, final int position) {
		if(spa == null) {
			spa = new SpannableStringBuilder();
		}

		SpannableString content = new SpannableString(strContent + " ");

		int srcColor = InputUtil.getSourceTextColor(mParentActivity, item.getRecognizeData());
		boolean isSelected = item.isPlaying();
		int backgroundColor = 0;
		if(item.isTtsPlaying())
			backgroundColor = mParentActivity.getResources().getColor(R.color.color_22_op30);

		SentenceClickableSpan clickSpan = new SentenceClickableSpan(item, srcColor, backgroundColor, isSelected, new SentenceClickableSpan.ClickableSpanListener() {
			@Override
			public void onClick(Object obj) {
				final LearnItem li = (LearnItem)obj;

				// Taps are ignored while the activity is playing, so a sentence tap cannot start a
				// second playback.
				if(!mParentActivity.isPlaying()) {
					if(mScenarioType.equals(Scenario.ScenarioType.ECHO) || mScenarioType.equals(Scenario.ScenarioType.SHADOW))
						mParentActivity.playLearn(position);
					else {
						// Other scenarios speak the translated text directly, and the completion
						// callback clears the item's TTS flag and redraws the list.
						String strContent = li.getTxtContent().getTranslateContent();
						LearnPlayer.speakTTS(strContent, mParentActivity.getTransLang(), li.getSpeakerType(), mParentActivity.getTtsSpeed(), new Utils.Callback() {
							@Override
							public void result(Object obj) {
								li.setIsTtsPlaying(false);
								notifyDataSetChanged();
							}
						});
					}

					// Set after either kind of playback starts, so the row is redrawn with the TTS
					// background at once.
					li.setIsTtsPlaying(true);
					notifyDataSetChanged();

				}
			}

			@Override
			public void onResult(Object o) {
			}
		});

		content.setSpan(clickSpan, 0, strContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		//読んだ文字列
		if(item.getRecognizeData() != null) {

			int correctColor = mParentActivity.getResources().getColor(R.color.color_14);
			int matchingColor = mParentActivity.getResources().getColor(R.color.color_24);

			RecognizeData rd = item.getRecognizeData();

			ArrayList<String> arrWord = rd.getArrWord();
			ArrayList<Integer> arrScore = rd.getArrScore();

			int oldSourceIndex = 0;
			int newSourceIndex = 0;
			for(int i = 0; i < arrWord.size(); i ++) {
				String word = arrWord.get(i);

				// color each recognized word found in order within the sentence
				if( (oldSourceIndex = strContent.indexOf(word, newSourceIndex)) != -1) {
					newSourceIndex = oldSourceIndex + word.length();
					int score = arrScore.get(i);
					int color = matchingColor;

					// Scores at or above InputUtil.BASE_SCORE use the correct color, and lower
					// scores keep the matching color.
					if(score >= InputUtil.BASE_SCORE)
						color = correctColor;

					content.setSpan(new ForegroundColorSpan(color), oldSourceIndex, newSourceIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
		}

		spa.append(content);
		return spa;
	}

	private SpannableStringBuilder makeReadSpannableString(SpannableStringBuilder spa, RecognizeData rd,  String strContent){
		if(rd == null) {
			spa = null;
		} else {
			int correctColor = mParentActivity.getResources().getColor(R.color.color_14);
			int matchingColor = mParentActivity.getResources().getColor(R.color.color_24);
			mParentActivity.getResources().getColor(R.color.color_05);

			if(spa == null) {
				spa = new SpannableStringBuilder();
			}

			SpannableStringBuilder sb = new SpannableStringBuilder();

			ArrayList<String> arrWord = rd.getArrWord();
			ArrayList<Integer> arrScore = rd.getArrScore();

			for(int i = 0; i < arrWord.size(); i ++) {
				String word = arrWord.get(i);
				int score = arrScore.get(i);
				int color = matchingColor;
				if(score >= InputUtil.BASE_SCORE)
					color = correctColor;

				SpannableString ss = new SpannableString(word + " ");
				ss.setSpan(new ForegroundColorSpan(color), 0, word.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			spa.append(sb + " ");
		}
		return spa;
	}

	/**
	 * Caches the three row views so recycled rows skip findViewById. position records which list
	 * item the row last showed.
	 */
	private class ViewHolder {
		public ImageView mImgPhoto;
		public TextView mTxtTitle;
		public TextView mTxtContent;

		public int position;

		public ViewHolder(View v) {
			if(v != null){
				mImgPhoto = (ImageView)v.findViewById(R.id.img_photo);
				mTxtTitle = (TextView)v.findViewById(R.id.txt_title);
				mTxtContent = (TextView)v.findViewById(R.id.txt_content);
			}
		}

		private void initView(int pos) {
			position = pos;
			mImgPhoto.setVisibility(View.GONE);
			mTxtTitle.setVisibility(View.GONE);
			mTxtContent.setVisibility(View.GONE);
		}

		private void processView(LearnItem item, int position) {
			// The photo is shown only when the item has image content.
			if(item.getImageContent() != null)
				photoView(item.getImageContent());

			ContentGroup group = item.getGroup();
			// Title items fill the title view and other items fill the content view. Each gets
			// LinkMovementMethod, which lets the clickable span receive taps.
			if(group.getGroupType().equals(ContentGroup.GroupType.TITLE)) {
				mTxtTitle.setVisibility(View.VISIBLE);
				mTxtTitle.setMovementMethod(LinkMovementMethod.getInstance());
				SpannableStringBuilder titleStyle = makeSpannableString(null, item, item.getTxtContent().getTranslateContent(), position);
				mTxtTitle.setText(titleStyle);
			} else if(item.getTxtContent() != null){
				mTxtContent.setVisibility(View.VISIBLE);
				mTxtContent.setMovementMethod(LinkMovementMethod.getInstance());

				String textToTTS = item.getTxtContent().getTranslateContent();
				SpannableStringBuilder styledText = new SpannableStringBuilder();
				// The builder returned is the same styledText passed in, so the return value is
				// not needed here.
				makeSpannableString(styledText, item, textToTTS, position);
				mTxtContent.setText(styledText);
			}
		}

		private void photoView(final Content imgContent) {
			if(imgContent != null) {
				mImgPhoto.setVisibility(View.VISIBLE);
				ImageCacheManager.loadContentsImage(imgContent.getSourceContent(), mImgPhoto, "", false, new ImageCacheManager.ImageLoadListener() {
					@Override
					public void result(boolean isSuccess, int backgroundRes) {
						// On a failed load a default image is shown, and invalidate forces a
						// redraw either way.
						if(!isSuccess)
							mImgPhoto.setImageResource(R.drawable.img_default);

						mImgPhoto.invalidate();
					}
				});

				// Tapping the photo opens PhotoViewActivity, passing the same image source as the
				// photoUri extra.
				mImgPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mParentActivity, PhotoViewActivity.class);
						intent.putExtra("photoUri", imgContent.getSourceContent());
						mParentActivity.startActivity(intent);
					}
				});
			}
		}

	}
}
