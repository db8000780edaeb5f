package com.hello.tutor_ko.activity.learn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.login.LoginActivity;
import com.hello.tutor_ko.activity.login.RegisterOrgActivity;
import com.hello.tutor_ko.activity.part.PartActivity;
import com.hello.tutor_ko.application.AppTestSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import host.AppHost;
import stubs.server.StubServers;

/**
 * The host side of the learn-screen tests: the stand-in servers, the speaker and the microphone
 * (the learner says something loud, or nothing), a student logged in through the app's own
 * registration and login screens, and PartActivity started the way a chapter row starts it.
 */
public final class LearnHost {
    /** What the learner says into the microphone at each recording: true = a loud phrase, false = silence. */
    public static volatile boolean speaks = true;

    private static Intent sPart;

    /** The chapter row of ChapterListActivity: starts PartActivity with its extras for result 113. */
    public static class ChapterRow extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            startActivityForResult(sPart, 113);
        }
    }

    private LearnHost() {
    }

    /** Servers, devices and a logged-in student of the trial organization's first class. */
    public static void login() throws Exception {
        AppTestSupport.resetProcessState();
        StubServers.pointApp();
        speaks = true;
        // every sound (TTS wav, ready sound, good/wrong, my recording) lasts 300 ms
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
            final byte[] voice = speaks ? pcm(1.0, 12000) : new byte[0];
            int fed;

            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                for (int i = 0; i < size; i++, fed++) buf[off + i] = fed < voice.length ? voice[fed] : 0;
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });

        AppHost reg = AppHost.launch(RegisterOrgActivity.class);
        reg.tap(R.id.btn_trial);
        reg.close();
        AppHost login = AppHost.launch(LoginActivity.class);
        login.pick(R.id.spinner_class, 0);
        login.pick(R.id.spinner_user, 0);
        login.tap(R.id.btn_login);
        login.close();
    }

    /** Opens a chapter's parts as ChapterListActivity does (row 0). */
    public static AppHost openChapter(String bookUID, String bookType, int levelGrade, String chapterUID) {
        sPart = new Intent(RuntimeEnvironment.getApplication(), PartActivity.class)
                .putExtra("bookUID", bookUID).putExtra("bookType", bookType).putExtra("levelGrade", levelGrade)
                .putExtra("chapterUID", chapterUID).putExtra("sequence", 0);
        AppHost host = AppHost.launch(ChapterRow.class);
        host.top(PartActivity.class);
        return host;
    }

    /** Settles until the condition holds (the speech engine and TTS work on their own threads). */
    public static void until(AppHost host, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            host.idle();
            Thread.sleep(20);
        }
    }

    /** 16 kHz PCM16: seconds of a voiced, syllable-like tone at amp. */
    static byte[] pcm(double seconds, double amp) {
        int n = (int) (16000 * seconds);
        byte[] b = new byte[2 * n];
        for (int i = 0; i < n; i++) {
            double env = 0.6 + 0.4 * Math.sin(2 * Math.PI * 4 * i / 16000.0);
            short s = (short) (amp * env * Math.sin(2 * Math.PI * 180 * i / 16000.0));
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        return b;
    }
}
