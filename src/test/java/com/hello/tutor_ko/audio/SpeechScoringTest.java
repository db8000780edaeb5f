/*
 * Drives the whole recognition path under Robolectric. A fake microphone source returns prepared
 * PCM, RecognizerUIWrapper records it to a file, and the listener receives a RecognizeData with
 * one score per script word. speak runs one recording: it swaps in the microphone buffer, starts
 * recording, and advances the main looper past the 200 ms ready sound so that capture begins. It
 * can also stop the recording itself, and it then waits on a latch for the listener's single
 * result. The test waits for the engine state to reach 1 before speaking, then compares a loud
 * recording against pure silence.
 */
package com.hello.tutor_ko.audio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.hello.tutor_ko.audio.etri.EtriRecognizerWrapper;
import com.hello.tutor_ko.audio.etri.RecognizerUIWrapper;
import com.hello.tutor_ko.database.model.Content;
import com.hello.tutor_ko.database.model.ContentGroup;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.file.FileCache;
import com.hello.tutor_ko.utils.InputUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A learner's recording scored against the script: RecognizerUIWrapper → EtriRecognizerWrapper →
 * the engine (stubs/native) → RecognizeData. The host feeds the microphone (ShadowAudioRecord).
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechScoringTest {
    /**
     * Two space-separated words. The assertions expect exactly one word and one score for each.
     */
    private static final String SCRIPT = "안녕하세요 반갑습니다";

    /**
     * The test thread writes mic and the audio-record thread reads it, hence volatile. fed is the
     * read position in mic and keeps counting past its end, where zeros are returned.
     */
    private volatile byte[] mic = new byte[0];
    private volatile int fed;

    /** 16 kHz PCM16: seconds of voiced sound at amp (0 = silence), then silence. */
    private static byte[] pcm(double voiced, double amp, double silence) {
        // Example: voiced 2.1 gives n = 33600 samples, and with silence 1.2 the buffer holds 2 ×
        // (33600 + 19200) = 105600 bytes, the tail left as zeros.
        int n = (int) (16000 * voiced);
        byte[] b = new byte[2 * (n + (int) (16000 * silence))];
        for (int i = 0; i < n; i++) {
            // A 4 Hz envelope between 0.6 and 1.0 modulates a 180 Hz tone, so the peaks never
            // exceed amp, and amp 9000 stays well within the short range.
            double env = 0.6 + 0.4 * Math.sin(2 * Math.PI * 4 * i / 16000.0);
            short s = (short) (amp * env * Math.sin(2 * Math.PI * 180 * i / 16000.0));
            // Little-endian order: low byte first, then high byte.
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        return b;
    }

    private void hostDevices() {
        // the ready sound: 200 ms
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // the microphone plays `mic`, then silence; 2 ms per read keeps it from racing
        ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                byte[] a = mic;
                // fed advances even after mic runs out. The learnerStops loop in speak therefore
                // sees fed reach audio.length once every prepared byte has been handed to the
                // recorder.
                for (int i = 0; i < size; i++, fed++) {
                    buf[off + i] = fed < a.length ? a[fed] : 0;
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so that callers above this read can still see
                    // it.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private RecognizeData speak(RecognizerUIWrapper ui, LearnItem item, String path, byte[] audio,
                                boolean learnerStops) throws Exception {
        // Reset before startRecord so that the recorder's first read starts at byte 0 of the new
        // audio.
        mic = audio;
        fed = 0;
        // One-element arrays let the anonymous listener hand its result back. The latch's
        // countDown publishes them to the waiting test thread.
        final RecognizeData[] out = new RecognizeData[1];
        final boolean[] error = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        int rc = ui.startRecord(path, SCRIPT, item, new EtriRecognizerWrapper.RecognizerListener() {
            public void result(Object data, boolean isError) {
                out[0] = (RecognizeData) data;
                error[0] = isError;
                done.countDown();
            }
            public void progressMeter(Object data) { }
            public void progressMeter(Object data, Object extra) { }
            public void progressData(double[] fftData, double[] data) { }
            public void onReady(int statusCode) { }
        });
        // 100 is the return code this test expects when recording starts.
        assertEquals(100, rc);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300)); // ready sound ends → recording
        // When the learner stops, the test waits up to 10 s for every prepared byte to be read and
        // then calls stopRecord. Otherwise the recording must end on its own after the trailing
        // silence.
        if (learnerStops) {
            long deadline = System.currentTimeMillis() + 10000;
            while (fed < audio.length && System.currentTimeMillis() < deadline) Thread.sleep(5);
            ui.stopRecord();
        }
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Runs anything posted to the main looper after the result, so that it cannot spill into
        // the next speak call.
        shadowOf(getMainLooper()).idle();
        assertFalse(error[0]);
        return out[0];
    }

    @Test
    public void loudRecordingScoresEachWordAboveSilence() throws Exception {
        // Each word score below is checked against this value.
        InputUtil.BASE_SCORE = 57; // a new process's pass mark (a learning screen sets the server's)
        hostDevices();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecognizerUIWrapper ui = new RecognizerUIWrapper(activity); // installs kb_embedded, starts the engine
        long deadline = System.currentTimeMillis() + 10000;
        // State 1 is what the test waits for before recording. The main looper is idled on each
        // pass, for up to 10 s, so that start-up work posted there can run.
        while (EtriRecognizerWrapper.getInstance().getState() != 1 && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, EtriRecognizerWrapper.getInstance().getState());

        Content text = new Content();
        text.setContentType(Content.ContentType.Text);
        text.setTranslateContent(SCRIPT);
        LearnItem item = new LearnItem(text, ContentGroup.GroupType.USER, 0, null);
        String path = FileCache.makeVoiceRecordFilePath(activity, "score");

        // 2.1 s of speech, then the trailing silence ends it without the learner stopping
        RecognizeData loud = speak(ui, item, path, pcm(2.1, 9000, 1.2), false);
        // The item passed to startRecord comes back unchanged as the result's extra data.
        assertSame(item, loud.getExtraData());
        assertEquals(Arrays.asList("안녕하세요", "반갑습니다"), loud.getArrWord());
        assertEquals(2, loud.getArrScore().size());
        for (int s : loud.getArrScore()) assertTrue("word score " + s, s >= InputUtil.BASE_SCORE);
        assertTrue(loud.isCorrect());
        byte[] wav = Files.readAllBytes(new File(path).toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // A 44-byte header plus more than 2 s of 16 kHz 16-bit samples (2 × 16000 × 2 = 64000
        // bytes).
        assertTrue(wav.length > 44 + 2 * 16000 * 2); // over 2 s recorded

        // Two seconds of zeros, stopped by the learner because there is no speech end to detect.
        RecognizeData silent = speak(ui, item, path, pcm(0, 0, 2.0), true);
        assertEquals(2, silent.getCount());
        // Silence still gives one entry per script word, each scored 0.
        assertEquals(Arrays.asList(0, 0), silent.getArrScore());
        assertFalse(silent.isCorrect());
        assertTrue(loud.getScore() > silent.getScore());
    }

    @After
    public void tearDown() {
        // Removes the fake microphone so that later tests do not read from it.
        ShadowAudioRecord.clearSource();
    }
}
