/*
 * Shows one quiz item inside a quiz activity. The hosting activity's quiz type chooses between a
 * speech layout and a search layout. The item's index is stored in the fragment arguments, reread
 * once the view exists, and used to fetch the item from the activity. On the main thread the
 * fragment then loads the item's image and fills the content text and guide text. Destroying the
 * fragment stops text-to-speech and voice playback.
 */
package com.hello.tutor_ko.activity.learn.quiz;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseFragment;
import com.hello.tutor_ko.activity.learn.BaseLearnActivity;
import com.hello.tutor_ko.audio.LearnPlayer;
import com.hello.tutor_ko.database.model.ContentGroup;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.file.cache.ImageCacheManager;
import com.hello.tutor_ko.utils.InputUtil;
import com.hello.tutor_ko.utils.LogUtil;

public class QuizFragment extends BaseFragment {
	protected final String TAG = getClass().getSimpleName();

	/**
	 * The index is also put in the arguments bundle so that getArg can restore it after the system
	 * recreates the fragment from its arguments.
	 */
	public static QuizFragment createFragment(int index, int total) {
		QuizFragment fragment = new QuizFragment();
		Bundle arg = new Bundle();
		arg.putInt("index", index);
		fragment.mIndex = index;
		fragment.mTotal = total;
		fragment.setArguments(arg);
		LogUtil.d(fragment.TAG, "newInstance : sequence = " + index);
		return fragment;
	}

	private LearnItem mLearnItem;
	private int mQuizType = BaseQuizActivity.TYPE_QUIZ_SPEECH_DEFAULT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be a BaseQuizActivity. The quiz type is read here because
		// onCreateView needs it to choose the layout.
		mQuizType = ((BaseQuizActivity) getActivity()).getQuizType();
	}

	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(
				mQuizType == BaseQuizActivity.TYPE_QUIZ_SPEECH_DEFAULT ? R.layout.fragment_quiz_speech
						: R.layout.fragment_quiz_search, container, false);
	}

	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getArg must run before refresh, since refresh looks up the item by mIndex.
		getArg();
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
		mIndex = getArguments().getInt("index");
	}

	@Override
	public void refresh() {
		super.refresh();

		// This cast requires the host to also be a BaseLearnActivity. If the lookup returns null,
		// initControl leaves the views unchanged.
		mLearnItem = ((BaseLearnActivity) getActivity()).getLearnItem(mIndex);
		// initControl is posted to a later main-loop turn rather than called directly, so its view
		// lookups run on the main thread.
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

		LearnPlayer.stopTTS();
		LearnPlayer.stopVoice();
	}

	private void initControl() {
		if (mLearnItem != null) {
			final ImageView imgPhoto = (ImageView) getView().findViewById(R.id.img_photo);
			if (mLearnItem.getImageContent() != null && imgPhoto != null) {
				// On success the image is made visible; on failure it gets the default drawable.
				// In both cases the layout is requested again.
				ImageCacheManager.loadContentsImage(mLearnItem.getImageContent().getSourceContent(), imgPhoto, "",
						false, new ImageCacheManager.ImageLoadListener() {
							@Override
							public void result(boolean bSuccess, int index) {
								if (bSuccess)
									imgPhoto.setVisibility(View.VISIBLE);
								else
									imgPhoto.setImageResource(R.drawable.img_default);
								imgPhoto.requestLayout();
							}
						});
			}

			onChangeContent();
		}
	}

	public LearnItem getLearnItem() {
		return mLearnItem;
	}

	public void onChangeContent() {
		TextView txtContent = (TextView) getView().findViewById(R.id.txt_content);
		TextView txtGuide = (TextView) getView().findViewById(R.id.txt_quiz_guide);

		if (mLearnItem.getTxtContent() != null) {
			ContentGroup group = mLearnItem.getGroup();
			// PATTERN groups show the spannable string; every other subtype shows the translation.
			CharSequence transContent = (!group.getGroupSubType().equals(ContentGroup.GroupSubType.PATTERN)) ? mLearnItem
					.getTxtContent().getTranslateContent() : mLearnItem.getTxtContent().getSpannableString();
			CharSequence sourceContent = mLearnItem.getTxtContent().getSourceContent();

			int id;
			// For a speech quiz, the translated text picks the guide: a sentence gets the sentence
			// guide, otherwise the word guide. A search-word quiz gets the word text guide, and
			// any other type gets the sentence text guide.
			if (mQuizType == BaseQuizActivity.TYPE_QUIZ_SPEECH_DEFAULT) {
				id = InputUtil.isSentence(transContent.toString()) ? R.string.guide_speech_quiz_image_sentence
						: R.string.guide_speech_quiz_image_word;
			} else if (mQuizType == BaseQuizActivity.TYPE_QUIZ_SEARCH_WORD) {
				id = R.string.guide_text_quiz_word;
			} else {
				id = R.string.guide_text_quiz_sentence;
			}

			// The source text is the default; it is replaced by the translation only for
			// SPEECH_IMAGE_TEXT items.
			txtContent.setText(sourceContent);

			if (mLearnItem.getQuizType().equals(LearnItem.QuizType.SPEECH_IMAGE_TEXT))
				txtContent.setText(transContent);

			txtGuide.setText(id);
		}
	}
}
