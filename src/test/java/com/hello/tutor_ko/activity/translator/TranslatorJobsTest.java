/*
 * Runs the translator screen end to end and unit-checks its spell filter. The screen tests start a
 * student session, open TranslatorActivity by its intent action, type into the edit box and tap
 * translate. They then check the row the list gains, the popups and the speech file cached on
 * disk. The history is reopened to check that it outlasts the screen. The last test feeds
 * TranslatorData a hand-built spell-check result and checks which suggestions become part of the
 * corrected text.
 */
package com.hello.tutor_ko.activity.translator;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.database.model.TranslatorData;
import com.hello.tutor_ko.file.FileCache;
import com.hello.tutor_ko.net.protocol.chat.model.SpelledContent;
import com.hello.tutor_ko.utils.StringKey;
import com.hello.tutor_ko.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import host.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The translator with spell check, history, TTS, delete and full text. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorJobsTest {

    private AppHost host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    /** The reading screen's translator button sends this action. */
    private void openTranslator() {
        // Started by action only, so the manifest must route this action to TranslatorActivity.
        host.top().startActivity(new Intent("com.hello.tutor.TRANSLATOR"));
        host.idle();
        host.top(TranslatorActivity.class);
    }

    private ListView rows() {
        return (ListView) host.view(R.id.list_content);
    }

    @Test
    public void koreanIsSpellCheckedThenTranslatedKeptListenedShownAndDeleted() throws Exception {
        host = AppStart.student(StringKey.CONSTANT_TRIAL_AUTH_CODE, StringKey.CONSTANT_TRIAL_ORG_NAME, "체험반", "이민준", false);
        openTranslator();
        // With the edit box empty, the translate button is disabled and the empty-list image
        // shows.
        assertFalse(host.view(R.id.btn_translate).isEnabled());
        assertEquals(View.VISIBLE, host.view(R.id.img_empty).getVisibility());

        String typed = "안녕하세여 저는 학생입니다";
        host.type(R.id.edit_content, typed).tap(R.id.btn_translate);
        // One translation adds one row to the history list.
        assertEquals(1, rows().getAdapter().getCount());
        // the misspelled word is corrected before translation, so the glossary knows it
        assertEquals("안녕하세요 저는 학생입니다", host.text(R.id.txt_source_content));
        assertEquals("hello I am a student", host.text(R.id.txt_target_content));
        // The input box is cleared after a translation.
        assertEquals("", host.text(R.id.edit_content));

        host.tap(R.id.txt_source_content);
        // Tapping the corrected source opens a popup that still holds the text as typed,
        // misspelling included.
        assertTrue(host.text(R.id.txt_content).contains("안녕하세여"));
        host.tap(R.id.btn_close);

        host.tap(R.id.btn_source_tts);
        // The cached file is named from the text as typed, not from the corrected text, plus
        // speaker 0 and speed 100.
        waitForTts(Utils.makeUID(typed + "0" + "100") + ".wav");   // the source text, spoken and cached

        host.tap(R.id.btn_full_text);
        assertEquals("hello I am a student", host.text(R.id.txt_contents));
        host.back();

        // the history is the logged-in student's, kept in the database
        host.back();
        openTranslator();
        assertEquals(1, rows().getAdapter().getCount());
        host.tap(R.id.btn_delete);
        assertEquals(0, rows().getAdapter().getCount());
        assertEquals(View.VISIBLE, host.view(R.id.img_empty).getVisibility());
    }

    /**
     * Polls, idling the host every 50 ms for up to 15 s, until the cached wav is longer than 44
     * bytes, the size of a plain WAV header, meaning audio data has been written.
     */
    private void waitForTts(String name) throws InterruptedException {
        File wav = new File(FileCache.getTTSOutputPath(TutorApp.getApplication()), name);
        long end = System.currentTimeMillis() + 15000;
        while (wav.length() <= 44 && System.currentTimeMillis() < end) {
            host.idle();
            Thread.sleep(50);
        }
        assertTrue("no speech " + name, wav.length() > 44);
    }

    @Test
    public void englishSourceGoesStraightToTranslationAndTheSpinnersStayApart() {
        host = AppStart.student(StringKey.CONSTANT_TRIAL_AUTH_CODE, StringKey.CONSTANT_TRIAL_ORG_NAME, "체험반", "이민준", false);
        openTranslator();
        // Position 1 of the source spinner is English; the target spinner stays on position 0, so
        // changing one does not move the other.
        host.pick(R.id.spinner_source_language, 1);   // English
        assertEquals(0, ((Spinner) host.view(R.id.spinner_target_language)).getSelectedItemPosition());

        host.type(R.id.edit_content, "I").tap(R.id.btn_translate);
        // English input is translated without spell correction, so the source row shows it
        // unchanged.
        assertEquals("I", host.text(R.id.txt_source_content));
        assertEquals("저는", host.text(R.id.txt_target_content));

        host.type(R.id.edit_content, "mother & father").tap(R.id.btn_translate);
        // The ampersand passes through translation, and the test checks for the phrase anywhere on
        // screen.
        assertTrue(host.shows("어머니 & 아버지"));
    }

    @Test
    public void spellFilterShowsSuggestionsOnlyForCorrectableReasons() throws Exception {
        TranslatorData data = new TranslatorData();
        data.setSourceContent("감사함니다 뭐에요");
        ArrayList<SpelledContent> found = new ArrayList<>();
        // positions are KSC5601 byte offsets: 5 syllables and a space before the second word
        found.add(new SpelledContent(new JSONObject("{\"sourceContent\":\"감사함니다\",\"spelledContent\":\"감사합니다\","
                + "\"spelledReason\":2,\"spelledPosition\":0,\"spelledDescription\":\"a\"}")));
        found.add(new SpelledContent(new JSONObject("{\"sourceContent\":\"뭐에요\",\"spelledContent\":\"뭐예요\","
                + "\"spelledReason\":1,\"spelledPosition\":11,\"spelledDescription\":\"b\"}")));
        data.setSpelledContentList(new TranslatorData.SpelledContentList(found));

        // The filter decides, per reason code, whether a suggestion replaces the matching input.
        data.filterSpelledData();

        // reason 2 (misused word) takes the suggestion; reason 1 (analysis failed) keeps the input
        assertEquals("감사합니다 뭐에요", data.getCorrectionContent().toString());
        assertNotNull(data.getSpelledDescription());
        // The description names the reason that was not corrected.
        assertTrue(data.getSpelledDescription().contains("[오류 유형 : 형태소 분석 실패]"));
    }
}
