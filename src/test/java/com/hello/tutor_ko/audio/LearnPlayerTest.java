/*
 * Checks the callback contract of LearnPlayer: the callback gets a value when playback reaches its
 * end and gets null when playback is stopped. ShadowMediaPlayer is set up to report every source
 * as 500 ms long with no preparation delay, so idling the main looper past that length finishes
 * playback. One test synthesises speech into the TTS cache and waits for playback to end; the
 * other plays a written wav twice, once to the end and once stopped early. The shared result and
 * called fields are filled by the callback and read by the tests.
 */
package com.hello.tutor_ko.audio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.hello.tutor_ko.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.server.StubServers;

/** Screens go on when the callback gets a value and stop at null. */
@RunWith(RobolectricTestRunner.class)
public class LearnPlayerTest {
    private final AtomicReference<Object> result = new AtomicReference<>();
    /**
     * Volatile because the first test reads the flag in a polling loop while playback and
     * synthesis are still running.
     */
    private volatile boolean called;

    @Before
    public void setUp() {
        // The 500 is each source's duration in ms and the 0 its preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private Utils.Callback callback() {
        return data -> {
            result.set(data);
            called = true;
        };
    }

    @Test
    public void ttsTextIsSynthesizedIntoTheCacheAndPlayedToTheEnd() throws Exception {
        StubServers.pointApp();
        String text = "안녕하세요 반갑습니다";

        LearnPlayer.speakTTS(text, "ko", DTTSManager.SpeakerType.W, callback());
        // synthesis runs on DTTSManager's thread; the wav plays on the main looper
        long deadline = System.currentTimeMillis() + 15000;
        // Idles the main looper in 100 ms steps for up to 15 s, since the callback only comes once
        // the wav has been played there.
        while (!called && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        assertTrue(called);
        File wav = new File((String) result.get()); // played to the end: the cached file
        // TTS/<uid of text + speaker 0 (ko, woman) + speed 100>.wav
        assertEquals(Utils.makeUID(text + "0" + "100") + ".wav", wav.getName());
        assertEquals("TTS", wav.getParentFile().getName());
        byte[] b = Files.readAllBytes(wav.toPath());
        assertEquals("RIFF", new String(b, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(b, 8, 4, "US-ASCII"));
        // 3200 bytes is 0.1 s at 32000 bytes per second.
        assertTrue(b.length > 44 + 3200); // more than 0.1 s of audio
    }

    @Test
    public void recordingPlaysToTheEndOrGivesNullWhenStopped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File rec = new File(context.getCacheDir(), "rec.wav");
        try (FileOutputStream out = new FileOutputStream(rec)) {
            MergeWaveFile.WaveInfo.WriteWaveFileHeader(out, 16000, 16036, 16000, 1, 32000, 16);
            // Zero bytes as sample data; the shadow player reports the 500 ms length regardless.
            out.write(new byte[16000]);
        }
        AudioUI ui = new AudioUI();
        ui.setPlayUri(rec.getPath());

        assertTrue(LearnPlayer.playVoice(context, ui, callback()));
        // 600 ms runs past the 500 ms length, so playback completes and the callback gets a value.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(called);
        assertNotNull(result.get());

        // called is cleared so the second check sees only the stopped playback's callback.
        called = false;
        assertTrue(LearnPlayer.playVoice(context, ui, callback()));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // Stopping at 200 ms, before the end, must give the callback null.
        LearnPlayer.stopVoice();
        assertTrue(called);
        assertNull(result.get());
    }
}
