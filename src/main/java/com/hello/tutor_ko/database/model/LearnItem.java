/*
 * Wraps one ContentGroup for display and playback, picking out its text, image and audio Content
 * once at construction and keeping per-item UI state next to it. Both constructors end in
 * filterContent, which scans the group's contents and fills txtContent, imgContent, audioContent,
 * the speaker settings and a fresh AudioUI bound to the audio source. Playback, recognition and
 * animation flags all live in the AudioUI instance, so replacing it through setAudioUI replaces
 * that state too. Display and quiz modes are small int-backed enums that step with wrap-around
 * through next().
 */
package com.hello.tutor_ko.database.model;

import android.view.animation.AnimationSet;

import com.hello.tutor_ko.activity.learn.quiz.BaseQuizActivity;
import com.hello.tutor_ko.audio.AudioUI;
import com.hello.tutor_ko.audio.DTTSManager;
import com.hello.tutor_ko.audio.RecognizeData;
import com.hello.tutor_ko.utils.LanguageManager;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class LearnItem implements Serializable, Cloneable
{
    public enum DisplayMode
    {
        All(0),
        Translate(1),       // 번역어만 표시 (기본값)
        Source(2),          // 학습언어만 표시
        UNKNOWN(-1);

        private int value;

        DisplayMode(int value)
        {
            this.value = value;
        }

        /**
         * Rejects out-of-range numbers before searching, so only 0, 1 and 2 map to a mode and
         * every other value, including -1, gives UNKNOWN.
         */
        public static DisplayMode getEnum(int value)
        {
            if (value < 0 || value > Source.value)
                return UNKNOWN;
            for (DisplayMode v : values())
            {
                if (v.value == value)
                    return v;
            }
            return UNKNOWN;
        }

        public boolean equals(DisplayMode value)
        {
            return this.value == value.value;
        }

        /**
         * Cycles over the three real modes by taking the result modulo values().length - 1, which
         * is 3: All goes to Translate, Translate goes to Source, and Source goes back to All
         * because 2 + 1 = 3 and 3 % 3 = 0. UNKNOWN (-1) steps to 0, which is All.
         */
        public DisplayMode next()
        {
            return getEnum((this.value + 1) % (values().length - 1));
        }
    }

    public enum QuizType
    {
        SPEECH_IMAGE(0),        // 듣고 이미지 선택
        SPEECH_IMAGE_TEXT(1),   // 듣고 이미지,텍스트 선택
        WRITE_WORD(2),          // 텍스트 보고 단어 쓰기
        WRITE_SENTENCE(3),      // 텍스트 보고 문장 쓰기
        UNKNOWN(-1);

        private int value;

        QuizType(int value)
        {
            this.value = value;
        }

        /**
         * Only 0 to 3 map to a type; any other number gives UNKNOWN.
         */
        public static QuizType getEnum(int value)
        {
            if (value < 0 || value > WRITE_SENTENCE.value)
                return UNKNOWN;
            for (QuizType v : values())
            {
                if (v.value == value)
                    return v;
            }
            return UNKNOWN;
        }

        public boolean equals(QuizType value)
        {
            return this.value == value.value;
        }

        /**
         * Taking the result modulo 4 leaves out UNKNOWN: WRITE_SENTENCE (3) wraps to 0,
         * SPEECH_IMAGE, and UNKNOWN also steps to SPEECH_IMAGE.
         */
        public QuizType next()
        {
            return getEnum((this.value + 1) % (values().length - 1));
        }
    }

    private ContentGroup contentGroup;

    private Content imgContent;
    private Content txtContent;
    private Content audioContent;

    /**
     * filterContent overwrites both speaker fields from the last non-example text content, so
     * these defaults hold only when the group has no such content.
     */
    private int speakerIdx = 0;
    private DTTSManager.SpeakerType speakerType = DTTSManager.SpeakerType.M;        // TTS SpeakerType

    private QuizType quizType = QuizType.SPEECH_IMAGE;
    private BaseQuizActivity.IndicatorItem indicatorItem;

    private RecognizeData recognizeData;
    private DisplayMode displayMode = DisplayMode.Translate;
    /**
     * Holds the play URI and the speech, play, TTS and result-animation flags that the isX and
     * setIsX methods below read and write.
     */
    private AudioUI audioUI = new AudioUI();

    private int position = 0;     // contents position


    /**
     * Builds a group that is never saved, holding this single content; the group keeps id -1, and
     * tipIDForUser becomes its comma-separated tip id list unchanged.
     */
    public LearnItem(Content content, ContentGroup.GroupType groupType, int sequence, String tipIDForUser)
    {
        contentGroup = new ContentGroup();

        ArrayList<Content> contents = new ArrayList<Content>();
        contents.add(content);

        contentGroup.setContents(contents);
        contentGroup.setGroupType(groupType);
        contentGroup.setSequence(sequence);
        contentGroup.setTipIDList(tipIDForUser);

        // 예문그룹(GroupType.EXAMPLE)은 Content 내부에 여러개의 컨텐츠가 들어있음.
        filterContent();
    }

    public LearnItem(ContentGroup contentGroup)
    {
        if (contentGroup == null)
            new NullPointerException();
        else
            this.contentGroup = contentGroup;

        // 예문그룹(GroupType.EXAMPLE)은 Content 내부에 여러개의 컨텐츠가 들어있음.
        filterContent();
    }

    public ContentGroup getGroup()
    {
        return contentGroup;
    }

    public ContentGroup.GroupType getGroupType()
    {
        return contentGroup.getGroupType();
    }

    public ArrayList<Content> getContents()
    {
        return contentGroup.getContents();
    }

    public Content getImageContent()
    {
        return this.imgContent;
    }

    public void setImageContent(Content imgContent)
    {
        this.imgContent = imgContent;
    }

    public Content getTxtContent()
    {
        return this.txtContent;
    }

    public Content getAudioContent()
    {
        return this.audioContent;
    }

    /**
     * Unlike filterContent, this keeps the current AudioUI and only updates its play URI, so
     * existing flags survive; a null argument clears the content but leaves the old URI in place.
     */
    public void setAudioContent(Content audioContent)
    {
        this.audioContent = audioContent;
        if (audioContent != null)
            this.audioUI.setPlayUri(audioContent.getSourceContent());
    }

    public AudioUI getAudioUI()
    {
        return this.audioUI;
    }

    public void setAudioUI(AudioUI audioUI)
    {
        this.audioUI = audioUI;
    }

    public void setSpeakerIdx(int idx)
    {
        this.speakerIdx = idx;
    }

    public int getSpeakerIdx()
    {
        return this.speakerIdx;
    }

    public DTTSManager.SpeakerType getSpeakerType()
    {
        return this.speakerType;
    }

    public void setSpeakerType(DTTSManager.SpeakerType type)
    {
        this.speakerType = type;
    }

    public QuizType getQuizType()
    {
        return this.quizType;
    }

    public void setQuizType(QuizType quizType)
    {
        this.quizType = quizType;
    }

    public BaseQuizActivity.IndicatorItem getIndicatorItem()
    {
        return this.indicatorItem;
    }

    public void setIndicatorItem(BaseQuizActivity.IndicatorItem indicatorItem)
    {
        this.indicatorItem = indicatorItem;
    }

    public void setSequence(int sequence)
    {
        if (contentGroup != null)
            contentGroup.setSequence(sequence);
    }

    public int getSequence()
    {
        // -1 means no group is attached.
        return contentGroup != null ? contentGroup.getSequence() : -1;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setDisplayMode(DisplayMode mode)
    {
        this.displayMode = mode;
    }

    public DisplayMode getDisplayMode()
    {
        return this.displayMode;
    }

    public RecognizeData getRecognizeData()
    {
        return this.recognizeData;
    }

    public void setRecognizeData(RecognizeData data)
    {
        this.recognizeData = data;
    }

    /**
     * Falls back to KOR when there is no text content, which includes a group whose only text
     * contents are sub-examples.
     */
    public String getSourceLanguage()
    {
        if (txtContent == null)
            return LanguageManager.Language.KOR.toString();

        return txtContent.getSourceLanguage().toString();
    }

    /**
     * Falls back to ENG in the same case as getSourceLanguage.
     */
    public String getTranslateLanguage()
    {
        if (txtContent == null)
            return LanguageManager.Language.ENG.toString();

        return txtContent.getTranslateLanguage().toString();
    }

    /**
     * This and the flag accessors below delegate to audioUI, so they reflect whichever AudioUI is
     * current.
     */
    public boolean isSpeeching()
    {
        return audioUI.isSpeech();
    }

    public void setIsSpeeching(boolean isSpeech)
    {
        audioUI.setIsSpeech(isSpeech);
    }

    public boolean isPlaying()
    {
        return audioUI.isPlay();
    }

    public void setIsPlaying(boolean isPlay)
    {
        audioUI.setIsPlay(isPlay);
    }

    public boolean isTtsPlaying()
    {
        return audioUI.isTts();
    }

    public void setIsTtsPlaying(boolean isTtsPlay)
    {
        audioUI.setIsTts(isTtsPlay);
    }

    public boolean isResultAnimation()
    {
        return audioUI.isResult();
    }

    public void setIsResultAnimation(boolean isResult)
    {
        audioUI.setIsResult(isResult);
    }

    public AnimationSet getResultAnimation()
    {
        return audioUI.getResultAnimation();
    }

    public void setResultAnimation(AnimationSet aniSet)
    {
        audioUI.setResultAnimation(aniSet);
    }

    /**
     * For each content type, the last matching content in list order wins. A null contents list
     * leaves all three fields null, and contents whose type is not Text, Image or Audio are
     * ignored.
     */
    private void filterContent()
    {
        ArrayList<Content> contents = contentGroup.getContents();

        if (contents == null)
            return;

        for (Content content : contents)
        {
            switch (content.getContentType())
            {
                case Text:
                    if (!content.getFormType().equals(Content.FormType.SUB_EXAMPLE))    // 예문의 경우 텍스트 컨텐츠 셋팅안함
                    {
                        this.txtContent = content;
                        this.speakerIdx = content.getSpeakerIdx();
                        this.speakerType = content.getSpeakerType();
                    }
                    break;
                case Image:
                    this.imgContent = content;
                    break;
                case Audio:
                    this.audioContent = content;
                    // A new AudioUI for each audio content drops the state of the previous one and
                    // binds playback to this content's source.
                    this.audioUI = new AudioUI();
                    this.audioUI.setPlayUri(content.getSourceContent());
            }
        }
    }
}
