package com.hello.tutor_ko.activity.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.learn.word.WordPatternLearnActivity;
import com.hello.tutor_ko.activity.part.PartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.AppHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
public class WordLearnJobTest {

    @Test
    public void learnWords() throws Exception {
        AppHost host = LearnHost.chapter("HelloTutor(체험판)", "tutor001", "체험반", "이민준", 0, 0);
        host.shotDir = new java.io.File("target-word/screens");
        host.pick(R.id.grid_part, LearnHost.WORD);
        WordPatternLearnActivity word = host.top(WordPatternLearnActivity.class);
        host.shot("word-1");
        assertEquals("02", host.text(R.id.txt_total_page));
        org.robolectric.shadows.ShadowLog.stream = System.out;
        host.maxDelayMs = 100;
        host.tap(R.id.btn_play);
        java.lang.reflect.Field st = com.hello.tutor_ko.activity.learn.BaseLearnActivity.class.getDeclaredField("mState");
        st.setAccessible(true);
        for (int i = 0; i < 300; i++) { host.idle(); Thread.sleep(50); System.out.println("DBG state=" + st.get(word) + " ans=" + host.view(R.id.txt_answer).getVisibility() + " page=" + host.text(R.id.txt_current_page)+ " play=" + host.view(R.id.btn_play).isSelected()); }
        host.shot("word-2");
        host.close();
    }
}
