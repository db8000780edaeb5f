/*
 * Drives the word and basic-sentence learning screens end to end through AppHost and LearnHost.
 * Each test opens the same trial chapter, picks a part from the part grid and works
 * WordPatternLearnActivity by taps, then checks what the screen shows and what reached the stub
 * server. Each test creates the shared host field, and tearDown closes it. tearDown also clears
 * the recorded-audio source and the process-wide state, so the next test starts fresh.
 * LearnHost.until waits for conditions that playback, scoring and list filling only make true
 * later.
 */
package com.hello.tutor_ko.activity.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.learn.word.WordPatternLearnActivity;
import com.hello.tutor_ko.activity.part.PartActivity;
import com.hello.tutor_ko.application.AppTestSupport;
import com.hello.tutor_ko.utils.StringKey;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import host.AppHost;

/** Jobs 16–18: learn words, the learning settings, tips. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
public class WordLearnJobTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        // host is still null when LearnHost.chapter threw before assigning it, so the null check
        // keeps tearDown from hiding that failure.
        if (host != null) host.close();
        ShadowAudioRecord.clearSource();
        // Drops the static database holder and the uncaught-exception handler, so the next test's
        // app does not reuse this test's database helper.
        AppTestSupport.resetProcessState();
    }

    @Test
    public void learnWordsListenRepeatGetScoredAndPostTheResult() throws Exception {
        host = LearnHost.chapter(StringKey.CONSTANT_TRIAL_ORG_NAME, StringKey.CONSTANT_TRIAL_AUTH_CODE, "체험반", "이민준", 0, 0, "KOR1-C1");
        // Counting the word results already posted lets the end of the test expect exactly one new
        // result, whatever earlier tests sent.
        int before = LearnHost.posted(102, "KOR1-C1-W").size();
        host.pick(R.id.grid_part, LearnHost.WORD);
        WordPatternLearnActivity word = host.top(WordPatternLearnActivity.class);
        // Two word items in this chapter give two pages.
        assertEquals("02", host.text(R.id.txt_total_page));
        View page = word.getCurrentFragment().getView();
        // The Korean text sits in txt_translate and the English in txt_source.
        assertEquals("안녕하세요", ((TextView) page.findViewById(R.id.txt_translate)).getText().toString());
        assertEquals("Hello", ((TextView) page.findViewById(R.id.txt_source)).getText().toString());

        // the preview strip jumps to a page
        host.maxDelayMs = 0;   // the strip hides itself after 3 s
        host.tap(R.id.btn_preview);
        ViewGroup strip = (ViewGroup) host.view(R.id.list_preview);
        // The strip fills later, one row per page, so the test waits for both rows before clicking
        // the second.
        LearnHost.until(host, () -> strip.getChildCount() == 2);
        ((ViewGroup) strip.getChildAt(1)).getChildAt(0).performClick();   // the row inside the strip's holder
        // Clicking the second row moves the pager to page 02.
        LearnHost.until(host, () -> host.text(R.id.txt_current_page).equals("02"));
        // The delay limit is raised again before the arrow tap, and the next assertion expects the
        // strip to be GONE after it.
        host.maxDelayMs = 5000;
        // The left arrow both hides the strip and goes back a page, from 02 to 01.
        assertEquals(View.GONE, host.tap(R.id.img_arrow_left).view(R.id.list_preview).getVisibility());
        assertEquals("01", host.text(R.id.txt_current_page));

        // play: TTS, the learner speaks, the answer shows its words coloured by score
        host.tap(R.id.btn_play);
        // The answer view becomes visible only once the spoken attempt has been scored.
        LearnHost.until(host, () -> host.view(R.id.txt_answer).getVisibility() == View.VISIBLE);
        Spanned answer = (Spanned) ((TextView) host.view(R.id.txt_answer)).getText();
        ForegroundColorSpan[] spans = answer.getSpans(0, answer.length(), ForegroundColorSpan.class);
        // Every scored word carries a colour span, and here every span is color_14.
        assertTrue(spans.length > 0);
        for (ForegroundColorSpan span : spans) assertEquals(word.getResources().getColor(R.color.color_14), span.getForegroundColor());

        // three repetitions a page, then the next page, and it stops after the last
        LearnHost.until(host, () -> !host.view(R.id.btn_play).isSelected());
        assertEquals("02", host.text(R.id.txt_current_page));

        // leaving: the finish popup, then the result goes to the server
        host.back();
        // The finish popup's point total is read before closing, to compare with the posted score.
        String points = host.text(R.id.txt_point);
        host.tap(R.id.btn_close);
        host.top(PartActivity.class);
        List<int[]> posted = LearnHost.posted(102, "KOR1-C1-W");
        assertEquals(before + 1, posted.size());
        // The new result is appended, so it sits at the index equal to the earlier count.
        int[] result = posted.get(before);
        assertEquals(points, String.valueOf(result[1]));
        assertEquals(1, result[3]);   // every item done: learned
        // 2 items x 3 repetitions, each 1 repeat point + 2 accuracy points when right
        assertEquals(18, result[1]);
    }

    @Test
    public void settingsChangeTheLoopAndAreKeptPerPartTypeAndBookType() throws Exception {
        // Same chapter as the other tests; the settings dialog starts from the defaults of 3
        // repetitions with auto-next on.
        host = LearnHost.chapter(StringKey.CONSTANT_TRIAL_ORG_NAME, StringKey.CONSTANT_TRIAL_AUTH_CODE, "체험반", "이민준", 0, 0, "KOR1-C1");
        host.pick(R.id.grid_part, LearnHost.WORD);
        host.tap(R.id.btn_setting);
        assertEquals("03", host.text(R.id.txt_repeat_num));
        assertTrue(host.view(R.id.btn_check_auto_next).isSelected());
        // Two taps on down take the repeat count from 03 to 01, and the check box turns auto-next
        // off before OK closes the dialog.
        host.tap(R.id.btn_down).tap(R.id.btn_down).tap(R.id.btn_check_auto_next).tap(R.id.btn_ok);
        assertEquals(null, host.dialog());

        // one repetition, and no next page
        host.tap(R.id.btn_play);
        LearnHost.until(host, () -> !host.view(R.id.btn_play).isSelected());
        // With auto-next off, the pager stays on item 0 after the single repetition.
        assertEquals(0, ((ViewPager) host.view(R.id.pager)).getCurrentItem());

        // Back opens the finish popup, and closing it returns to the part grid so the word part
        // can be picked again.
        host.back().tap(R.id.btn_close);
        host.pick(R.id.grid_part, LearnHost.WORD);
        host.tap(R.id.btn_setting);
        // The saved values come back on reopening: one repetition, auto-next off.
        assertEquals("01", host.text(R.id.txt_repeat_num));
        assertFalse(host.view(R.id.btn_check_auto_next).isSelected());
        host.tap(R.id.btn_ok).back().tap(R.id.btn_close);

        // basic sentences keep their own settings
        host.pick(R.id.grid_part, LearnHost.BASIC);
        host.tap(R.id.btn_setting);
        // The basic part still shows the defaults, so the word part's change did not reach it.
        assertEquals("03", host.text(R.id.txt_repeat_num));
        assertTrue(host.view(R.id.btn_check_auto_next).isSelected());
    }

    @Test
    public void tipsOfAnItem() throws Exception {
        host = LearnHost.chapter(StringKey.CONSTANT_TRIAL_ORG_NAME, StringKey.CONSTANT_TRIAL_AUTH_CODE, "체험반", "이민준", 0, 0, "KOR1-C1");
        host.pick(R.id.grid_part, LearnHost.BASIC);
        WordPatternLearnActivity basic = host.top(WordPatternLearnActivity.class);
        // the pattern group's sentence, once for each of its words
        assertEquals("02", host.text(R.id.txt_total_page));
        assertEquals("01", host.text(R.id.txt_current_page));
        // The first learn item carries the pattern group's sentence.
        assertEquals("저는 학생입니다.", basic.getLearnItem(0).getTxtContent().getTranslateContent());
        assertEquals(View.VISIBLE, host.view(R.id.btn_tip).getVisibility());

        // the group's tips are kept under its sequence (0), which the first pattern item has
        host.tap(R.id.btn_tip);
        ListView tips = (ListView) host.view(R.id.list_content);
        // The tip list fills later, and it waits for exactly two rows: a title row and a text row.
        LearnHost.until(host, () -> tips.getAdapter().getCount() == 2);
        // a title row shows its sourceContent as the title, a text row as the description
        View row = tips.getAdapter().getView(0, null, tips);
        assertEquals("-입니다", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        row = tips.getAdapter().getView(1, null, tips);
        assertTrue(((TextView) row.findViewById(R.id.txt_description)).getText().toString().startsWith("'-입니다' is the polite form"));
        host.tap(R.id.btn_close);
        assertEquals(null, host.dialog());
    }
}
