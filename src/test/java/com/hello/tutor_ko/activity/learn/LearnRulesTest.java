/*
 * Checks the scoring and reward rules of the word part and the quizzes by driving the app through
 * an AppHost and reading back view state, drawable resource ids and the rows the server side
 * recorded. Each test opens a chapter through LearnHost, optionally replaces the organization's
 * achievement criteria by saving an AchieveInfo, then taps through the lesson. Results are
 * compared against counts taken before the lesson, so rows posted earlier in the process do not
 * disturb the check. The teardown closes the host and resets the audio source and process state,
 * so one test's recordings and stored criteria never reach the next.
 */
package com.hello.tutor_ko.activity.learn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.learn.quiz.BaseQuizActivity;
import com.hello.tutor_ko.application.AppTestSupport;
import com.hello.tutor_ko.net.protocol.tutor.model.AchieveInfo;
import com.hello.tutor_ko.utils.InputUtil;
import com.hello.tutor_ko.utils.StringKey;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import host.AppHost;

/** The rules the word and quiz jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
public class LearnRulesTest {
    /**
     * Set by each test; it stays null when a test fails before opening a chapter, which is why the
     * teardown checks it.
     */
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        if (host != null) host.close();
        // Drops the microphone source provider, so a later test's recordings never read from this
        // one's.
        ShadowAudioRecord.clearSource();
        AppTestSupport.resetProcessState();
    }

    /** The organization's criteria as the login stores them (AchieveInfo, key "achieve"). */
    private static void criteria(String json) throws Exception {
        // The test calls this after LearnHost.chapter, so these values replace the criteria the
        // login stored rather than being overwritten by them.
        new AchieveInfo(new JSONObject(json)).save();
    }

    private int image(int id) {
        // Yields the resource id the ImageView's drawable was created from, so a result image can
        // be compared with an R.drawable constant; the cast fails if the view is not an ImageView.
        return shadowOf(((ImageView) host.view(id)).getDrawable()).getCreatedFromResId();
    }

    private int[] wordColours() {
        Spanned answer = (Spanned) ((TextView) host.view(R.id.txt_answer)).getText();
        // One colour per ForegroundColorSpan in getSpans order; an answer without spans gives an
        // empty array, and indexing [0] on it would then fail.
        ForegroundColorSpan[] spans = answer.getSpans(0, answer.length(), ForegroundColorSpan.class);
        int[] colours = new int[spans.length];
        for (int i = 0; i < spans.length; i++) colours[i] = spans[i].getForegroundColor();
        return colours;
    }

    @Test
    public void aWordCountsRightOrWrongByItsScoreAndTheResultPostsItsPoints() throws Exception {
        host = LearnHost.chapter(StringKey.CONSTANT_TRIAL_ORG_NAME, StringKey.CONSTANT_TRIAL_AUTH_CODE, "체험반", "김하늘", 0, 0, "KOR1-C1");
        criteria("{\"achieve_oopsgood\":57,\"achieve_excellent\":101}");
        int before = LearnHost.posted(101, "KOR1-C1-W").size();
        host.pick(R.id.grid_part, LearnHost.WORD);
        // The two down taps lower the setting to once a page, so the second page follows the first
        // without a repeat.
        host.tap(R.id.btn_setting).tap(R.id.btn_down).tap(R.id.btn_down).tap(R.id.btn_ok);   // once a page
        // The colours of the two score bands, read from the top activity's resources so they match
        // what the answer spans use.
        int below = host.top().getResources().getColor(R.color.color_24);
        int above = host.top().getResources().getColor(R.color.color_14);

        // A quiet recording scores under achieve_oopsgood (57), so the first span gets the lower
        // colour and the oops image follows.
        LearnHost.loudness = 600;   // said too quietly: below 57
        host.tap(R.id.btn_play);
        LearnHost.until(host, () -> host.view(R.id.txt_answer).getVisibility() == View.VISIBLE);
        assertEquals(below, wordColours()[0]);
        LearnHost.until(host, () -> host.view(R.id.img_result).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.img_oops, image(R.id.img_result));

        // Set before the next page records, because a recording samples the loudness only while it
        // runs.
        LearnHost.loudness = 12000;   // the next page said loud
        // Waiting for GONE first proves the page turned; otherwise the previous page's
        // still-visible answer would satisfy the next wait.
        LearnHost.until(host, () -> host.view(R.id.txt_answer).getVisibility() == View.GONE);
        LearnHost.until(host, () -> host.view(R.id.txt_answer).getVisibility() == View.VISIBLE);
        for (int colour : wordColours()) assertEquals(above, colour);
        LearnHost.until(host, () -> host.view(R.id.img_result).getVisibility() == View.VISIBLE);
        // The score passes 57 but stays under achieve_excellent (101), so the image is img_good,
        // not an excellent one.
        assertEquals(R.drawable.img_good, image(R.id.img_result));   // right, under the excellent score

        // Waiting for play to deselect lets the page finish before the back and close taps post
        // the result.
        LearnHost.until(host, () -> !host.view(R.id.btn_play).isSelected());
        host.back().tap(R.id.btn_close);
        int[] result = LearnHost.posted(101, "KOR1-C1-W").get(before);
        // a wrong answer: 1 repeat point; a right one: 1 + 2 accuracy points (coins alike)
        assertEquals(4, result[1]);
        // Index 2 holds the coins, equal to the 4 points at index 1: 1 for the wrong page plus 1 +
        // 2 for the right one.
        assertEquals(4, result[2]);
    }

    @Test
    public void aQuizPassesOnItsBookTypesMinimum() throws Exception {
        host = LearnHost.chapter("한빛어학원", "hanbit22", "초급 A반", "강도윤", 1, 0, "LV3-C1");
        // the default minimums are 0, a level book's 9: no quiz of this chapter reaches 9
        criteria("{\"achieve_speak\":0,\"achieve_word\":0,\"achieve_sentence\":0,"
                + "\"achieve_level_speak\":9,\"achieve_level_word\":9,\"achieve_level_sentence\":9}");
        BaseQuizActivity quiz = LearnHost.openQuiz(host, R.id.btn_sentence);
        host.tap(R.id.btn_go);
        LearnHost.answerAll(host, quiz, true);
        LearnHost.toResult(host);
        // Both sentence questions are answered correctly, yet 2 stays below the level book's
        // minimum of 9.
        assertEquals("2개", host.text(R.id.txt_correct_count));
        assertEquals(R.drawable.img_tutor_q_level_01, image(R.id.img_title));   // not passed
        List<int[]> quizzes = LearnHost.posted(202, "");
        // The newest posted quiz row carries 0 at index 3, matching the not-passed title image.
        assertEquals(0, quizzes.get(quizzes.size() - 1)[3]);
    }

    @Test
    public void spellingTilesAreTheWordsSyllablesPaddedWithOthersOfTheQuiz() {
        // The word's syllables come first, then other syllables from the quiz text fill the list
        // up to 12.
        List<String> tiles = InputUtil.fillHangleWord(new String[]{"사", "과"}, new StringBuffer("사과포도딸기수박참외귤배바나나"), 12);
        assertEquals(12, tiles.size());
        assertEquals(Arrays.asList("사", "과"), tiles.subList(0, 2));
        // The pool repeats a syllable and contains the word's own syllables, yet the 12 tiles are
        // all different, so no syllable is offered twice.
        assertEquals(12, new HashSet<>(tiles).size());
        // a quiz with few words has fewer tiles, not a crash
        assertEquals(Arrays.asList("사", "과", "물"), InputUtil.fillHangleWord(new String[]{"사", "과"}, new StringBuffer("사과물"), 12));
    }
}
