/*
 * Shows one learning item as a page, with a picture plus its source and translated text.
 * createFragment builds it for a position, and onCreate reads the index and part type back from
 * the arguments. After the view is inflated, refresh takes the item at that index from the hosting
 * WordPatternLearnActivity. It then posts initControl to the main thread, which loads the picture,
 * makes the content area speak the translation on tap, and calls onChangeDisplay. onChangeDisplay
 * fills and sizes the two text views for the item's display mode and the part type. release, run
 * from onDestroy, stops any speech, and setTextLayoutTTS highlights whichever text view is
 * visible.
 */
package com.hello.tutor_ko.activity.learn.word;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.TypedValue;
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
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.file.cache.ImageCacheManager;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.Utils;

public class WordPatternLearnFragment extends BaseFragment {
    private static final String TAG = "WordPatternLearnFragment";
    private LearnItem mLearnItem = null;

    public static WordPatternLearnFragment createFragment(Part.PartType partType, int index, int nCount)
    {
        WordPatternLearnFragment fragment = new WordPatternLearnFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putSerializable("partType", partType);

        // The index and part type go into the arguments bundle. Part type, total and last-page
        // flag are also set directly on this instance.
        fragment.mPartType = partType;
        fragment.mIndex = index;
        fragment.mTotal = nCount;
        // Only the final position counts as the last page: with nCount 5, only index 4 sets the
        // flag. With nCount 0 the target is -1, so no index matches.
        fragment.mIsLastPage= (index == (nCount - 1));

        fragment.setArguments(args);

        LogUtil.d(TAG, "newInstance : sequence = " + index);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onViewCreated, so mIndex and mPartType hold the bundle's values by the time
        // refresh looks up the item. After the system recreates the fragment, only these two come
        // back; the total and last-page flag are not read from the arguments.
        getArg();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_word_pattern, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called only once the view exists, because initControl and onChangeDisplay look up child
        // views through getView.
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
        // Stops both TTS and recorded voice, so speech started by a tap does not outlive the page.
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

    private void getArg()
    {
        mIndex = getArguments().getInt("index");
        mPartType = (Part.PartType) getArguments().getSerializable("partType");
    }

    @Override
    public void refresh() {
        super.refresh();

        // Leaves mLearnItem unchanged when the fragment is detached or the index is past the list.
        // For example, with 3 items and mIndex 3 it returns. The cast means the host must be a
        // WordPatternLearnActivity.
        if(getActivity() == null || ((WordPatternLearnActivity)getActivity()).getLearnItems() == null || ((WordPatternLearnActivity)getActivity()).getLearnItems().size() <= mIndex)
            return;

        mLearnItem = ((WordPatternLearnActivity) getActivity()).getLearnItem(mIndex);

        // Posting to the main looper makes the view work run on the UI thread, in a later message,
        // whatever thread calls refresh.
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

    private void initControl()
    {
        // With no item, the layout keeps whatever its XML defines.
        if(mLearnItem != null)
        {
            final ImageView imgPhoto = (ImageView)getView().findViewById(R.id.img_photo);
            // The placeholder shows while the cached image loads, and the listener puts it back if
            // loading fails.
            imgPhoto.setImageResource(R.drawable.img_default);

            if(mLearnItem.getImageContent() != null) {
                ImageCacheManager.loadContentsImage(mLearnItem.getImageContent().getSourceContent(), imgPhoto, "", false, new ImageCacheManager.ImageLoadListener() {
                    @Override public void result(boolean bSuccess, int nCount) {
                        imgPhoto.setVisibility(View.VISIBLE);

                        if(!bSuccess)
                            imgPhoto.setImageResource(R.drawable.img_default);
                        imgPhoto.requestLayout();
                    }
                });
            }

            // A tap speaks the translated text in the host's translation language, using the
            // item's speaker type. The completion callback ignores its result.
            getView().findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mLearnItem is read again at tap time, so the tap speaks whichever item the
                    // latest refresh stored.
                    if(mLearnItem != null && mLearnItem.getTxtContent() != null) {
                        String strTrans = mLearnItem.getTxtContent().getTranslateContent();
                        String strTransLang = ((BaseLearnActivity)getActivity()).getTransLang();

                        LearnPlayer.speakTTS(strTrans, strTransLang, mLearnItem.getSpeakerType(), new Utils.Callback() {
                            @Override
                            public void result(Object data) {

                            }
                        });
                    }
                }
            });

            onChangeDisplay();
        }
    }

    public LearnItem getLearnItem()
    {
        return mLearnItem;
    }

    /**
     * When bSet is true, paints the visible text view with a translucent color; when false, color
     * 0 clears it to transparent. Source mode targets txt_source, while Translate and All both
     * target txt_translate. It dereferences mLearnItem, so it must be called only after refresh
     * has found an item.
     */
    public void setTextLayoutTTS(boolean bSet)
    {
        if(getView() != null) {
            int mColor = 0;
            if (bSet)
                mColor = getActivity().getResources().getColor(R.color.color_22_op30);

            LearnItem.DisplayMode displayMode = mLearnItem.getDisplayMode();
            View viewTemp = getView().findViewById(R.id.txt_translate);

            if (displayMode.equals(LearnItem.DisplayMode.Source))
                viewTemp = getView().findViewById(R.id.txt_source);
            viewTemp.setBackgroundColor(mColor);
        }
    }

    public void onChangeDisplay()
    {
        if(getView() != null)
        {
            TextView txtSource = (TextView)getView().findViewById(R.id.txt_source);
            TextView txtTranslate = (TextView)getView().findViewById(R.id.txt_translate);

            // Both views are hidden first, so only the ones the mode needs are shown. If the item
            // has no text content, both stay hidden.
            txtTranslate.setVisibility(View.GONE);
            txtSource.setVisibility(View.GONE);

            if(mLearnItem.getTxtContent() != null) {
                CharSequence strTranslate = null;

                ContentGroup contentGroup = mLearnItem.getGroup();
                // Pattern groups show the spannable form of the translation so its styling is
                // kept. Every other group shows the plain translation.
                if(!contentGroup.getGroupSubType().equals(ContentGroup.GroupSubType.PATTERN)){
                    strTranslate = mLearnItem.getTxtContent().getTranslateContent();
                } else {
                    strTranslate = mLearnItem.getTxtContent().getSpannableString();
                }

                String strSource = mLearnItem.getTxtContent().getSourceContent();

                txtTranslate.setText(strTranslate);
                txtSource.setText(strSource);

                LearnItem.DisplayMode displayMode = mLearnItem.getDisplayMode();

                float nBig = getResources().getDimension(R.dimen.font_size_18);
                float nSmall = getResources().getDimension(R.dimen.font_size_12);

                float nSourceTextSize = getResources().getDimension(R.dimen.font_size_18);

                // The starting sizes above are overwritten here. BASIC parts use 18 for both the
                // big text and the source; other parts use 30 and 26.
                if(mPartType.equals(Part.PartType.BASIC))
                    nBig = getResources().getDimension(R.dimen.font_size_18);
                else
                    nBig = getResources().getDimension(R.dimen.font_size_30);

                if(mPartType.equals(Part.PartType.BASIC))
                    nSourceTextSize = getResources().getDimension(R.dimen.font_size_18);
                else
                    nSourceTextSize = getResources().getDimension(R.dimen.font_size_26);

                txtTranslate.setTextSize(TypedValue.COMPLEX_UNIT_PX, nBig);
                // Both views start at the big size. Source and All then override the source view:
                // Source uses nSourceTextSize, and All uses the small 12 so the source sits below
                // the larger translation.
                txtSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, nBig);

                switch (displayMode)
                {
                    case Translate:
                        txtTranslate.setVisibility(View.VISIBLE);
                        break;

                    case Source:
                        txtSource.setVisibility(View.VISIBLE);
                        txtSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, nSourceTextSize);
                        break;

                    case All: {
                        txtTranslate.setVisibility(View.VISIBLE);
                        txtSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, nSmall);
                        txtSource.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        }
    }
}
