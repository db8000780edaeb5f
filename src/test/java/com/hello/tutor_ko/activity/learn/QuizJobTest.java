/*
 * Robolectric tests that run a chapter's speaking, word-spelling and sentence-ordering quizzes
 * through LearnHost helpers. Each test brings a student from a fresh install to a chapter's
 * PartActivity, opens a quiz from the chooser, and advances the app's clock with LearnHost.until.
 * It answers by tapping tiles and then reads the result popup; some tests also read the server's
 * stored results and coins. tearDown closes the host, clears the recording source that LearnHost
 * installed, and resets process state so the next test starts clean.
 */
package com.hello.tutor_ko.activity.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.learn.quiz.BaseQuizActivity;
import com.hello.tutor_ko.activity.learn.quiz.QuizSearchTypeActivity;
import com.hello.tutor_ko.activity.learn.quiz.QuizSpeechTypeActivity;
import com.hello.tutor_ko.activity.part.PartActivity;
import com.hello.tutor_ko.application.AppTestSupport;
import com.hello.tutor_ko.net.http.HttpRequesterBase;
import com.hello.tutor_ko.utils.StringKey;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import host.AppHost;
import host.AppStart;

/** Jobs 26–29: the speaking, word-spelling and sentence-ordering quizzes, their result and the level pass. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
public class QuizJobTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        if (host != null) host.close();
        // Removes the ShadowAudioRecord source provider that LearnHost.devices set up.
        ShadowAudioRecord.clearSource();
        AppTestSupport.resetProcessState();
    }

    @Test
    public void speakingQuizWithItsResultAndReChallenge() throws Exception {
        // Trial organization, first book and first chapter KOR1-C1; the helper returns only after
        // every non-quiz part has its contents.
        host = LearnHost.chapter(StringKey.CONSTANT_TRIAL_ORG_NAME, StringKey.CONSTANT_TRIAL_AUTH_CODE, "체험반", "이민준", 0, 0, "KOR1-C1");
        BaseQuizActivity quiz = LearnHost.openQuiz(host, R.id.btn_speech);
        assertTrue(quiz instanceof QuizSpeechTypeActivity);
        // No taps are needed: the recording source supplies a loud phrase at each recording, which
        // the quiz takes as the answer.
        host.tap(R.id.btn_go);
        LearnHost.until(host, () -> host.view(R.id.txt_speech_guide).getVisibility() == View.VISIBLE);
        LearnHost.toResult(host);
        // 2 words and the basic part's 2 pattern sentences, 10 s a question
        assertEquals(4, quiz.getLearnItems().size());
        // Four questions at 10 s make 40, so the time shown is expected below that.
        assertTrue(Integer.parseInt(((TextView) quiz.findViewById(R.id.txt_time)).getText().toString()) < 40);
        assertEquals("4개", host.text(R.id.txt_correct_count));
        // 4 right answers: 1 repeat coin + 3 score coins each
        assertEquals("16", host.text(R.id.txt_coin));

        // Re-challenge restarts the quiz at its start popup.
        host.tap(R.id.btn_re_challenge);
        LearnHost.until(host, () -> host.dialog() != null && host.dialog().findViewById(R.id.btn_go) != null);
        host.back();   // cancelling the start popup leaves the quiz
        host.top(PartActivity.class);
    }

    @Test
    public void wordSpellingQuiz() throws Exception {
        host = LearnHost.chapter(StringKey.CONSTANT_TRIAL_ORG_NAME, StringKey.CONSTANT_TRIAL_AUTH_CODE, "체험반", "이민준", 0, 0, "KOR1-C1");
        BaseQuizActivity quiz = LearnHost.openQuiz(host, R.id.btn_word);
        // The word button opens QuizSearchTypeActivity.
        assertTrue(quiz instanceof QuizSearchTypeActivity);
        host.tap(R.id.btn_go);
        LearnHost.until(host, () -> ((ViewGroup) host.view(R.id.layout_example)).getChildCount() > 0);
        // The answers are tapped as letter tiles, because words is false.
        LearnHost.answerAll(host, quiz, false);
        LearnHost.toResult(host);
        // Both word questions answered right give 2.
        assertEquals("2개", host.text(R.id.txt_correct_count));
        host.tap(R.id.btn_exit);
        host.top(PartActivity.class);
    }

    @Test
    public void sentenceOrderingQuizWithAPass() throws Exception {
        host = LearnHost.chapter(StringKey.CONSTANT_TRIAL_ORG_NAME, StringKey.CONSTANT_TRIAL_AUTH_CODE, "체험반", "이민준", 0, 0, "KOR1-C1");
        BaseQuizActivity quiz = LearnHost.openQuiz(host, R.id.btn_sentence);
        host.tap(R.id.btn_go);
        LearnHost.until(host, () -> ((ViewGroup) host.view(R.id.layout_example)).getChildCount() > 0);
        // Two sentence questions: one skipped and one answered right give a count of 1.
        assertEquals(2, quiz.getLearnItems().size());
        host.tap(R.id.btn_pass);   // the first question is skipped
        LearnHost.until(host, () -> ((ViewPager) host.view(R.id.pager)).getCurrentItem() == 1);
        LearnHost.answer(host, quiz, true, true);
        LearnHost.toResult(host);
        assertEquals("1개", host.text(R.id.txt_correct_count));
        host.tap(R.id.btn_exit);
        host.top(PartActivity.class);
    }

    @Test
    public void theResultPopupLetsTheLearnerLeaveWithNothingSentOrTheSendFailed() throws Exception {
        host = LearnHost.chapter(StringKey.CONSTANT_TRIAL_ORG_NAME, StringKey.CONSTANT_TRIAL_AUTH_CODE, "체험반", "이민준", 0, 0, "KOR1-C1");
        BaseQuizActivity quiz = LearnHost.openQuiz(host, R.id.btn_sentence);
        host.tap(R.id.btn_go);
        // Every question is passed, so no answer is right and the count is 0.
        for (int n = 0; n < quiz.getLearnItems().size(); n++) {   // every question skipped: no result to send
            LearnHost.awaitQuestion(host, n);
            host.tap(R.id.btn_pass);
        }
        LearnHost.toResult(host);
        assertEquals("0개", host.text(R.id.txt_correct_count));
        host.tap(R.id.btn_exit);

        // A second run is answered fully, and its result is sent while offline.
        quiz = LearnHost.openQuiz(host, R.id.btn_sentence);
        host.tap(R.id.btn_go);
        LearnHost.answerAll(host, quiz, true);
        String server = HttpRequesterBase.TUTOR_SERVER_URL;
        HttpRequesterBase.TUTOR_SERVER_URL = "http://127.0.0.1:9";   // offline
        // The finally block restores the URL even when toResult times out, so teardown and later
        // requests reach the stubs.
        try {
            LearnHost.toResult(host);
        } finally {
            HttpRequesterBase.TUTOR_SERVER_URL = server;
        }
        host.tap(R.id.btn_exit);
        host.top(PartActivity.class);
    }

    @Test
    public void aFailedLevelQuizIsNotMarkedDone() throws Exception {
        // Seeded organization, second book (the level book), chapter LV3-C1.
        host = LearnHost.chapter("한빛어학원", "hanbit22", "초급 A반", "정유나", 1, 0, "LV3-C1");
        BaseQuizActivity quiz = LearnHost.openQuiz(host, R.id.btn_sentence);
        host.tap(R.id.btn_go);
        for (int n = 0; n < quiz.getLearnItems().size(); n++) {   // every question answered wrong, then skipped
            LearnHost.awaitQuestion(host, n);
            // The rotated tiles make each answer wrong.
            LearnHost.answer(host, quiz, true, false);
            // Waits one second on the app clock so the wrong-answer sound, which lasts 300 ms
            // under LearnHost's media stub, has ended before the pass.
            long soundEnd = SystemClock.uptimeMillis() + 1000;
            LearnHost.until(host, () -> SystemClock.uptimeMillis() > soundEnd);
            host.tap(R.id.btn_pass);
        }
        LearnHost.toResult(host);
        assertEquals("0개", host.text(R.id.txt_correct_count));
        host.tap(R.id.btn_exit);
        // Reopening the chooser: txt_sentence stays GONE, which the test takes as the failed quiz
        // not being marked done.
        RecyclerView grid = (RecyclerView) host.top(PartActivity.class).findViewById(R.id.grid_part);
        host.pick(R.id.grid_part, grid.getAdapter().getItemCount() - 2);
        assertEquals(View.GONE, host.view(R.id.txt_sentence).getVisibility());
    }

    @Test
    public void threeQuizzesPassALevel() throws Exception {
        host = LearnHost.chapter("한빛어학원", "hanbit22", "초급 A반", "정유나", 1, 0, "LV3-C1");
        // Baseline coins, and the number of student 201's stored results whose partUID equals the
        // empty string.
        int coins = coins(201), posted = LearnHost.posted(201, "").size();
        LearnHost.openQuiz(host, R.id.btn_speech);
        host.tap(R.id.btn_go);
        LearnHost.toResult(host);
        host.tap(R.id.btn_exit);
        host.top(PartActivity.class);
        // No level-pass popup is shown after only one quiz type is done.
        assertEquals(null, host.dialog());   // no level pass yet

        BaseQuizActivity quiz = LearnHost.openQuiz(host, R.id.btn_word);
        host.tap(R.id.btn_go);
        LearnHost.answerAll(host, quiz, false);
        LearnHost.toResult(host);
        host.tap(R.id.btn_exit);
        host.top(PartActivity.class);
        assertEquals(null, host.dialog());   // no level pass yet

        quiz = LearnHost.openQuiz(host, R.id.btn_sentence);
        host.tap(R.id.btn_go);
        LearnHost.answerAll(host, quiz, true);
        LearnHost.toResult(host);
        host.tap(R.id.btn_exit);
        // the third quiz type done in the chapter: the server says the level is passed (200)
        host.top(PartActivity.class);
        assertTrue(host.dialog() != null && host.dialog().findViewById(R.id.img_level) != null);
        // the bonus coins the popup shows are the student's: the store's coins grew by the quizzes' and the bonus
        String bonus = ((TextView) host.dialog().findViewById(R.id.txt_coin)).getText().toString();
        assertEquals("10", bonus);
        List<int[]> quizzes = LearnHost.posted(201, "");
        // Only results stored since the baseline with type_id from 6 to 8 are counted; their coins
        // (q[2]) are added to the baseline.
        for (int[] q : quizzes.subList(posted, quizzes.size())) if (q[0] >= 6 && q[0] <= 8) coins += q[2];
        // The store's total must equal that sum plus the 10-coin bonus the popup shows.
        assertEquals(coins + 10, coins(201));
    }

    /** The student's coins as the store's my-page reply counts them. */
    private static int coins(int studentId) {
        // Reads tot_coin from the first REPORT element of the store's my-page reply.
        return AppStart.servers().store.myPage(studentId).getAsJsonArray("REPORT").get(0).getAsJsonObject().get("tot_coin").getAsInt();
    }
}
