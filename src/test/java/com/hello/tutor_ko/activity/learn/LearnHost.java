package com.hello.tutor_ko.activity.learn;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.chapter.ChapterListActivity;
import com.hello.tutor_ko.activity.learn.quiz.BaseQuizActivity;
import com.hello.tutor_ko.activity.part.PartActivity;
import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.Part;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.AppHost;
import host.AppStart;

/**
 * Host side of the word and quiz tests: the speaker (every sound lasts 300 ms), the microphone
 * (the learner says a phrase, loud or quiet, at each recording), and a student brought by
 * the app's own screens from a fresh install to a chapter's parts.
 */
final class LearnHost {
    /** The part rows of a chapter in PartActivity: word, basic, ... and the quiz tile last. */
    static final int WORD = 0, BASIC = 1;

    /** How loud the learner speaks (PCM16 amplitude). */
    static volatile int loudness = 12000;

    private LearnHost() {
    }

    static void devices() {
        loudness = 12000;
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Robolectric asks the provider on every read: one source per recording
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new IdentityHashMap<>();
        ShadowAudioRecord.setSourceProvider(rec -> {
            synchronized (sources) {
                return sources.computeIfAbsent(rec, r -> new ShadowAudioRecord.AudioRecordSource() {
                    final byte[] voice = phrase(0.8);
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
    static AppHost chapter(String org, String code, String className, String student, int book, int chapter,
                           String chapterUID) {
        devices();
        AppHost host = AppStart.student(code, org, className, student, false);
        until(host, () -> ((ListView) host.top().findViewById(R.id.list_book)).getCount() > book);
        host.pick(R.id.list_book, book);
        until(host, () -> host.top() instanceof ChapterListActivity
                && ((ListView) host.top().findViewById(R.id.list_chapter)).getCount() > chapter);
        host.pick(R.id.list_chapter, chapter);
        until(host, () -> host.top() instanceof PartActivity && host.dialog() == null
                && ((RecyclerView) host.top().findViewById(R.id.grid_part)).getAdapter().getItemCount() > 1);
        // the parts' contents arrive one request each: wait until every part has them
        until(host, () -> {
            for (Part part : new DatabaseController().getParts(chapterUID)) {
                if (!part.getPartType().equals(Part.PartType.Quiz) && part.getContentGroups().isEmpty()) return false;
            }
            return true;
        });
        return host;
    }

    /** The quiz tile (the last part, before the grid's footer), then a quiz of the chooser; stops on the start popup. */
    static BaseQuizActivity openQuiz(AppHost host, int button) {
        RecyclerView grid = (RecyclerView) host.view(R.id.grid_part);
        host.pick(R.id.grid_part, grid.getAdapter().getItemCount() - 2);
        host.maxDelayMs = 0;   // the quiz runs on its clock: the tests step it
        host.tap(button);
        until(host, () -> host.dialog() != null && host.dialog().findViewById(R.id.btn_go) != null);
        return host.top(BaseQuizActivity.class);
    }

    /** After the last question: the finish popup, then the result popup. */
    static void toResult(AppHost host) {
        until(host, () -> host.dialog() != null && host.dialog().findViewById(R.id.img_tutor) != null);
        host.tap(R.id.btn_ok);
        until(host, () -> host.dialog() != null && host.dialog().findViewById(R.id.btn_exit).hasOnClickListeners());
    }

    /** Taps the tiles of the current question's answer in order, or each one place off: letters, or words. */
    static void answer(AppHost host, BaseQuizActivity quiz, boolean words, boolean right) {
        int page = ((ViewPager) host.view(R.id.pager)).getCurrentItem();
        String text = quiz.getLearnItem(page).getTxtContent().getTranslateContent();
        String[] pieces = words ? text.split("\\s+") : text.toLowerCase().split("");
        if (!right) Collections.rotate(Arrays.asList(pieces), 1);
        ViewGroup tiles = (ViewGroup) host.view(R.id.layout_example);
        for (String piece : pieces) {
            for (int i = 0; i < tiles.getChildCount(); i++) {
                TextView tile = (TextView) tiles.getChildAt(i);
                if (tile.getText().toString().equals(piece) && !((Boolean) tile.getTag())) {
                    tile.performClick();
                    break;
                }
            }
        }
    }

    /** Waits until the pager shows this question with its tiles laid out. */
    static void awaitQuestion(AppHost host, int page) {
        until(host, () -> ((ViewPager) host.view(R.id.pager)).getCurrentItem() == page
                && ((ViewGroup) host.view(R.id.layout_example)).getChildCount() > 0);
    }

    /** Answers every question as it comes, until the finish popup. */
    static void answerAll(AppHost host, BaseQuizActivity quiz, boolean words) {
        int count = quiz.getLearnItems().size();
        for (int n = 0; n < count; n++) {
            final int page = n;
            awaitQuestion(host, page);
            answer(host, quiz, words, true);
            until(host, () -> host.dialog() != null
                    || ((ViewPager) host.view(R.id.pager)).getCurrentItem() > page);
        }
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
            short s = (short) (loudness * env * Math.sin(2 * Math.PI * 180 * i / 16000.0));
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        return b;
    }
}
