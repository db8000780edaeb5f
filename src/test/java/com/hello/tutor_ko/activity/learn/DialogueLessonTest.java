/*
 * Robolectric tests that drive a dialogue part through the app's own screens: each test opens the
 * part with LessonSupport.openPart, taps a mode and a speaker, then polls with waitFor until the
 * list or the views reach the state it checks. The list's BaseScenarioAdapter and its LearnItem
 * rows are the shared state, and row, adapter and item read them fresh on every call. setUp
 * prepares the devices and the microphone before any screen opens, and tearDown closes the host
 * and resets audio and process state so no test sees another's leftovers. The failing-recognizer
 * tests swap the activity's private recognizer by reflection after the speaker is chosen and
 * before start is tapped.
 */
package com.hello.tutor_ko.activity.learn;

import static com.hello.tutor_ko.activity.learn.LessonSupport.DIALOGUE;
import static com.hello.tutor_ko.activity.learn.LessonSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.PhotoViewActivity;
import com.hello.tutor_ko.activity.learn.dialogue.DialogueLearnActivity;
import com.hello.tutor_ko.activity.part.PartActivity;
import com.hello.tutor_ko.application.AppTestSupport;
import com.hello.tutor_ko.audio.DTTSManager;
import com.hello.tutor_ko.audio.RecognizeData;
import com.hello.tutor_ko.audio.etri.EtriRecognizerWrapper;
import com.hello.tutor_ko.audio.etri.RecognizerUIWrapper;
import com.hello.tutor_ko.database.model.ContentGroup;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.file.FileCache;
import com.hello.tutor_ko.utils.LanguageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

/**
 * Dialogue parts from the chapter's part list: preview, exercise and actual, and what the preview
 * gets back. Lines are spoken by the stand-in TTS server; the learner's lines come from the host's
 * microphone and are scored by the speech engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogueLessonTest {
    /**
     * Part UID whose posted results the last test counts before and after leaving the exercise.
     */
    private static final String PART = "KOR1-C1-D";
    private AppHost host;
    /** Server data the test needs other than the seed's, set on the fresh install's servers. */
    private Runnable atServer = () -> { };

    @Before
    public void setUp() {
        LessonSupport.devices();
        // Assigned before any activity opens, so the first recording of the test already reads
        // this input.
        LessonSupport.mic = LessonSupport.pcm(1.5, 1.5);
    }

    @After
    public void tearDown() throws Exception {
        // The host is null when a test failed before opening a part.
        if (host != null) host.close();
        // Static audio and process state outlives the test, so it is cleared here or the next test
        // would inherit it.
        ShadowAudioRecord.clearSource();
        AppTestSupport.resetProcessState();
    }

    private ListView list() {
        return (ListView) host.view(R.id.list_content);
    }

    /** The row as the adapter draws it now. */
    private View row(int position) {
        // A null convertView makes the adapter inflate a new row each call, so checks see the
        // item's current state rather than a recycled view; clicks on it run the adapter's
        // listeners directly.
        return list().getAdapter().getView(position, null, list());
    }

    private BaseScenarioAdapter adapter() {
        return (BaseScenarioAdapter) list().getAdapter();
    }

    private LearnItem item(int position) {
        return (LearnItem) adapter().getItem(position);
    }

    /** Opens the preview, then a learn mode as speaker A, and starts it. */
    private DialogueLearnActivity learnAsA(int mode) {
        host = LessonSupport.openPart(DIALOGUE, atServer);
        // The mode is a button id, btn_exercise or btn_actual, tapped on the preview.
        host.tap(mode);
        // Speaker A, confirm, then start; the returned activity is the learn mode now on top of
        // the preview.
        host.tap(R.id.btn_speaker_a).tap(R.id.btn_ok).tap(R.id.btn_start);
        return host.top(DialogueLearnActivity.class);
    }

    @Test
    public void previewShowsTheBubblesListensToAllAndOpensThePhoto() {
        host = LessonSupport.openPart(DIALOGUE);
        DialogueLearnActivity preview = host.top(DialogueLearnActivity.class);
        // The preview holds one row per dialogue line: two lines, two rows.
        assertEquals(2, adapter().getCount());
        // speaker A on the left, B on the right, each with both texts
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.layout_ex).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.layout_answer).getVisibility());
        assertEquals(item(1).getTxtContent().getTranslateContent(), ((TextView) row(1).findViewById(R.id.txt_trans)).getText().toString());
        assertEquals(item(1).getTxtContent().getSourceContent(), ((TextView) row(1).findViewById(R.id.txt_src)).getText().toString());

        host.tap(R.id.btn_all_listen);
        // The all-listen button shows again only after the last line has played, and only then is
        // the exercise button expected to be enabled.
        waitFor(host, () -> host.view(R.id.btn_all_listen).getVisibility() == View.VISIBLE, "the last line");
        assertTrue(host.view(R.id.btn_exercise).isEnabled());
        for (int i = 0; i < 2; i++) {
            // each line was synthesized with its own speaker
            String text = item(i).getTxtContent().getTranslateContent();
            // A non-null cached file shows the line was synthesized for that text with that item's
            // speaker; the text doubles as the failure message.
            assertNotNull(text, DTTSManager.getTTSFile(preview, text, LanguageManager.Language.KOR, item(i).getSpeakerType()));
        }

        // one line: tap its bubble
        row(1).findViewById(R.id.layout_answer).performClick();
        // Playing starts on the click itself, and the flag clears once the 300 ms sound ends on
        // the clock.
        assertTrue(item(1).isTtsPlaying());
        waitFor(host, () -> !item(1).isTtsPlaying(), "the line");

        View photo = row(0).findViewById(R.id.img_photo);
        assertEquals(View.VISIBLE, photo.getVisibility());
        photo.performClick();
        // Runs the queued start of the photo activity so it becomes the top.
        host.idle();
        PhotoViewActivity view = host.top(PhotoViewActivity.class);
        assertEquals("meet.png", view.getIntent().getStringExtra("photoUri"));
        // The image is loaded asynchronously, so the test waits for the drawable instead of
        // checking at once.
        waitFor(host, () -> ((ImageView) view.findViewById(R.id.view_photo)).getDrawable() != null, "the photo");
    }

    @Test
    public void exerciseScoresMyLineThenRetriesItAndReplaysMyVoice() {
        learnAsA(R.id.btn_exercise);
        waitFor(host, () -> adapter().isComplete(), "the end of the dialogue");
        // line 1 heard, repeated by me, then the partner's line 2
        assertEquals(3, adapter().getCount());
        LearnItem mine = item(1);
        assertEquals(ContentGroup.GroupType.USER, mine.getGroupType());
        RecognizeData first = mine.getRecognizeData();
        assertTrue(first.isCorrect());
        // My recording was written to the row's play URI with data in it.
        assertTrue(new File(mine.getAudioUI().getPlayUri()).length() > 44);
        assertEquals(ContentGroup.GroupType.EXAMPLE, item(2).getGroupType());

        // retry my line: it is recorded and scored again
        row(1).findViewById(R.id.btn_replay_ex).performClick();
        assertTrue(adapter().isIsRetry());
        waitFor(host, () -> !adapter().isIsRetry(), "the retried line");
        // A new RecognizeData object replaces the first, while the row count stays at 3, so a
        // retry does not append a row.
        assertNotSame(first, mine.getRecognizeData());
        assertEquals(3, adapter().getCount());

        // replay my voice: tap my bubble
        row(1).findViewById(R.id.layout_ex).performClick();
        assertTrue(mine.getAudioUI().isPlay());
        waitFor(host, () -> !mine.getAudioUI().isPlay(), "my voice");
    }

    /** A recognizer whose every recording fails. */
    private static class FailingRecognizer extends RecognizerUIWrapper {
        /**
         * Counts startRecord calls, one per recording attempt.
         */
        int recordings;

        FailingRecognizer(Context context) {
            super(context);
        }

        @Override
        public int startRecord(String filePath, String content, LearnItem item, EtriRecognizerWrapper.RecognizerListener callback) {
            recordings++;
            callback.onReady(100);
            RecognizeData failed = new RecognizeData();
            failed.setExtraData(item);
            callback.result(failed, true);
            return 100;
        }
    }

    /** Opens the exercise as the given speaker, with a recognizer whose every recording fails. */
    private FailingRecognizer failingExercise(int speaker) throws Exception {
        // Opened without atServer, so only the seed's server data applies.
        host = LessonSupport.openPart(DIALOGUE);
        // Stops before start so the recognizer can be swapped before the first recording.
        host.tap(R.id.btn_exercise).tap(speaker).tap(R.id.btn_ok);
        DialogueLearnActivity exercise = host.top(DialogueLearnActivity.class);
        FailingRecognizer recognizer = new FailingRecognizer(exercise);
        // mRecognizerUI is declared on BaseLearnActivity, so the field is looked up there and set
        // on the exercise instance.
        java.lang.reflect.Field f = BaseLearnActivity.class.getDeclaredField("mRecognizerUI");
        f.setAccessible(true);
        f.set(exercise, recognizer);
        return recognizer;
    }

    @Test
    public void aLineThatFailsTwiceIsSkipped() throws Exception {
        FailingRecognizer recognizer = failingExercise(R.id.btn_speaker_a);
        DialogueLearnActivity exercise = host.top(DialogueLearnActivity.class);
        // Baseline, because toasts from earlier screens are already counted.
        int toasts = ShadowToast.shownToastCount();
        host.tap(R.id.btn_start);
        waitFor(host, () -> adapter().isComplete(), "the end of the dialogue");
        assertEquals(2, recognizer.recordings);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        // Two attempts, two toasts, and the latest asks the learner to speak louder.
        assertEquals(exercise.getString(R.string.guide_retry_louder), ShadowToast.getTextOfLatestToast());
        // my line was left unscored and the partner went on
        assertEquals(3, adapter().getCount());
        assertEquals(ContentGroup.GroupType.USER, item(1).getGroupType());
        // After two failures my line keeps no recognition result, yet the dialogue goes on to the
        // partner.
        assertEquals(null, item(1).getRecognizeData());
        assertEquals(ContentGroup.GroupType.EXAMPLE, item(2).getGroupType());
    }

    @Test
    public void repeatingEveryLineTheLineAfterASkippedOneIsMineToo() throws Exception {
        FailingRecognizer recognizer = failingExercise(R.id.btn_speaker_all);
        host.tap(R.id.btn_start);
        waitFor(host, () -> adapter().isComplete(), "the end of the dialogue");
        // With every line mine, each of the two lines fails twice: 2 × 2 = 4 recordings, so the
        // line after the skipped one was also recorded.
        assertEquals(4, recognizer.recordings);
    }

    @Test
    public void actualAsksForTheParentPhoneThenSendsTheMergedRecording() throws Exception {
        atServer = () -> LessonSupport.parentPhone("");   // no phone on the server when the student logs in
        DialogueLearnActivity actual = learnAsA(R.id.btn_actual);
        // no phone stored: the app asks for it when the dialogue ends
        waitFor(host, () -> host.dialog() != null && host.dialog().findViewById(R.id.edit_phone_number) != null, "the phone popup");
        host.type(R.id.edit_phone_number, "01098765432").tap(R.id.btn_ok);
        // The start button stays selected while the send runs; it is unselected when the send
        // ends.
        waitFor(host, () -> !host.view(R.id.btn_start).isSelected(), "the end of the send");

        java.util.List<Long> sent = LessonSupport.voiceMessages("parent-82-01098765432");
        assertEquals(1, sent.size());
        // the upload: my recording of line 1, then the TTS of the partner's line 2, in one WAV
        File[] merged = new File(FileCache.makeCombineWaveFile(actual, "x")).getParentFile().listFiles();
        assertEquals(1, merged.length);
        // The size the server stored for the message equals the merged file's length.
        assertEquals(merged[0].length(), (long) sent.get(0));
        // In actual mode as A, row 0 is already mine, since no example row is heard first as in
        // the exercise.
        LearnItem mine = item(0), partner = item(1);
        assertEquals(ContentGroup.GroupType.USER, mine.getGroupType());
        ByteArrayOutputStream parts = new ByteArrayOutputStream();
        parts.write(LessonSupport.pcmOf(new File(mine.getAudioUI().getPlayUri())));
        parts.write(LessonSupport.pcmOf(new File(DTTSManager.getTTSFile(actual, partner.getTxtContent().getTranslateContent(),
                LanguageManager.Language.KOR, partner.getSpeakerType()))));
        // The merged file's samples must equal my recording's followed by the partner's TTS, in
        // that order.
        assertTrue(Arrays.equals(parts.toByteArray(), LessonSupport.pcmOf(merged[0])));
    }

    @Test
    public void aParentPhoneTheChatServerRefusesEndsTheSend() {
        atServer = () -> LessonSupport.parentPhone("");
        learnAsA(R.id.btn_actual);
        waitFor(host, () -> host.dialog() != null && host.dialog().findViewById(R.id.edit_phone_number) != null, "the phone popup");
        // A number with no digits; the test only checks that the send ends, with the start button
        // unselected.
        host.type(R.id.edit_phone_number, "abc-def").tap(R.id.btn_ok);
        waitFor(host, () -> !host.view(R.id.btn_start).isSelected(), "the end of the send");
    }

    @Test
    public void leavingAModeHandsItsPointsToThePreviewWhichPostsOnClose() {
        DialogueLearnActivity exercise = learnAsA(R.id.btn_exercise);
        waitFor(host, () -> adapter().isComplete(), "the end of the dialogue");
        // The exercise's earned points, taken after the dialogue completes.
        int point = exercise.mPostResultData.getPoint();
        assertTrue(point > 0);
        int before = LessonSupport.posted(PART).size();
        // Leaving the exercise posts its result, and the preview is on top again; leaving the
        // preview shows its finish popup with that point, and closing it returns to PartActivity.
        host.back();
        // the exercise's result went to the server as it closed
        waitFor(host, () -> LessonSupport.posted(PART).size() == before + 1, "the posted result");
        host.top(DialogueLearnActivity.class);
        host.back();
        // the finish popup of the preview shows what the exercise earned
        assertEquals(String.valueOf(point), host.text(R.id.txt_point));
        host.tap(R.id.btn_close);
        host.top(PartActivity.class);
    }
}
