package com.hello.tutor_ko.activity.learn;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.chapter.ChapterListActivity;
import com.hello.tutor_ko.activity.part.PartActivity;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.AppHost;
import host.AppStart;

/**
 * Host side of the word and quiz tests: the speaker (every sound lasts 300 ms), the microphone
 * (the learner says a loud phrase, or keeps silent, at each recording), and a student brought by
 * the app's own screens from a fresh install to a chapter's parts.
 */
final class LearnHost {
    /** The part rows of a chapter in PartActivity: word, basic, ... and the quiz tile last. */
    static final int WORD = 0, BASIC = 1;

    /** True: the learner speaks at the next recordings; false: silence. */
    static volatile boolean speaks = true;

    private LearnHost() {
    }

    static void devices() {
        speaks = true;
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Robolectric asks the provider on every read: one source per recording
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new IdentityHashMap<>();
        ShadowAudioRecord.setSourceProvider(rec -> {
            synchronized (sources) {
                return sources.computeIfAbsent(rec, r -> new ShadowAudioRecord.AudioRecordSource() {
                    final byte[] voice = speaks ? phrase(0.8) : new byte[0];
                    int pos;

                    @Override
                    public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                        for (int i = 0; i < size; i++, pos++) buf[off + i] = pos < voice.length ? voice[pos] : 0;
                        try {
                            Thread.sleep(size / 64);   // twice real time
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        return size;
                    }
                });
            }
        });
    }

    /**
     * From a fresh install: the student of the organization's first class logs in, opens the book
     * (row) and its chapter (row) and lands on PartActivity.
     */
    static AppHost chapter(String org, String code, String className, String student, int book, int chapter) {
        devices();
        AppHost host = AppStart.student(code, org, className, student, false);
        host.pick(R.id.list_book, book);
        until(host, () -> host.top() instanceof ChapterListActivity
                && ((ListView) host.top().findViewById(R.id.list_chapter)).getCount() > chapter);
        host.pick(R.id.list_chapter, chapter);
        until(host, () -> host.top() instanceof PartActivity && host.dialog() == null
                && ((RecyclerView) host.top().findViewById(R.id.grid_part)).getAdapter().getItemCount() > 1);
        return host;
    }

    /**
     * Runs the app in 50 ms steps of its clock until the condition holds (TTS and the speech engine
     * work on their own threads; sounds end on the clock).
     */
    static void until(AppHost host, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        long keep = host.maxDelayMs;
        host.maxDelayMs = 0;
        try {
            host.idle();
            while (!done.getAsBoolean()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                host.idle();
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            host.maxDelayMs = keep;
        }
    }

    /** Results the server stored for a student's part, each {type_id, speaking points, coins, learning_result}. */
    static java.util.List<int[]> posted(int studentId, String partUID) throws Exception {
        stubs.server.StubStore store = AppStart.servers().store;
        java.lang.reflect.Field f = store.getClass().getDeclaredField("results");
        f.setAccessible(true);
        java.util.List<int[]> out = new java.util.ArrayList<>();
        synchronized (store) {
            for (Object r : (java.util.List<?>) f.get(store)) {
                if (studentId == (int) get(r, "studentId") && partUID.equals(get(r, "partUID"))) {
                    out.add(new int[]{(int) get(r, "typeId"), (int) get(r, "speak"), (int) get(r, "coin"), (int) get(r, "learn")});
                }
            }
        }
        return out;
    }

    private static Object get(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** 16 kHz PCM16: seconds of a loud, syllable-like tone. */
    static byte[] phrase(double seconds) {
        int n = (int) (16000 * seconds);
        byte[] b = new byte[2 * n];
        for (int i = 0; i < n; i++) {
            double env = 0.6 + 0.4 * Math.sin(2 * Math.PI * 4 * i / 16000.0);
            short s = (short) (12000 * env * Math.sin(2 * Math.PI * 180 * i / 16000.0));
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        return b;
    }
}
