/*
 * Tests the reading part opened from the chapter's part list: the preview with its speed setting,
 * translation, tip and translator, then the echo, shadow and read-aloud modes. Before each test,
 * setUp installs the LessonSupport devices and a microphone signal of 1.5 s voice and 1.5 s
 * silence. Each test then opens the part, optionally changing the server first through atServer.
 * Progress is observed through the activity's state (-2 once the run is over), the recognizer's
 * processing flag and the items' own result data, with waitFor polling across the app's threads.
 * Posted results and parent messages are checked in the stores through LessonSupport.
 */
package com.hello.tutor_ko.activity.learn;

import static com.hello.tutor_ko.activity.learn.LessonSupport.READING;
import static com.hello.tutor_ko.activity.learn.LessonSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.learn.reading.ReadingLearnActivity;
import com.hello.tutor_ko.activity.translator.TranslatorActivity;
import com.hello.tutor_ko.application.AppTestSupport;
import com.hello.tutor_ko.audio.DTTSManager;
import com.hello.tutor_ko.audio.RecognizeData;
import com.hello.tutor_ko.audio.etri.EtriRecognizerWrapper;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.file.FileCache;
import com.hello.tutor_ko.widget.SentenceClickableSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import host.AppHost;

/**
 * Reading parts from the chapter's part list: preview, echo, shadow and read-aloud. Sentences are
 * spoken by the stand-in TTS server; the learner is the host's microphone, scored by the speech
 * engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingLessonTest {
    /**
     * Part UID whose posted results the echo test counts.
     */
    private static final String PART = "KOR1-C1-R";
    private AppHost host;
    /** Server data the test needs other than the seed's, set on the fresh install's servers. */
    private Runnable atServer = () -> { };

    @Before
    public void setUp() {
        LessonSupport.devices();
        // Every recording hears 1.5 s of voiced sound followed by 1.5 s of silence, and zeros
        // after that.
        LessonSupport.mic = LessonSupport.pcm(1.5, 1.5);
    }

    @After
    public void tearDown() throws Exception {
        if (host != null) host.close();
        ShadowAudioRecord.clearSource();
        AppTestSupport.resetProcessState();
    }

    private ListView list() {
        return (ListView) host.view(R.id.list_content);
    }

    /** The row as the adapter draws it now. */
    private View row(int position) {
        // Passing a null convertView makes the adapter build a fresh row from the item's current
        // state instead of reusing the row on screen.
        return list().getAdapter().getView(position, null, list());
    }

    private LearnItem item(int position) {
        return (LearnItem) list().getAdapter().getItem(position);
    }

    /** Opens the preview, then a learn mode, and presses play. */
    private ReadingLearnActivity play(int mode) {
        host = LessonSupport.openPart(READING, atServer);
        // The mode button opens the learn activity, and play starts its run right away.
        host.tap(mode).tap(R.id.btn_play);
        return host.top(ReadingLearnActivity.class);
    }

    private static boolean recording() {
        // The recognizer's processing flag is used as the sign that a recording is in progress.
        return EtriRecognizerWrapper.getInstance().isProcessing();
    }

    @Test
    public void previewListensAtTheSetSpeedAndOpensTranslationTipAndTranslator() {
        host = LessonSupport.openPart(READING);
        ReadingLearnActivity preview = host.top(ReadingLearnActivity.class);
        // Row 0 is the title row with the photo, and the sentences follow from row 1; readAloud
        // relies on this when it builds the passage.
        assertEquals(3, list().getCount());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.img_photo).getVisibility());
        assertEquals("좋은 날", ((TextView) row(0).findViewById(R.id.txt_title)).getText().toString().trim());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.txt_content).getVisibility());

        host.tap(R.id.btn_setting).tap(R.id.btn_fast).tap(R.id.btn_ok);
        // The fast button sets the TTS speed to 120.
        assertEquals(120, preview.getTtsSpeed());
        host.tap(R.id.btn_all_listen);
        // The listen-all button is visible again once playback of the last sentence is over.
        waitFor(host, () -> host.view(R.id.btn_all_listen).getVisibility() == View.VISIBLE, "the last sentence");
        for (int i = 0; i < 3; i++) {
            // every sentence was synthesized at 120
            LearnItem it = item(i);
            // The speaker id comes from the first row of arrSpeakerId, at the item's speaker index
            // mod 2.
            int speaker = DTTSManager.arrSpeakerId[0][it.getTxtContent().getSpeakerType().getIndex() % 2];
            // The cache key is the text, speaker id and speed together, so finding the file under
            // 120 proves that sentence was synthesized at 120.
            assertNotNull(FileCache.isExistTTSFile(preview, it.getTxtContent().getTranslateContent() + speaker + 120, "wav"));
        }

        // one sentence: tap it
        TextView sentence = (TextView) row(1).findViewById(R.id.txt_content);
        SentenceClickableSpan[] spans = ((Spanned) sentence.getText()).getSpans(0, sentence.length(), SentenceClickableSpan.class);
        // The span's click is called directly on the sentence view, in place of a touch on it.
        spans[0].onClick(sentence);
        // The playing flag is set right away and clears when the 300 ms sound ends.
        assertTrue(item(1).isTtsPlaying());
        waitFor(host, () -> !item(1).isTtsPlaying(), "the sentence");

        // translation: each line in Korean with its English underneath
        host.tap(R.id.btn_show_translation);
        ViewGroup lines = (ViewGroup) host.view(R.id.layout_content);
        assertEquals(3, lines.getChildCount());
        String second = ((TextView) lines.getChildAt(1)).getText().toString();
        // Each line holds the getTranslateContent text, a newline, then the getSourceContent text.
        assertEquals(item(1).getTxtContent().getTranslateContent() + "\n" + item(1).getTxtContent().getSourceContent(), second);
        host.tap(R.id.btn_close);

        host.tap(R.id.btn_tip);
        assertTrue(host.dialog() instanceof PopupTip);
        host.back();

        // the translator is opened by its action
        host.view(R.id.btn_translator).performClick();
        // The started intent is captured rather than launched, then resolved through the package
        // manager to check which activity handles its action.
        Intent translator = shadowOf(preview).getNextStartedActivity();
        assertEquals("com.hello.tutor.TRANSLATOR", translator.getAction());
        assertEquals(TranslatorActivity.class.getName(),
                preview.getPackageManager().resolveActivity(translator, 0).activityInfo.name);
    }

    @Test
    public void echoScoresEachSentenceAndThePreviewGetsItsPoints() {
        ReadingLearnActivity echo = play(R.id.btn_echoing);
        // State -2 marks that the run has passed the last sentence.
        waitFor(host, () -> echo.getState() == -2, "the last sentence");
        for (int i = 0; i < 3; i++) {
            RecognizeData score = item(i).getRecognizeData();
            assertTrue("sentence " + i, score != null && score.isCorrect());
        }
        // All three sentences were recognized as correct, so the learn result is 1.
        assertEquals(1, echo.mPostResultData.getLearnResult());
        int point = echo.mPostResultData.getPoint();
        // Taken before leaving, because the back press is what posts the result.
        int before = LessonSupport.posted(PART).size();

        host.back();
        waitFor(host, () -> LessonSupport.posted(PART).size() == before + 1, "the posted result");
        host.top(ReadingLearnActivity.class);
        // The point shown after the second back must equal the point computed for the echo run.
        host.back();
        assertEquals(String.valueOf(point), host.text(R.id.txt_point));
    }

    @Test
    public void shadowRecordsWhileTheSentencesAreSpokenThenPlaysMyVoice() {
        ReadingLearnActivity shadow = play(R.id.btn_shadowing);
        waitFor(host, () -> shadow.getState() == -2, "the last sentence");
        // The shadow mode records while the sentences play, so a recording is running once the
        // last sentence is reached.
        waitFor(host, ReadingLessonTest::recording, "my recording");
        assertEquals(1, shadow.mPostResultData.getLearnResult());

        // Tapping play during a recording ends it.
        host.tap(R.id.btn_play);
        waitFor(host, () -> !recording(), "the end of the recording");
        // The file must be longer than a bare 44-byte WAV header, so some voice was written.
        assertTrue(new File(shadow.getVoiceFile("")).length() > 44);
        View listen = host.view(R.id.btn_listen);
        assertEquals(View.VISIBLE, listen.getVisibility());
        listen.performClick();
        assertTrue(listen.isSelected());
        // Listen stays selected while my voice plays and deselects at the end.
        waitFor(host, () -> !listen.isSelected(), "my voice");
    }

    /** Reads the passage aloud for the given share of its minimum time, then stops. */
    private ReadingLearnActivity readAloud(double share) throws InterruptedException {
        ReadingLearnActivity read = play(R.id.btn_reading);
        waitFor(host, ReadingLessonTest::recording, "the recording");
        StringBuilder passage = new StringBuilder();
        // Starts at row 1 to leave out the title, joining the sentences' getTranslateContent texts
        // with spaces.
        for (int i = 1; i < list().getCount(); i++) passage.append(item(i).getTxtContent().getTranslateContent()).append(' ');
        RecognizeData script = new RecognizeData();
        script.setSourceContent(passage.toString());
        // getMinRecordTime of the passage is the minimum in milliseconds; a share of 0.85 sleeps
        // 85 % of it, 0.3 only 30 %.
        Thread.sleep((long) (share * script.getMinRecordTime()));
        host.tap(R.id.btn_play);
        waitFor(host, () -> !recording(), "the end of the recording");
        // One more idle runs the work posted when the recording ended, before the caller checks
        // the result.
        host.idle();
        return read;
    }

    @Test
    public void readAloudOfEnoughLengthIsSentToTheParents() throws Exception {
        // With no phone stored at login, an enough-length read asks for one in a popup.
        atServer = () -> LessonSupport.parentPhone("");   // no phone on the server when the student logs in
        ReadingLearnActivity read = readAloud(0.85);
        assertEquals(1, read.mPostResultData.getLearnResult());
        waitFor(host, () -> host.dialog() != null && host.dialog().findViewById(R.id.edit_phone_number) != null, "the phone popup");
        host.type(R.id.edit_phone_number, "01055556666").tap(R.id.btn_ok);
        waitFor(host, () -> read.getState() == -2, "the end of the send");
        // Exactly one voice message reaches the parent member named after the typed phone, and its
        // upload size equals the voice file's length.
        assertEquals(Arrays.asList(new File(read.getVoiceFile("")).length()), LessonSupport.voiceMessages("parent-82-01055556666"));
    }

    @Test
    public void readAloudShorterThanSeventyPercentOfTheMinimumTimeFails() throws Exception {
        ReadingLearnActivity read = readAloud(0.3);
        assertEquals(0, read.mPostResultData.getLearnResult());
        // A failed read shows no phone popup.
        assertNull(host.dialog());
        assertEquals(-2, read.getState());   // the read ends, with nothing to send
        // No voice message reaches the parent member.
        assertEquals(0, LessonSupport.voiceMessages("parent-82-01055556666").size());
    }

    @Test
    public void echoAndShadowCompleteOnlyAboveSeventyPercentOfTheSentences() {
        // No run is played here: each mode is opened from the preview, and every item is passed to
        // addLearnResult directly.
        host = LessonSupport.openPart(READING);
        List<Boolean> done = new ArrayList<>();
        for (int mode : new int[]{R.id.btn_echoing, R.id.btn_shadowing}) {
            host.tap(mode);
            ReadingLearnActivity learn = host.top(ReadingLearnActivity.class);
            // a third, two thirds (66 %), all of the sentences
            for (LearnItem it : learn.getLearnItems()) done.add(learn.addLearnResult(it, 1));
            host.back();
            // Back leaves the mode and returns to the preview, so the second mode starts from it.
            host.top(ReadingLearnActivity.class);
        }
        // Both modes show the same pattern: false, false, true.
        assertEquals(Arrays.asList(false, false, true, false, false, true), done);
    }
}
