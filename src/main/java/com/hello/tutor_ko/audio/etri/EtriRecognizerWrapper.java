/*
 * Records 16 kHz mono 16-bit PCM from the microphone and, unless only recording is requested,
 * feeds the same audio to the UtteranceEvaluation engine to score how a script text was spoken.
 * initialise unpacks the engine's data from a zipped raw resource in the background and loads the
 * engine. start then prepares AudioRecord and the script, plays a ready sound and launches a
 * recording thread and, when scoring, a recognizer thread. The recording thread writes each buffer
 * to a temporary PCM file and into a blocking queue that the recognizer thread drains, and the two
 * threads coordinate through the volatile state fields. When they finish, the PCM is copied into a
 * WAV file at the save path and the RecognizerListener receives a RecognizeData result.
 */
package com.hello.tutor_ko.audio.etri;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.mivavan.lib.UtteranceEvaluation;
import com.hello.tutor_ko.R;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.audio.MergeWaveFile;
import com.hello.tutor_ko.audio.RecognizeData;
import com.hello.tutor_ko.audio.fft.RealDoubleFFT;
import com.hello.tutor_ko.file.FileCache;
import com.hello.tutor_ko.utils.InputUtil;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.PopupUtil;
import com.hello.tutor_ko.utils.Preferences;
import com.hello.tutor_ko.utils.TimeUtil;
import com.hello.tutor_ko.utils.Utils;
import com.hello.tutor_ko.utils.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * 음성인식, 음성녹음
 * 파일 : 16bit, 16000Hz, PCM / WAV
 */
public class EtriRecognizerWrapper {
	private static final String TAG = "EtriRecognizerWrapper";

	private Context mContext;

	/**
	 * Passed to UtteranceEvaluation.Init as its second argument; 480 * 1000 gives 480000.
	 */
	private static final int MAX_SPEECH_INPUT_TIME_OUT = 480 * 1000;

	private static final int FREQUENCY = 16000; // 8000,11025,16000,22050, 44100, 48000
	private static final int CHANNEL_CONFIGURATION = AudioFormat.CHANNEL_IN_MONO;
	private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT; // PCM 16 bit
	/**
	 * Minimum AudioRecord buffer in bytes for this format, or ERROR_BAD_VALUE. initRecord retries
	 * it and raises it to at least FFT_BINS. It is also the size of each read and of the copy
	 * buffer in copyWaveFile.
	 */
	private int BUFFER_SIZE = AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL_CONFIGURATION, AUDIO_ENCODING);
	/**
	 * initRecord resets this to half the byte buffer, i.e. the number of 16-bit samples per read.
	 * For example, a minimum buffer of 1280 gives max(1280, 1024) = 1280 bytes and FFT_BINS = 640;
	 * on the next initRecord, max(1280, 640) keeps 1280.
	 */
	private int FFT_BINS = 1024;
	/**
	 * Largest expected sample magnitude, used only by processFFT to build the maximum squared FFT
	 * magnitude.
	 */
	private static final float MEAN_MAX = 16384.0F;

	/**
	 * 0 means the engine is not loaded, so start loads it first; a successful initialise sets 1,
	 * and setState accepts 0 to 2.
	 */
	private int mState = 0;
	/**
	 * 10 while processRecording is looping and 11 once the recording thread is done. The
	 * recognizer thread waits on it, and isProcessing reports it; volatile because different
	 * threads write and read it.
	 */
	private volatile int mRecordState = 11;
	/**
	 * 20 while processRecognizer runs, and reset to 21 only after the recognizer thread has
	 * written the WAV file.
	 */
	private volatile int mRecognizeState = 21;
	/**
	 * Ends the processRecording loop when cleared by stop, cancel or the recognizer thread.
	 */
	private volatile boolean mIsRecording = false;
	/**
	 * Keeps the processRecognizer loop running; cleared when the engine reports completion or when
	 * recording has ended.
	 */
	private volatile boolean mIsRecognizing = false;

	private static EtriRecognizerWrapper instance = null;

	private UtteranceEvaluation mRecognizer; //Stand-alone type
	private AudioRecord mAudioRecord;

	/**
	 * Built by makeResult, or directly by the recording thread in record-only mode; start clears
	 * it so a failed recognition reports null.
	 */
	private RecognizeData mData = null;
	private RecognizerListener mCallback;
	/**
	 * Target WAV path given to start; also stored in the result as its file path.
	 */
	private String mSaveFile;
	/**
	 * Cleaned script text when scoring, or the raw content in record-only mode; used for results
	 * and debug file names.
	 */
	private String mSourceContent;
	private long mRecordingTime;

	//음성인식 옵션 (Auto close timeout)
	private static final String CONFIG_NAME_AUTO_CLOSE_TIME_OUT = "EPD_LEN_TRAILINGSILENCE"; //침묵제거 설정 변수 명
	/**
	 * Trailing-silence value used by default and for scripts of up to 30 words.
	 */
	private static final String AUTO_CLOSE_TIME_OUT_FOR_MIN = "100";
	/**
	 * Trailing-silence value used for scripts longer than 30 words.
	 */
	private static final String AUTO_CLOSE_TIME_OUT_FOR_MAX = "200";

	// synchronized Queue
	private BlockingQueue<byte[]> mQueueBuffer = new LinkedBlockingDeque<byte[]>();

	private final int DEFAULT_ACCEPT_THRESHOLD_LEVEL = 4;
	private final int DEFAULT_TIME_OVER_INTERVAL = 600;
	private final int DEFAULT_SPEAKER_TYPE = 7;
	
	/**
	 * Callbacks invoked from the recording and recognizer threads, not from the main thread.
	 * result gets a RecognizeData or null, progressMeter(Object) gets an Integer level for each
	 * read buffer, and onReady receives 100 right before the threads start.
	 */
	public interface RecognizerListener {
		/**
		 * Result Score Data
		 * @param data RecognizeData
		 * @param isError
		 */
		void result(Object data, boolean isError);

		/**
		 * @param data progressMeter
		 */
		void progressMeter(Object data);

		/**
		 * @param data progressMeter
		 * @param extra progressMeter
		 */
		void progressMeter(Object data, Object extra);

		/**
		 * @param fftData progressData
		 * @param data progressData
		 */
		void progressData(double[] fftData, double[] data);

		/**
		 * when recording method start, send 100
		 * @param statusCode int
		 */
		void onReady(int statusCode);
	}

	/**
	 * Lazily creates the single shared instance; the constructor is private, so every caller
	 * shares the recorder, engine and state fields.
	 */
	public synchronized static EtriRecognizerWrapper getInstance() {
		if (instance == null) {
			instance = new EtriRecognizerWrapper();
		}
		return instance;
	}

	private EtriRecognizerWrapper() {
		this.mState = 0;
	}

	//음성 인식 라이브러리 리소스 초기화 -> 라이브러리 실행 성공 : 1
	//만약, 초기화 안되있으면 인식 라이브러리 초기화 다시...
	public void initialise(final Context context, final Utils.Callback callback) {
		// The stored context is used later by playReadyWave and getTempFilename, so initialise has
		// to run before start.
		this.mContext = context;
		//Progress popup
		popup = PopupUtil.showProgressPopup(context, context.getString(R.string.guide_data_initialize));
		// Copying and unzipping run off the main thread; onPostExecute then closes the popup and
		// loads the engine on the main thread.
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Boolean doInBackground(Void... arg0) {
				// Extraction is skipped when isInstalled finds data of the current version.
				if (!isInstalled(context)) {
					String libPath = FileCache.getETRIEvaluationLibraryPath(context);
					try {
						// The zip file is named after the raw resource entry and placed inside the
						// library directory it unpacks into.
						String zipPath = libPath + File.separator
								+ context.getResources().getResourceEntryName(
										R.raw.kb_embedded) + ".zip";
						Utils.copyRawToLocalCache(context, R.raw.kb_embedded, zipPath);
						LogUtil.d(TAG, "Start unzip");
						ZipUtil.unzip(zipPath, libPath, true);
						// The zip is removed after unpacking, so only the extracted data stays in
						// the library directory.
						FileCache.deleteFile(zipPath);
						Preferences pref = new Preferences();
						int lastVer = Integer.valueOf(context.getString(R.string.etri_db_ver));
						// Storing the resource version makes the next isInstalled call return true
						// and skip extraction.
						pref.set("etri_db_ver", lastVer);
						LogUtil.d(TAG, "Success unzip : version => " + String.valueOf(lastVer));
					} catch (IOException e) {
						e.printStackTrace();
						// Any failure returns false, so the callback gets false and mState stays
						// 0.
						return false;
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (popup != null)
					popup.cancel();
				if (!result) {
					LogUtil.d(TAG, "Install Failed : ETRI db data");
				} else {
					LogUtil.d(TAG, "Install Success : ETRI db data");
					// The engine is loaded only after a successful install. initLibrary returns
					// 100 or -2, so mState becomes 1 only on success; otherwise start tries
					// loading again later.
					int res = initLibrary(context);
					if (res > 0) {
						mState = 1;
					}
				}
				if (callback != null) {
					// The callback reports only the install outcome, not whether initLibrary
					// succeeded.
					callback.result(result);
				}
			}
		};
		task.execute();
	}

	/*
	 * Init..
	 * 성공하면 100, 라이브러리 리소스 로드 실패시 -2 반환
	 */
	private int initLibrary(Context context) {
		// Returns 100 on success or -2 when Init returns null.
		int result = 100;
		// Finalizes any previous engine before creating a new one, so repeated calls do not leave
		// an old instance loaded.
		this.release(); //이미 생성되었으면 라이브러리 리소스 해제 먼저...
		this.mRecognizer = new UtteranceEvaluation();
		//라이브러리 리소스 로드 실패 => -2
		String basePath = FileCache.getETRIEvaluationLibraryPath(context);
		String retMsg = mRecognizer.Init(basePath, MAX_SPEECH_INPUT_TIME_OUT);
		if (retMsg == null) {
			LogUtil.d(TAG, "Init Failed");
			result = -2;
		} else {
			// Every fresh load starts with the short trailing-silence setting; start changes it
			// per script.
			mRecognizer.SetConfig(CONFIG_NAME_AUTO_CLOSE_TIME_OUT, AUTO_CLOSE_TIME_OUT_FOR_MIN);
		}
		return result;
	}

	/**
	 * ETRI 음성 인식 라이브러리 설치 여부 확인 (오래된 버전이면 디렉토리 삭제)
	 * @param context
	 * @return true : 최신 버전 설치됨, false : 설치 안됨
	 */
	private boolean isInstalled(Context context) {
		// Compares the stored version with the resource version. For example, stored 3 and
		// resource 4 deletes the library directory and returns false, so initialise reinstalls. A
		// stored -1 means no install was recorded. A missing directory returns false without
		// deleting anything.
		boolean result = false;
		Preferences pref = new Preferences();
		int currentVer = pref.get("etri_db_ver", -1); //사용하고 있는 라이브러리 버전
		int lastVer = Integer.valueOf(context.getString(R.string.etri_db_ver)); //최신 라이브러리 버전
		if (FileCache.isExistETRIEvaluation(context)) {
			if (currentVer == -1 || currentVer < lastVer) {
				FileCache.deleteDir(FileCache.getETRIEvaluationLibraryPath(context));
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Finalizes and drops the engine; initLibrary creates a new one.
	 */
	public void release() {
		if (this.mRecognizer != null) {
			this.mRecognizer.Finalize();
		}
		this.mRecognizer = null;
	}
	/**
	 * AudioRecord 인스턴스 초기화, 초기화 할수있으면 100 반환
	 */
	private int initRecord() {
		// Returns 100 when the recorder is ready, -4 when the buffer size stays invalid and -1 for
		// any other failure.
		LogUtil.d(TAG, "initRecord start");
		// The previous AudioRecord is stopped and released before a new one is created.
		this.resetRecorder();
		//record 시작 전 queue buffer 초기화
		this.initQueueBuffer();
		try {
			//음성 인식용 사운드 입력을 위한 AudioRecord 객체 초기화 => MediaRecorder.AudioSource.VOICE_RECOGNITION
			if (this.BUFFER_SIZE == AudioRecord.ERROR_BAD_VALUE) {
				LogUtil.d(TAG, "initRecord error : bufferSize => BAD_VALUE");
				this.BUFFER_SIZE = AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL_CONFIGURATION, AUDIO_ENCODING);
				//다시 로드해도 안될때 -4 값 반환
				if (this.BUFFER_SIZE == AudioRecord.ERROR_BAD_VALUE) {
					return -4;
				}
			}
			// The buffer must hold at least FFT_BINS bytes, and FFT_BINS then becomes the sample
			// count of that buffer.
			this.BUFFER_SIZE = Math.max(this.BUFFER_SIZE, this.FFT_BINS);
			this.FFT_BINS = this.BUFFER_SIZE / 2;

			this.mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, FREQUENCY, CHANNEL_CONFIGURATION, AUDIO_ENCODING, 
					this.BUFFER_SIZE);
			// An AudioRecord whose state is not STATE_INITIALIZED falls through to -1.
			if (this.mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				return 100;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Scoring mode: both recording and recognition run.
	 */
	public int start(String content, String savePath, RecognizerListener callback) {
		return this.start(content, savePath, false, callback);
	}
	/**
	 * Returns 100 once the threads are being started, or the failing step's code: -2 engine load,
	 * -4 or -1 from initRecord, -1 encoding and -3 script rejection. Scores arrive later through
	 * the listener.
	 */
	public int start(String content, String savePath, boolean isOnlyRecord, RecognizerListener callback) {
		int result = -1;
		// Loads the engine with the application context when initialise has not done so.
		if (this.mState == 0) {
			//음성인식 라이브러리 초기화...
			result = initLibrary(TutorApp.getApplication().getApplicationContext());
			if (result != 100) {
				return result; //라이브러리 초기화 실패 => 에러코드 -2(라이브러리 로드 실패)
			}
		}
		//1. 음성녹음 장치 초기 설정...
		result = this.initRecord();
		//AudioRecord 객체 초기화
		if (result != 100) {
			//초기화 실패시 팝업 띄우기
			PopupUtil.showToast(R.string.error_audio_input, Toast.LENGTH_LONG);
			return result;
		}
		//2. 인식 장치 초기 설정...
		this.mData = null;
		this.mSourceContent = null;
		// Read later by both threads to decide whether recognition runs and who delivers the
		// result.
		this.mIsOnlyRecord = isOnlyRecord;
		if (!isOnlyRecord) {
			content = InputUtil.getCharacterAndSomeSpecial(content); //불필요 부분 제거
			try {
				// Converts the cleaned text to bytes with the platform default charset and decodes
				// them as UTF-8 before passing them to the engine.
				content = new String(content.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return -1;
			}
			// On -1 the engine is stopped with StopProcess and the script is set once more; a
			// second -1 aborts with -3.
			int resultCode = this.mRecognizer.SetScriptText(content);
			if (resultCode == -1) {
				LogUtil.d(TAG, "start error : SetScriptText => " + resultCode);
				this.mRecognizer.StopProcess();
				resultCode = this.mRecognizer.SetScriptText(content);
				if (resultCode == -1) {
					LogUtil.d(TAG, "start error : Retry SetScriptText => " + resultCode);
					return -3; //Recognize failure
				}
			}
			//단어 개수 체크, 내용 길면 설정 값 변경
			int wordCount = InputUtil.getWordCount(content);
			if (wordCount > 30) {
				this.mRecognizer.SetConfig(CONFIG_NAME_AUTO_CLOSE_TIME_OUT, AUTO_CLOSE_TIME_OUT_FOR_MAX);
			} else {
				this.mRecognizer.SetConfig(CONFIG_NAME_AUTO_CLOSE_TIME_OUT, AUTO_CLOSE_TIME_OUT_FOR_MIN);
			}
		}
		// In record-only mode the content is stored unchanged, because the cleaning step is
		// skipped.
		this.mSourceContent = content;
		//3. 결과, 음성 녹음 처리.
		this.mCallback = callback;
		this.mSaveFile = savePath;
		// When the ready sound plays, the threads start from its completion callback, and only if
		// a listener is still set; calling cancel during the sound therefore prevents recording.
		boolean bResult = this.playReadyWave(new Utils.Callback() {
			@Override
			public void result(Object data) {
				if (mCallback != null) {
					mCallback.onReady(100);
					//4. 음성인식 시작
					startRecognizer();
				}
			}
		});
		// When the sound could not be played, onReady is sent and the threads start at once.
		if (!bResult) {
			//ready sound 재생 실패시...
			if (this.mCallback != null) {
				this.mCallback.onReady(100);
			}
			//4. 음성인식 시작
			startRecognizer();
		}
		return 100; //정상.
	}

	/**
	 * Stops the recorder only when it is initialized, then releases it; the field keeps the
	 * released object.
	 */
	private void resetRecorder() {
		if (this.mAudioRecord != null) {
			if (this.mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				this.mAudioRecord.stop();
			}
			this.mAudioRecord.release();
			LogUtil.d(TAG, "Reset Recorder");
		}
	}
	/**
	 * Ends both loops. The recognizer thread still writes the WAV file and delivers a result.
	 */
	public void stop() {
		this.mIsRecording = false;
		this.mIsRecognizing = false;
	}
	/**
	 * Same as stop, but the listener is dropped first, so no result or meter callbacks are
	 * delivered; the threads still finish and the WAV file is still written.
	 */
	public void cancel() {
		this.mCallback = null;
		this.mIsRecording = false;
		this.mIsRecognizing = false;
	}

	/**
	 * Starts the recording thread, and the recognizer thread unless in record-only mode, then
	 * returns 100 without waiting for either.
	 */
	private int startRecognizer() {
		//Recording Thread
		Thread recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO); //스레드에 대한 우선 순위 설정
				processRecording(); //1. recording processing...
				// In record-only mode the recording thread writes the WAV file and reports a
				// result that carries only the recording time and content, with isError false.
				if (mIsOnlyRecord) {
					copyWaveFile(getTempFilename(), getFilename());
					mData = new RecognizeData();
					mData.setRecordingTime(mRecordingTime);
					mData.setSourceContent(mSourceContent);
					if (mCallback != null)
						mCallback.result(mData, false);
				}
				// Set after the WAV copy in record-only mode, so isProcessing stays true until the
				// file is written.
				mRecordState = 11; //녹음 종료 상태
			}
		},"AudioRecorder Thread");
		recordThread.start();
		if (!mIsOnlyRecord) {
			//Recognizer Thread
			Thread recognizeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					//recognizer started...
					boolean isError = true;
					boolean recognizer = processRecognizer();
					if (recognizer) {
						if (makeResult()) {
							isError = false;
						}
					}
					// The recognizer can finish first when the engine reports completion, so this
					// stops the recording thread. The wait below ensures the temporary PCM file is
					// closed before copying it.
					mIsRecording = false;
					//Wait until the recording thread finishes
					while (mRecordState == 10) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					copyWaveFile(getTempFilename(), getFilename());
					mRecognizeState = 21;
					mIsRecognizing = false;
					if (mCallback != null) {
						// mData stays null when processRecognizer returned false, since makeResult
						// only runs on success.
						mCallback.result(mData, isError);
					}
				}
			},"Recognizer Thread");
			recognizeThread.start();
		}
		return 100;
	}
	/**
	 * For each read buffer, writes the bytes to the temporary PCM file, queues a copy for the
	 * recognizer and sends a level to the meter.
	 */
	private void processRecording() {
		byte[] data = new byte[this.BUFFER_SIZE];
		String filename = this.getTempFilename();
		FileOutputStream os = null;
		try {
			File file = new File(filename);
			os = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		this.mRecordingTime = 0;
		this.mAudioRecord.startRecording();
		long start = System.currentTimeMillis();
		LogUtil.d(TAG, "Record Start Time : " + String.valueOf(start));
		this.mRecordState = 10; //STATE
		this.mIsRecording = true; //레코딩에 대한 state
		do {
			int read = this.mAudioRecord.read(data, 0, this.BUFFER_SIZE);
			// Reads that return ERROR_INVALID_OPERATION are skipped, and the loop goes on until
			// mIsRecording is cleared.
			if (AudioRecord.ERROR_INVALID_OPERATION != read) {
				try {
					//write the data in output stream
					os.write(data, 0, read);
					//add data in queue
					this.addDataToQueueBuffer(data, read);
					//process decibel...
					this.processDecibel(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} while (this.mIsRecording); //while recording...
		// Wall-clock milliseconds from startRecording to the end of the loop; stored in the
		// result.
		this.mRecordingTime = System.currentTimeMillis() - start;
		LogUtil.d(TAG, "Record End Time : " + String.valueOf(System.currentTimeMillis()));
		// The recorder is released here only while it is still recording; otherwise it stays until
		// the next initRecord.
		if (this.mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
			if (this.mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				//Recording 상태 종료 -> Reset
				this.resetRecorder();
			}
		}
		try {
			// Flushing and syncing before close makes the full PCM data available to copyWaveFile.
			os.flush();
			os.getFD().sync(); //os output stream 에 남아있던 데이터 flush
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//Return true : 성공
	private boolean processRecognizer() {
		// Returns false only when StopProcess reports -1; the ProcessInputBuffer codes decide only
		// when to stop feeding.
		boolean result = true;
		long start = System.currentTimeMillis();
		LogUtil.d(TAG, "Recognizer Start Time : " + String.valueOf(start));
		int rerult = 0;
		boolean received = false;
		this.mRecognizeState = 20;
		this.mIsRecognizing = true; //레코그나이징 state
		do {
			byte[] queue = null;
			try {
				// The first take() blocks until the recording thread queues its first buffer, and
				// that thread sets mRecordState to 10 before any put. So the check below never sees
				// the initial 11 and quits before recording has begun. Later reads poll with a
				// timeout so the loop can notice that recording has ended.
				queue = received ? this.mQueueBuffer.poll(10, TimeUnit.MILLISECONDS) : this.mQueueBuffer.take();
				received = true;
			} catch (InterruptedException e) {
				e.printStackTrace();
				LogUtil.d(TAG, e.toString());
			}
			if (queue != null) {
				//processing...
				rerult = this.mRecognizer.ProcessInputBuffer(queue, queue.length);
			}
			// A ProcessInputBuffer value of 1 or more ends the loop, and the remaining queued
			// audio is not fed.
			if (rerult >= 1) {
				//정상 종료...
				this.mIsRecognizing = false;
				LogUtil.d(TAG, "Stop Recognizer : " + String.valueOf(rerult));
				break; //정상 종료
			} else if (this.mRecordState != 10) {
				LogUtil.d(TAG, "Remained : Data processing");
				while(true) {
					//아직 남아있는 데이터 처리...
					if (this.mQueueBuffer.peek() == null) {
						break;
					}
					try {
						queue = this.mQueueBuffer.take();
					} catch (InterruptedException e) {
						e.printStackTrace();
						LogUtil.d(TAG, e.toString());
						break;
					}
					if (queue == null) {
						this.mIsRecognizing = false;
						break;
					}
					rerult = this.mRecognizer.ProcessInputBuffer(queue, queue.length);
					if (rerult >= 1) {
						this.mIsRecognizing = false;
						break;
					}
				}
				LogUtil.d(TAG, "Compete : Data processing");
				this.mIsRecognizing = false;
				break; //정상 종료
			}
		} while (this.mIsRecognizing);

		//library close
		if (this.mRecognizer.StopProcess() == -1) {
			result = false;
			LogUtil.d(TAG, "Failed StopProcess");
		} else {
			LogUtil.d(TAG, "Success StopProcess");
		}
		LogUtil.d(TAG, "Recognizer End Time : " + String.valueOf(System.currentTimeMillis()));
		return result;
	}

	public boolean isProcessing() {
		LogUtil.d(TAG, "Record State : " + this.mRecordState + ", Recognize State : " + this.mRecognizeState);
		// True while either thread is still active according to the state fields.
		return (this.mRecordState == 10 || this.mRecognizeState == 20) ? true : false;
	}

	public int getRecordState() {
		return this.mRecordState;
	}
	public int getRecoginzeState() {
		return this.mRecognizeState;
	}

	double mRmsSmoothed;
	double mAlpha = 0.9;
	/**
	 * 2500 / 10^(90/20) is about 0.0791, so decibel = 20*log10(rms) + 20*log10(2500) - 90.
	 */
	double mGain = 2500/Math.pow(10, 90.0/20);
	double mOffsetdB = 10;
	/**
	 * For example, an RMS of 1000 gives 20*log10(0.0791*1000), about 37.96, so the meter receives
	 * 37. An all-zero buffer gives an RMS of 0; log10(0) is negative infinity, and the int cast
	 * sends Integer.MIN_VALUE.
	 */
	private double processDecibel(byte[] audioData) {
		double decibel = 0;
		if (audioData != null && audioData.length != 0) {
			//1. Convert the byte[] to short[]
			short[] data = new short[audioData.length / 2]; //byte[2] to short (2 bytes to short (16bit))
			// Samples are 16-bit little-endian, two bytes each; the whole array is converted, not
			// just the bytes from the last read.
			ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(data);
			//2. RMS
			double rms = 0.0;
			for (int i = 0; i < data.length; i++) {
				rms += data[i] * data[i];
			}
			rms = Math.sqrt(rms / data.length);
			//Convert RMS to decibel
			decibel = 20 * Math.log10(mGain * rms);
			if (mCallback != null) {
				mCallback.progressMeter(Integer.valueOf((int)decibel));
			}
			// The returned value is the meter level plus 20.
			decibel += 20;
		}
		return decibel;
	}

	private void processFFT(byte[] sampleData) {
		double[] fftData = new double[this.FFT_BINS];
		RealDoubleFFT rdfft = new RealDoubleFFT(this.FFT_BINS);
		// The largest possible squared magnitude, MEAN_MAX² · N² / 2, makes the decibel values
		// relative to full scale.
		final double maxdB = MEAN_MAX * MEAN_MAX * this.FFT_BINS * this.FFT_BINS / 2.0; //Max squared magnitude
		//byte To double
		byteToDouble(sampleData, fftData);
		//FFT
		rdfft.ft(fftData);
		//convert To decibel
		convertToDecibel(fftData, maxdB);
	}

	/**
	 * Copies the first data.length samples, so sampleData needs at least 2 * data.length bytes;
	 * with a BUFFER_SIZE-byte buffer and FFT_BINS = BUFFER_SIZE / 2 the sizes match exactly. Empty
	 * or null input returns null and leaves data untouched.
	 */
	private double[] byteToDouble(byte[] sampleData, double[] data) {
		if (sampleData == null || sampleData.length == 0) {
			return null;
		}
		if (data == null || data.length == 0) {
			return null;
		}
		//1. Convert the byte[] to short[]
		short[] buffer = new short[sampleData.length / 2]; //byte[2] to short (2 bytes to short (16bit))
		java.nio.ByteBuffer.wrap(sampleData).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buffer); //LITTLE_ENDIAN : ARM like
		//2. Convert to double
		for (int i = 0; i < data.length; i ++) {
			data[i] = buffer[i];
		}
		return data;
	}
	/**
	 * 5*log10 of the power ratio; a power equal to max gives 0, and max/100 gives -10.
	 */
	private static double decibelToF(double real, double imag, double max) {
		return 5.0 * Math.log10((real * real + imag * imag) / max);
	}
	/**
	 * Treats data[0] as a lone real value and each following pair (i, i+1) as real and imaginary,
	 * packing the results in place from index 1. For 8 values, pairs 1-2, 3-4 and 5-6 land in
	 * slots 1 to 3, index ends at 4 and data[4] receives data[0]; the logged average is over those
	 * 4 values.
	 */
	private static double[] convertToDecibel(double[] data, double max) {
		data[0] = decibelToF(data[0], 0.0, max);
		double pickAvg = data[0]; //전체 dB 평균값 구하기...
		int index = 1;
		for (int i = 1; i < data.length - 1; i += 2) {
			data[index] = decibelToF(data[i], data[i + 1], max);
			pickAvg += data[index];
			index++;
		}
		data[index] = data[0];
		LogUtil.d(TAG, "Pick Decibel : " + String.valueOf((pickAvg / index)));
		return data;
	}

	/**
	 * Reads the overall and per-word scores from the engine after recognition. The sentence counts
	 * as correct only when every word score is at least InputUtil.BASE_SCORE, so zero words also
	 * counts as correct. The result text is the source text, and the method always returns true.
	 */
	private boolean makeResult() {
		//보낼 결과 texts 만들기
		this.mData = new RecognizeData();
		//set contents...
		this.mData.setSourceContent(this.mSourceContent);
		this.mData.setResultContent(this.mSourceContent); //인식 결과 텍스트
		//set each sentence data...
		this.mData.setCount(this.mRecognizer.GetNoWords()); //인식 단어 개수 : GetNoWords
		this.mData.setScore(this.mRecognizer.GetUttScore());//발화평가 점수 : GetUttScore

		this.mData.setIntonationLen(this.mRecognizer.GetIntonationLen()); //Intonation Length...

		//Make ArrayList
		ArrayList<String> arrWord = new ArrayList<String>();
		ArrayList<Integer> arrScore = new ArrayList<Integer>();
		ArrayList<Integer> arrStress = new ArrayList<Integer>();
		ArrayList<Integer> arrIntonation = new ArrayList<Integer>();
		boolean isCorrect = true; //모든 단어가 기준 점수 이상이면 문장 정답.
		for (int i = 0; i < this.mData.getCount(); i++) {
			//1. 단어별 텍스트 : GetWordName
			arrWord.add(this.mRecognizer.GetWordName(i));
			//2. 단어별 점수 : GetWordScore
			arrScore.add(this.mRecognizer.GetWordScore(i));
			//3. 단어별 강세 정보 : GetWordStress
			arrStress.add(this.mRecognizer.GetWordStress(i));
			//4. 인토네이션 바 (int)
			arrIntonation.add(this.mRecognizer.GetIntonation(i));
			//모든 단어가 기준 점수 이상이면 맞음.
			if (this.mRecognizer.GetWordScore(i) < InputUtil.BASE_SCORE) {
				isCorrect = false;
			}
		}
		this.mData.setArrWord(arrWord);
		this.mData.setArrScore(arrScore);
		this.mData.setArrStress(arrStress);
		this.mData.setArrIntonation(arrIntonation);
		//set variable value...
		this.mData.setFilePath(this.mSaveFile);
		this.mData.setRecordingTime(this.mRecordingTime);
		this.mData.setIsCorrect(isCorrect);
		LogUtil.d(TAG, "Result : " + this.mData.toString());
		//show result score....
		Handler mEventHandler = new Handler(Looper.getMainLooper());
		mEventHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mData != null) {
					TutorApp.getApplication().showScoreToast(mData.toString());
				}
			}
		});
		return true;
	}

	/**
	 * Set by start; read by both threads.
	 */
	private boolean mIsOnlyRecord = false;
	private String getFilename() { // write 'wav' File.
		return this.mSaveFile;
	}
	/**
	 * The same temporary PCM path is reused for every session and overwritten by processRecording.
	 */
	private String getTempFilename() { //write 'pcm' file.
		return FileCache.getAudioOutputFilePath(this.mContext);
	}
	/**
	 * Debug copy location under external storage; the prefix is followed by a time-based name.
	 * Empty .wav and .pcm files are created, and the path is returned without an extension.
	 */
	private String getCopyFilename(String sentence) {
		String pre = sentence + "_";
		String fileName = pre + TimeUtil.getWaveFileNameFormat().replace("\\s+", "");
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "HelloTutor");
		if (!folder.exists())
			folder.mkdirs();
		String path = folder.getAbsolutePath() + File.separator + fileName; //.wav (.pcm)
		File file = new File(path + ".wav");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		file = new File(path + ".pcm");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}
	//DebugMode 디버깅용으로 복사된 PCM file list & sentence list.
	private void addFileInfo(String fileName, String content) {
		// Appends one line per debug copy in the form "name@content#", where name is the file name
		// without directories.
		if (fileName != null && content != null) {
			File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "HelloTutor");
			if (!folder.exists())
				folder.mkdirs();
			File file = new File(folder.getAbsolutePath() + File.separator + "content_list.txt");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				FileOutputStream os = new FileOutputStream(file, true); //파일 이어쓰기...
				String context = fileName.substring(fileName.lastIndexOf(File.separator) + 1) + "@" + content + "#" + "\n";
				os.write(context.getBytes());
				os.flush();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes a WAV header for 16 kHz mono 16-bit audio, then the raw PCM. For example, 32000 bytes
	 * (one second) gives a data length of 32036 for the 44-byte header and a byte rate of 2 *
	 * 16000 = 32000. In app debug mode the same data also goes to extra .wav and .pcm copies.
	 */
	private void copyWaveFile(String inFilename, String outFilename){
		FileInputStream in = null;
		FileOutputStream out = null;
		FileOutputStream wave = null; //debugging file
		FileOutputStream pcm = null; //debugging file
		long totalAudioLen = 0;
		long totalDataLen = totalAudioLen + 36;
		byte[] data = new byte[this.BUFFER_SIZE];
		int read = 0;
		LogUtil.d(TAG, "copyWaveFile");
		try {
			in = new FileInputStream(new File(inFilename));
			out = new FileOutputStream(new File(outFilename));
			totalAudioLen = in.getChannel().size();
			//header 44byte
			totalDataLen = totalAudioLen + 36;
			if (TutorApp.getApplication().isAppDebug()) {
				// The debug file name starts with the first whitespace-separated word of the
				// content.
				String[] sArray = this.mSourceContent.split("\\s+");
				String pre = this.mSourceContent;
				if (sArray != null && sArray.length > 0) {
					pre = sArray[0];
				}
				String filePath = getCopyFilename(pre);
				LogUtil.d(TAG, "copyFile : " + filePath);
				wave = new FileOutputStream(new File(filePath + ".wav"));
				pcm = new FileOutputStream(new File(filePath + ".pcm"));
				//save file line text...
				this.addFileInfo(filePath + ".pcm", this.mSourceContent); //Debugging - Save sentence...
				MergeWaveFile.WaveInfo.WriteWaveFileHeader(wave, totalAudioLen, totalDataLen, FREQUENCY, 1, 2 * FREQUENCY, 16);
			}
			MergeWaveFile.WaveInfo.WriteWaveFileHeader(out, totalAudioLen, totalDataLen, FREQUENCY, 1, 2 * FREQUENCY, 16);
			while((read = in.read(data)) != -1){
				out.write(data, 0, read);
				if (TutorApp.getApplication().isAppDebug()) {
					wave.write(data, 0, read);
					pcm.write(data, 0, read);
				}
			}
			in.close();
			out.close();
			if (TutorApp.getApplication().isAppDebug()) {
				wave.close();
				pcm.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initQueueBuffer() {
		// Clears buffers left from a previous session so they are not fed to the engine.
		this.mQueueBuffer.clear();
	}
	/**
	 * add data in queue - AudioRecord addDataToQueueBuffer(data, read);
	 * @param data
	 * @param size
	 */
	private void addDataToQueueBuffer(byte[] data, int size) {
		// A copy of only the bytes read is queued, because processRecording reuses the same array
		// for the next read.
		if (data != null) {
			//copy the read bytes into a new queue entry
			byte[] queueData = new byte[size];
			System.arraycopy(data, 0, queueData, 0, size);
			try {
				this.mQueueBuffer.put(queueData);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	//Return mState of the mRecognizer
	public int getState() {
		return this.mState;
	}

	//Set the specified mState of the mRecognizer
	public void setState(int state) {
		// Values outside 0 to 2 are ignored.
		if (state >= 0 && state <= 2) { //Available state (0 ~ 2)
			this.mState = state;
		}
	}

	private Dialog popup = null;
	MediaPlayer mReadyPlayer;
	Utils.Callback mReadyCallback;
	/**
	 * Runs the pending ready callback, which starts the threads, and then stops and resets the
	 * player so it can be reused.
	 */
	private MediaPlayer.OnCompletionListener listenerCompletion = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			LogUtil.d(TAG, "Play Completion");
			if (mReadyCallback != null) {
				mReadyCallback.result(true);
			}
			mReadyPlayer.stop();
			mReadyPlayer.reset();
		}
	};

	/**
	 * Returns true only when playback started; in that case the callback runs on completion, and
	 * on false start proceeds immediately. The callback is cleared before reset and set only after
	 * start, so a callback from an earlier call does not fire for this playback.
	 */
	public boolean playReadyWave(Utils.Callback callback) {
		boolean result = false;
		if (mReadyPlayer == null) {
			mReadyPlayer = new MediaPlayer();
		}
		AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.sound_speech);
		if (afd == null) {
			mReadyCallback = null;
			return result;
		}
		try {
			mReadyCallback = null;
			mReadyPlayer.stop();
			mReadyPlayer.reset();
			mReadyPlayer.setOnCompletionListener(this.listenerCompletion);
			mReadyPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
			afd.close();
			mReadyPlayer.prepare();
			mReadyPlayer.start();
			mReadyCallback = callback;
			result = true;
		} catch (IllegalArgumentException e) {
			LogUtil.e(TAG, "Unable to play audio queue do to exception: "+ e.getMessage(), e);
		} catch (IllegalStateException e) {
			LogUtil.e(TAG, "Unable to play audio queue do to exception: "+ e.getMessage(), e);
		} catch (IOException e) {
			LogUtil.e(TAG, "Unable to play audio queue do to exception: "+ e.getMessage(), e);
		}
		return result;
	}
}
