/*
 * Plays synthesised speech files on the main thread for callers on other threads. start records
 * the callback as pending and posts the actual play to the main looper. stop cancels queued posts
 * and tells both the playing and the pending callback null. Completion, an error or an unplayable
 * file all end in finish, which passes the file path to the callback.
 */
package com.hello.tutor_ko.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.Utils;

import java.io.IOException;

/**
 * TTS wav 파일 재생. DTTSManager 의 작업 스레드 (Looper 없음) 에서 start 가 불리므로
 * 재생은 main looper 에서 하고, 끝나면 callback 에 파일 경로 (non-null), stop 되면 null 을 준다.
 */
public class TTSPlayer {
	private static final String TAG = "TTSPlayer";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mPlayer;
	private Utils.Callback mCallback;
	private String mPlayPath;
	private Utils.Callback mPendingCallback;

	public TTSPlayer() {
	}

	public void start(final String wavPath, final Utils.Callback callback) {
		synchronized (this) {
			// Held under the lock because start and stop can run on different threads.
			mPendingCallback = callback;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (TTSPlayer.this) {
					// Cleared only if no newer start has replaced it, so stop can still reach the
					// newer pending callback.
					if (mPendingCallback == callback) {
						mPendingCallback = null;
					}
				}
				play(wavPath, callback);
			}
		});
	}

	/**
	 * 재생 중이거나 재생 대기 중이면 멈추고 그 callback 에 null 을 준다.
	 */
	public void stop() {
		// Removing all queued posts means a file that was started but not yet played never plays.
		mHandler.removeCallbacksAndMessages(null);
		Utils.Callback pending;
		synchronized (this) {
			pending = mPendingCallback;
			mPendingCallback = null;
		}
		Utils.Callback callback = mCallback;
		mCallback = null;
		if (mPlayer != null) {
			mPlayer.reset(); // reset 은 어느 상태에서나 재생을 멈춘다
		}
		if (callback != null) {
			callback.result(null);
		}
		// Skips a callback that is both playing and pending, so it is not told null twice.
		if (pending != null && pending != callback) {
			pending.result(null);
		}
	}

	private void play(String wavPath, Utils.Callback callback) {
		// 새 재생은 이전 재생을 끊는다 (이전 listener 는 DTTSManager 가 이미 null 로 알렸다).
		mCallback = null;
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					LogUtil.e(TAG, "play error : " + what + ", " + extra);
					finish();
					// Returning true keeps onCompletion from also running, so finish runs once per
					// file.
					return true;
				}
			});
		}
		// The path and callback are set before prepare, so finish reports this file even when it
		// fails to open.
		mPlayPath = wavPath;
		mCallback = callback;
		try {
			mPlayer.reset();
			mPlayer.setDataSource(wavPath);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException | RuntimeException e) {
			// 재생할 수 없는 파일도 끝난 것으로 알린다 (화면이 다음으로 넘어가도록).
			LogUtil.e(TAG, "Unable to play " + wavPath + " : " + e.getMessage(), e);
			finish();
		}
	}

	private void finish() {
		Utils.Callback callback = mCallback;
		mCallback = null;
		if (mPlayer != null) {
			mPlayer.reset();
		}
		if (callback != null) {
			// mPlayPath is the file given to the latest play call, so the callback gets the same
			// path that was passed to start.
			callback.result(mPlayPath);
		}
	}
}
