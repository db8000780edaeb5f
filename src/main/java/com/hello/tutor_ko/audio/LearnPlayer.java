/*
 * Plays sounds for study screens through one shared, static MediaPlayer and forwards
 * text-to-speech requests to DTTSManager. Every voice or resource playback first goes through
 * preparePlayer, which calls stopVoice, so only one sound plays at a time. The callback of an
 * interrupted sound is told null. mCallback belongs to the sound now playing and is handed out at
 * most once: by stopVoice with null, or by finish with TRUE.
 */
package com.hello.tutor_ko.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.hello.tutor_ko.net.http.HttpRequesterBase;
import com.hello.tutor_ko.utils.LanguageManager;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.Utils;

import java.io.File;
import java.io.IOException;

/**
 * 학습 화면의 소리 재생 : TTS (DTTSManager), 녹음/콘텐츠 음성, raw 효과음.
 * callback 은 재생이 끝나면 non-null, 멈추면 (stop 이나 새 재생) null 을 받는다.
 */
public class LearnPlayer {
	private static final String TAG = "LearnPlayer";

	/**
	 * Created lazily on first use and then reused; reset returns it to idle between sounds instead
	 * of releasing it.
	 */
	private static MediaPlayer mPlayer;
	private static Utils.Callback mCallback;
	/**
	 * Set only for network sources prepared asynchronously, so that onPrepared knows it must start
	 * playback.
	 */
	private static boolean mStartOnPrepared = false;

	public static void speakTTS(String text, String langCode, DTTSManager.SpeakerType type, Utils.Callback callback) {
		DTTSManager.getInstance().speak(text, LanguageManager.Language.getEnum(langCode), type, null, callback);
	}

	public static void speakTTS(String text, String langCode, DTTSManager.SpeakerType type, int speed, Utils.Callback callback) {
		LanguageManager.Language lang = LanguageManager.Language.getEnum(langCode);
		// 지원하지 않는 언어는 재생하지 않는다 (speed 없는 speak 와 같이).
		if (lang.isUnsupported()) return;
		DTTSManager.getInstance().speak(text, lang, type, speed, null, callback);
	}

	public static void stopTTS() {
		DTTSManager.getInstance().stop();
	}

	/**
	 * 녹음 파일 (로컬 경로) 이나 콘텐츠 음성 (URL, 또는 contents static server 의 content/ 아래 이름) 재생.
	 * @return 재생을 시작하지 못하면 false (callback 은 불리지 않는다)
	 */
	public static boolean playVoice(Context context, AudioUI audioUI, Utils.Callback callback) {
		if (audioUI == null || audioUI.getPlayUri() == null || audioUI.getPlayUri().length() == 0) {
			return false;
		}
		String uri = audioUI.getPlayUri();
		// A path that exists on disk is played directly; anything else is treated as a network
		// address.
		boolean isLocal = new File(uri).exists();
		if (!isLocal && !uri.toLowerCase().startsWith("http")) {
			// A bare name such as "a.mp3" becomes CONTENTS_STATIC_SEVER_URL + "/content/a.mp3".
			// Values starting with http, in any letter case, are used unchanged.
			uri = HttpRequesterBase.CONTENTS_STATIC_SEVER_URL + "/content/" + uri.trim();
		}
		MediaPlayer player = preparePlayer();
		try {
			player.setDataSource(uri);
			if (isLocal) {
				player.prepare();
				player.start();
			} else {
				mStartOnPrepared = true; // 네트워크 : 준비되면 onPrepared 에서 시작
				player.prepareAsync();
			}
		} catch (IOException | RuntimeException e) {
			// On failure the player is reset and the callback is never stored, so it is not
			// called.
			LogUtil.e(TAG, "Unable to play " + uri + " : " + e.getMessage(), e);
			player.reset();
			return false;
		}
		// The callback is stored only after playback has started or been queued, so a failed
		// attempt leaves mCallback null.
		mCallback = callback;
		return true;
	}

	/**
	 * raw 효과음 재생 (sound_good, sound_wrong, sound_finish). callback 은 null 일 수 있다.
	 * @return 재생을 시작했으면 true
	 */
	public static boolean playResource(Context context, int resId, Utils.Callback callback) {
		MediaPlayer player = preparePlayer();
		try {
			// Raw resources are read as a byte range inside the package file, which is why the
			// offset and declared length are passed to setDataSource.
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
			if (afd == null) {
				return false;
			}
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
			// MediaPlayer keeps its own reference once setDataSource returns, so closing the
			// descriptor here does not end playback.
			afd.close();
			player.prepare();
			player.start();
		} catch (IOException | RuntimeException e) {
			LogUtil.e(TAG, "Unable to play resource " + resId + " : " + e.getMessage(), e);
			player.reset();
			return false;
		}
		mCallback = callback;
		return true;
	}

	/**
	 * 재생 중인 음성/효과음을 멈추고 그 callback 에 null 을 준다.
	 */
	public static void stopVoice() {
		// The callback is taken and cleared before reset, so each sound's callback is called at
		// most once.
		Utils.Callback callback = mCallback;
		mCallback = null;
		// Clearing the flag keeps a later onPrepared from starting a sound that was stopped.
		mStartOnPrepared = false;
		if (mPlayer != null) {
			mPlayer.reset();
		}
		if (callback != null) {
			callback.result(null);
		}
	}

	/**
	 * 이전 재생을 멈추고 (그 callback 은 null) 빈 player 를 준다.
	 */
	private static MediaPlayer preparePlayer() {
		// Stopping first also notifies the previous sound's callback with null before the new
		// sound takes its place.
		stopVoice();
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			// Listeners are attached once, when the player is created, and stay for every later
			// sound.
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// prepare() 로 준비한 경우는 이미 재생 중
					if (mStartOnPrepared) {
						mStartOnPrepared = false;
						mp.start();
					}
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					finish(mp);
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					LogUtil.e(TAG, "play error : " + what + ", " + extra);
					finish(mp);
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// onCompletion and finish runs only once.
					return true;
				}
			});
		}
		return mPlayer;
	}

	/**
	 * Completion and errors both end here and hand TRUE to the callback, so the caller sees the
	 * same result for a finished sound and a failed one.
	 */
	private static void finish(MediaPlayer mp) {
		Utils.Callback callback = mCallback;
		mCallback = null;
		mp.reset();
		if (callback != null) {
			callback.result(Boolean.TRUE);
		}
	}
}
