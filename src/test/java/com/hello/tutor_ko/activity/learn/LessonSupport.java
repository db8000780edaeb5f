/*
 * Test helpers shared by the dialogue and reading tests: fake media and microphone devices, a
 * logged-in student brought to a chosen part, polling until the app's background threads finish,
 * and readers for what the fake servers stored. devices() must run before a part is opened so that
 * playback lengths and recordings come from here; the static mic field is read when each new
 * AudioRecord first reads, so a test sets it before the recording starts. openPart logs in through
 * AppStart and waits on each list before picking from it, using waitFor, which alternates idling
 * the main looper with real sleeps. The remaining helpers inspect the store behind servers() for
 * the student whose id is STUDENT.
 */
package com.hello.tutor_ko.activity.learn;

import android.media.AudioRecord;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.chapter.ChapterListActivity;
import com.hello.tutor_ko.activity.part.PartActivity;
import com.hello.tutor_ko.utils.StringKey;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.AppHost;
import host.AppStart;
import stubs.server.StubServers;

/**
 * What the dialogue and reading tests share: the host's speaker and microphone, a student on a
 * chapter's part, and waiting for the app's own threads (TTS, recording).
 */
final class LessonSupport {
    /** Parts of the first chapter of the first book, in the order PartActivity shows them. */
    static final int DIALOGUE = 2, READING = 3;

    /** What the microphone hears next; each new recording starts from its beginning. */
    static volatile byte[] mic = new byte[0];

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private LessonSupport() {
    }

    /** 16 kHz PCM16: seconds of voiced sound, then seconds of silence. */
    static byte[] pcm(double voiced, double silence) {
        // 16000 samples per second: pcm(1.5, 1.5) gives n = 24000 voiced samples and 2 × (24000 +
        // 24000) = 96000 bytes.
        int n = (int) (16000 * voiced);
        byte[] b = new byte[2 * (n + (int) (16000 * silence))];
        for (int i = 0; i < n; i++) {
            // A 180 Hz sine at amplitude 9000; the silent tail is left at zero by the array's
            // initialization.
            short s = (short) (9000 * Math.sin(2 * Math.PI * 180 * i / 16000.0));
            // Little-endian 16-bit samples: the low byte first, then the high byte.
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        return b;
    }

    /** Host devices: every played sound lasts 300 ms; the microphone plays {@link #mic} then silence. */
    static void devices() {
        // Every media source reports a 300 ms duration, so played sentences end soon and
        // predictably.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Robolectric asks the provider on every read: one source per recording
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new IdentityHashMap<>();
        // The provider is called on every read, so the identity map keeps one source, and its read
        // position, per AudioRecord; the lock guards the map against the app's recording threads.
        ShadowAudioRecord.setSourceProvider(rec -> {
            synchronized (sources) {
                return sources.computeIfAbsent(rec, r -> new ShadowAudioRecord.AudioRecordSource() {
                    // The mic array is captured when the source is created, so changing mic later
                    // affects only recordings that begin afterwards.
                    final byte[] a = mic;
                    int pos;

                    @Override
                    public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                        // Reads past the end of the captured audio return zeros, so a recording
                        // hears silence after the voice and every read fills all size bytes.
                        for (int i = 0; i < size; i++, pos++) buf[off + i] = pos < a.length ? a[pos] : 0;
                        try {
                            // At 16 kHz and 2 bytes a sample, 32 bytes last a millisecond: a
                            // 3200-byte read sleeps 100 ms. An interrupt only restores the flag,
                            // and the read still returns size.
                            Thread.sleep(size / 32);   // real time: 32 bytes a millisecond
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        return size;
                    }
                });
            }
        });
    }

    /** A student logged in from a fresh install, on the given part of the first chapter. */
    static AppHost openPart(int part) {
        // No server change before the login.
        return openPart(part, () -> { });
    }

    /** The same, with the servers changed first (see {@link AppStart#student}). */
    static AppHost openPart(int part, Runnable atServer) {
        AppHost host = AppStart.student(StringKey.CONSTANT_TRIAL_AUTH_CODE, StringKey.CONSTANT_TRIAL_ORG_NAME, "체험반", "박서연", false, atServer);
        // Each list fills asynchronously, so every pick waits until its list has entries; picking
        // earlier would hit an empty list.
        waitFor(host, () -> ((ListView) host.top().findViewById(R.id.list_book)).getCount() > 0, "the books");
        host.pick(R.id.list_book, 0);
        waitFor(host, () -> host.top() instanceof ChapterListActivity
                && ((ListView) host.top().findViewById(R.id.list_chapter)).getCount() > 0, "the chapters");
        host.pick(R.id.list_chapter, 0);
        // It also requires that no dialog covers the grid and that the grid has more items than
        // the part index, so the picked position exists.
        waitFor(host, () -> host.top() instanceof PartActivity && host.dialog() == null
                && ((RecyclerView) host.top().findViewById(R.id.grid_part)).getAdapter().getItemCount() > part, "the parts");
        host.pick(R.id.grid_part, part);
        return host;
    }

    /** Settles the app until the condition holds (the app's TTS and recording run on their own threads). */
    static void waitFor(AppHost host, BooleanSupplier done, String what) {
        // A wall-clock deadline of 30 s, because the awaited work runs on real threads rather than
        // on the paused looper.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Runs the main-looper tasks the background threads posted; the short sleep then gives
            // those threads time to progress before the next check.
            host.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted wait becomes a test failure instead of a silent early return.
                throw new AssertionError(e);
            }
        }
    }

    static StubServers servers() {
        return AppStart.servers();
    }

    /**
     * Server-side id of the student that openPart logs in; posted and parentPhone depend on it
     * matching that login.
     */
    static final int STUDENT = 103;   // 박서연 of 체험반

    /** Results the server holds for the student's part, as "type_id" values in arrival order. */
    static java.util.List<Integer> posted(String partUID) {
        java.util.List<Integer> types = new java.util.ArrayList<>();
        // Keeps only rows whose partUID equals the argument, so results for other parts of the
        // same student are ignored.
        for (com.google.gson.JsonElement e : servers().store.userLearnMap(STUDENT)) {
            JsonObject r = e.getAsJsonObject();
            if (partUID.equals(r.get("partUID").getAsString())) types.add(r.get("type_id").getAsInt());
        }
        return types;
    }

    /** The student's parent phone as the server keeps it ("" = none). */
    static void parentPhone(String phone) {
        // Sent to the store's updateStudent; tests call it through atServer so the value is
        // already in place when the student logs in.
        JsonObject body = new JsonObject();
        body.addProperty("student_id", STUDENT);
        body.addProperty("parent_tel", phone);
        servers().store.updateStudent(body);
    }

    /** Voice messages the chat server received for a parent member, as their upload sizes. */
    @SuppressWarnings("unchecked")
    static java.util.List<Long> voiceMessages(String memberUID) throws Exception {
        // The store's chatMessages field is read by reflection, and the list is iterated under the
        // store's monitor.
        java.lang.reflect.Field f = servers().store.getClass().getDeclaredField("chatMessages");
        f.setAccessible(true);
        java.util.List<Long> sizes = new java.util.ArrayList<>();
        synchronized (servers().store) {
            for (JsonObject m : (java.util.List<JsonObject>) f.get(servers().store)) {
                if (memberUID.equals(m.get("memberUID").getAsString())) sizes.add(m.get("audio_bytes").getAsLong());
            }
        }
        return sizes;
    }

    /** The PCM data of a WAV file (its "data" chunk). */
    static byte[] pcmOf(java.io.File wav) throws java.io.IOException {
        byte[] b = java.nio.file.Files.readAllBytes(wav.toPath());
        // Chunks begin after the 12-byte RIFF header (the RIFF tag, the size and the WAVE tag).
        int pos = 12;
        while (pos + 8 <= b.length) {
            // Each chunk header is a 4-byte ASCII id and a 32-bit little-endian length at bytes 4
            // to 7.
            int len = (b[pos + 4] & 0xff) | (b[pos + 5] & 0xff) << 8 | (b[pos + 6] & 0xff) << 16 | (b[pos + 7] & 0xff) << 24;
            if (new String(b, pos, 4, java.nio.charset.StandardCharsets.US_ASCII).equals("data")) {
                // The end is clamped to the file length, so a data chunk whose length runs past
                // the file yields only the bytes present.
                return java.util.Arrays.copyOfRange(b, pos + 8, Math.min(b.length, pos + 8 + len));
            }
            // Skips this chunk's 8-byte header and its body to reach the next chunk.
            pos += 8 + len;
        }
        // Reached when the walk runs off the end without meeting a data chunk.
        throw new AssertionError("no data chunk in " + wav);
    }
}
