/*
 * Builds small 16 kHz mono 16-bit WAV files in a temporary folder and checks that
 * MergeWaveFile.processCombineWaveFile appends the second file's PCM after the first file's PCM,
 * writing the result over the first file. The wav helper writes each header through
 * MergeWaveFile.WaveInfo.WriteWaveFileHeader, so the inputs and the expected output share one
 * 44-byte layout. The second test covers a first file that is empty.
 */
package com.hello.tutor_ko.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Scenario.mergeWaveFile joins a TTS WAV and a recording, writing back over the first file. */
public class MergeWaveFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File wav(String name, byte[] pcm) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The arguments are the data length, the RIFF size (data plus 36, the header bytes
            // after the size field), the sample rate, the channel count, the byte rate (16000
            // samples × 2 bytes) and the bits per sample. The assertions below read these back at
            // fixed offsets.
            MergeWaveFile.WaveInfo.WriteWaveFileHeader(out, pcm.length, pcm.length + 36, 16000, 1, 32000, 16);
            out.write(pcm);
        }
        return f;
    }

    @Test
    public void secondWavIsAppendedOntoTheFirstWithSizesRewritten() throws Exception {
        byte[] a = new byte[3200], b = new byte[1000];
        Arrays.fill(a, (byte) 1);
        Arrays.fill(b, (byte) 2);
        File first = wav("tts.wav", a), second = wav("rec.wav", b);

        // The first file is both an input and the output, so its data must be read before it is
        // rewritten. The first argument is null here.
        new MergeWaveFile().processCombineWaveFile(null, first.getPath(), second.getPath(), first.getPath());

        byte[] out = Files.readAllBytes(first.toPath());
        ByteBuffer h = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
        // 3200 + 1000 = 4200 data bytes follow a single 44-byte header, so the second file's
        // header must not be copied in.
        assertEquals(44 + 4200, out.length);
        assertEquals("RIFF", new String(out, 0, 4, "US-ASCII"));
        assertEquals(36 + 4200, h.getInt(4));
        assertEquals("WAVEfmt ", new String(out, 8, 8, "US-ASCII"));
        assertEquals(1, h.getShort(20));      // PCM
        assertEquals(1, h.getShort(22));      // mono
        assertEquals(16000, h.getInt(24));
        assertEquals(32000, h.getInt(28));
        // Block align: 1 channel × 16 bits / 8 = 2 bytes per frame.
        assertEquals(2, h.getShort(32));
        assertEquals(16, h.getShort(34));
        assertEquals("data", new String(out, 36, 4, "US-ASCII"));
        assertEquals(4200, h.getInt(40));
        assertArrayEquals(a, Arrays.copyOfRange(out, 44, 44 + 3200));
        assertArrayEquals(b, Arrays.copyOfRange(out, 44 + 3200, out.length));
    }

    /** Scenario seeds the output as an empty file when its first item has no audio. */
    @Test
    public void emptyFirstFileTakesTheSecondWav() throws Exception {
        byte[] b = new byte[640];
        Arrays.fill(b, (byte) 7);
        File out = tmp.newFile("combine.wav"), second = wav("rec.wav", b);

        // An empty first file has no header to extend. The expected result is a byte-for-byte copy
        // of the second WAV, header included.
        new MergeWaveFile().processCombineWaveFile(null, out.getPath(), second.getPath(), out.getPath());

        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(out.toPath()));
    }
}
