/*
 * Joins two WAV files by parsing each into format fields and raw PCM bytes, then writing a new
 * 44-byte header followed by both data blocks. WaveInfo.read walks the RIFF chunks of a file held
 * fully in memory. WriteWaveFileHeader builds the header from the chosen format and the combined
 * length. Only the fmt and data chunks are used; all other chunks are skipped.
 */
package com.hello.tutor_ko.audio;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * WAV 파일 합치기 : 두 번째 파일의 PCM 데이터를 첫 번째 파일 뒤에 붙이고 헤더 크기를 다시 쓴다.
 * (TTS 파일과 녹음 파일 모두 16kHz, mono, 16bit PCM)
 */
public class MergeWaveFile {

	public MergeWaveFile() {
	}

	/**
	 * firstWav + secondWav => outWav. 두 입력을 모두 읽은 뒤에 쓰므로 outWav 가 firstWav 와 같아도 된다.
	 * firstWav 가 비어 있으면 (헤더 없음) secondWav 의 포맷으로 secondWav 데이터만 쓴다.
	 */
	public void processCombineWaveFile(Context context, String firstWav, String secondWav, String outWav) throws IOException {
		WaveInfo first = WaveInfo.read(firstWav);
		WaveInfo second = WaveInfo.read(secondWav);
		// Only the second input must have a data chunk; without one the method stops before outWav
		// is opened.
		if (second.data == null) {
			throw new IOException("not a wave file : " + secondWav);
		}
		// The header always uses the first file's format when the first file has data.
		WaveInfo format = first.data != null ? first : second;
		int firstLen = first.data != null ? first.data.length : 0;
		// e.g. 32000 plus 16000 data bytes give totalAudioLen 48000 and a RIFF size of 48036.
		long totalAudioLen = firstLen + second.data.length;

		FileOutputStream out = new FileOutputStream(new File(outWav));
		try {
			WaveInfo.WriteWaveFileHeader(out, totalAudioLen, totalAudioLen + 36, format.sampleRate,
					format.channels, format.byteRate, format.bitsPerSample);
			if (firstLen > 0) {
				out.write(first.data);
			}
			out.write(second.data);
		} finally {
			out.close();
		}
	}

	public static class WaveInfo {
		long sampleRate;
		int channels;
		long byteRate;
		int bitsPerSample;
		byte[] data; // PCM data, null when the file has no RIFF/WAVE header

		/**
		 * RIFF chunk 를 차례로 읽어 fmt 와 data 를 찾는다.
		 */
		static WaveInfo read(String path) throws IOException {
			WaveInfo info = new WaveInfo();
			byte[] b = readAll(path);
			// A file that is too short, or lacks the RIFF and WAVE tags, returns a WaveInfo whose
			// data is null and whose format fields are 0.
			if (b.length < 12 || !"RIFF".equals(new String(b, 0, 4, "US-ASCII"))
					|| !"WAVE".equals(new String(b, 8, 4, "US-ASCII"))) {
				return info;
			}
			int pos = 12;
			while (pos + 8 <= b.length) {
				String id = new String(b, pos, 4, "US-ASCII");
				// Chunk sizes are unsigned 32-bit values, masked into a long so that large sizes
				// do not turn negative.
				long size = readInt(b, pos + 4) & 0xffffffffL;
				int start = pos + 8;
				if ("fmt ".equals(id)) {
					info.channels = readShort(b, start + 2);
					info.sampleRate = readInt(b, start + 4) & 0xffffffffL;
					info.byteRate = readInt(b, start + 8) & 0xffffffffL;
					info.bitsPerSample = readShort(b, start + 14);
				} else if ("data".equals(id)) {
					// 스트리밍으로 쓴 파일은 크기가 틀릴 수 있으니 파일 끝까지만 읽는다.
					int len = (int) Math.min(size, b.length - start);
					// A declared size larger than the rest of the file, say 50000 with 1000 bytes
					// left, yields a 1000-byte array.
					info.data = new byte[len];
					System.arraycopy(b, start, info.data, 0, len);
					break;
				}
				// Chunks are padded to an even length, so an odd size skips one more byte: a
				// 25-byte chunk starting at 36 puts the next chunk at 36 + 8 + 25 + 1 = 70.
				pos = (int) (start + size + (size & 1));
			}
			return info;
		}

		private static byte[] readAll(String path) throws IOException {
			InputStream in = new FileInputStream(new File(path));
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int read;
				while ((read = in.read(buf)) != -1) {
					bos.write(buf, 0, read);
				}
				return bos.toByteArray();
			} finally {
				in.close();
			}
		}

		private static int readInt(byte[] b, int pos) {
			// Little-endian: the bytes 0x80 0x3E 0x00 0x00 read as 0x3E80 = 16000.
			return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | (b[pos + 3] & 0xff) << 24;
		}

		private static int readShort(byte[] b, int pos) {
			return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8;
		}

		/**
		 * 44 byte PCM WAV header. totalDataLen 은 RIFF chunk 크기 (data + 36).
		 */
		public static void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen, long totalDataLen,
				long sampleRate, int channels, long byteRate, int bitsPerSample) throws IOException {
			byte[] header = new byte[44];
			header[0] = 'R';
			header[1] = 'I';
			header[2] = 'F';
			header[3] = 'F';
			// The RIFF size counts everything after this field: "WAVE" (4), the fmt chunk (8 + 16)
			// and the data header (8) make 36 bytes, plus the audio.
			putInt(header, 4, totalDataLen);
			header[8] = 'W';
			header[9] = 'A';
			header[10] = 'V';
			header[11] = 'E';
			header[12] = 'f';
			header[13] = 'm';
			header[14] = 't';
			header[15] = ' ';
			putInt(header, 16, 16); // fmt chunk size
			putShort(header, 20, 1); // PCM
			putShort(header, 22, channels);
			putInt(header, 24, sampleRate);
			putInt(header, 28, byteRate);
			// For mono 16-bit audio, block align is 1 * 16 / 8 = 2 bytes per sample frame.
			putShort(header, 32, channels * bitsPerSample / 8); // block align
			putShort(header, 34, bitsPerSample);
			header[36] = 'd';
			header[37] = 'a';
			header[38] = 't';
			header[39] = 'a';
			putInt(header, 40, totalAudioLen);
			out.write(header, 0, 44);
		}

		/**
		 * Writes the low 32 bits little-endian; any higher bits of v are dropped.
		 */
		private static void putInt(byte[] b, int pos, long v) {
			b[pos] = (byte) (v & 0xff);
			b[pos + 1] = (byte) ((v >> 8) & 0xff);
			b[pos + 2] = (byte) ((v >> 16) & 0xff);
			b[pos + 3] = (byte) ((v >> 24) & 0xff);
		}

		private static void putShort(byte[] b, int pos, int v) {
			b[pos] = (byte) (v & 0xff);
			b[pos + 1] = (byte) ((v >> 8) & 0xff);
		}
	}
}
