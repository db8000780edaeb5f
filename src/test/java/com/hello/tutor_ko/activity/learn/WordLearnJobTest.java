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
        LearnHost.login();
        AppHost host = LearnHost.openChapter("BK-KOR1", "default", 0, "KOR1-C1");
        host.shotDir = new java.io.File("target-word/screens");
        host.pick(R.id.grid_part, 0);
        WordPatternLearnActivity word = host.top(WordPatternLearnActivity.class);
        host.shot("word-1");
        assertEquals("02", host.text(R.id.txt_total_page));
        host.tap(R.id.btn_play);
        LearnHost.until(host, () -> host.view(R.id.txt_answer).getVisibility() == View.VISIBLE);
        host.shot("word-2");
        host.close();
    }
}
