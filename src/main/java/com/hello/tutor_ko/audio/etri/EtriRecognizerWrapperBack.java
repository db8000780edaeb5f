/*
 * Records 16 kHz mono 16-bit PCM from the microphone and, unless only recording is asked for,
 * streams each buffer to a native utterance-evaluation engine that scores the spoken script.
 * initialise unpacks the engine's data on a background task when needed and then creates the
 * engine; start sets the script and calls startRecognizer. startRecognizer starts a recording
 * thread that writes a temp file and fills a blocking queue, and a recognizer thread that drains
 * the queue. The two threads coordinate only through the shared mState and mFileState fields. The
 * temp PCM file is wrapped as a WAV only after the recording thread has closed it.
 */
package com.hello.tutor_ko.audio.etri;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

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
import com.hello.tutor_ko.utils.Utils;
import com.hello.tutor_ko.utils.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class EtriRecognizerWrapperBack {

    private static final String TAG = "EtriRecognizerWrapper";

    /**
     * State codes kept in mState. Negative values mean the engine is unusable, and the loops
     * compare numerically, so every value above RECORDING ends recording.
     */
    public static final int INIT = 0;
    public static final int READY = 1;
    public static final int RECORDING = 2;
    public static final int STOP = 3;
    public static final int CANCEL = 4;
    public static final int CLOSE = 5;
    public static final int SUCCESS_RECOGNIZER = 6;
    public static final int FAILED_RECOGNIZER = 7;
    public static final int NOT_INIT = -1;
    public static final int FAILED_INIT = -2;



    private final int DEFAULT_ACCEPT_THRESHOLD_LEVEL = 4; //기본값을 사용합니다.
    private final int DEFAULT_END_PROCESS_DETECTING_TIME = 100;
    private final int DEFAULT_TIME_OVER_INTERVAL = 600; //600ms 이상의 발성시 인정합니다.
    private final int DEFAULT_SPEAKER_TYPE = 7; //남,여 구별하지 않습니다.

    // 침묵구간에 자름
    private final static String CONFIG_NAME_AUTO_CLOSE_TIME_OUT = "EPD_LEN_TRAILINGSILENCE";
    /**
     * The trailing-silence setting sent to SetConfig as a string, applied both after Init and
     * before each scored recording.
     */
    private static final String AUTO_CLOSE_TIME_OUT = "100";

    // 음성입력 최대시간 제한
    private static final int MAX_SPEECH_INPUT_TIME_OUT = 8 * 60 * 1000;

    // 샘플링
    private static final int FREQUENCY = 16000;
    private static final int CHANNEL_CONFIGURATION = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Minimum AudioRecord buffer in bytes, which can be ERROR_BAD_VALUE on unsupported formats.
     * initRecord re-queries it and enlarges it.
     */
    private int BUFFER_SIZE = AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL_CONFIGURATION, AUDIO_ENCODING);
    /**
     * Full-scale reference used only to normalise FFT power in processFFT.
     */
    private static final float MEAN_MAX = 16384f;

    // FFT
    private int FFT_BINS = 1024;

    private static EtriRecognizerWrapperBack instance = null;
    private AudioRecord mAudioRecord;
    private String mSaveFile;
    private Context mContext;

    private UtteranceEvaluation mRecognizer;
    private String mSourceContent;

    private EtriRecognizerWrapper.RecognizerListener mCallback;
    /**
     * Starts at NOT_INIT. Written by both worker threads and by stop/cancel from the caller's
     * thread.
     */
    private int mState = -1;
    /**
     * File progress flag: 1 before the temp file is opened, 2 while writing, 5 after it is
     * flushed, synced and closed, and -1 when it could not be opened or closed. The recognizer
     * thread polls it.
     */
    private int mFileState = 1;
    private RecognizeData mData = null;
    private boolean mIsOnlyRecord = false;

    /**
     * Wall-clock milliseconds spent in the recording loop, copied into the result.
     */
    private long mRecordingTime;

    private EtriRecognizerWrapperBack() {
        mState = NOT_INIT;
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized EtriRecognizerWrapperBack getInstance() {
        if (instance == null) {
            instance = new EtriRecognizerWrapperBack();
        }

        return instance;
    }

    /**
     * Progress popup shown while the engine data is unpacked, cancelled in onPostExecute.
     */
    private Dialog popup = null;
    /**
     * Shows a progress popup, unpacks the engine data on an AsyncTask, then sets mState and calls
     * initLibrary from onPostExecute. Only this path stores mContext, which getTempFilename needs.
     */
    public void initialise(final Context context) {
        mContext = context;
        popup = PopupUtil.showProgressPopup(context, context.getString(R.string.guide_data_initialize));
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // isInstalled also deletes an outdated data directory, so the unzip starts from an
                // empty folder.
                if (!isInstalled(context)) {
                    String path = FileCache.getETRIEvaluationLibraryPath(context);

                    try {
                        // The zip file name is the raw resource entry name plus ".zip". The zip is
                        // copied into the library directory, extracted there, and then deleted so
                        // only the extracted files remain.
                        String zipFile = path + File.separator + context.getResources().getResourceEntryName(R.raw.kb_embedded) + ".zip";
                        Utils.copyRawToLocalCache(context, R.raw.kb_embedded, zipFile);
                        LogUtil.d(TAG, "Start unzip");
                        ZipUtil.unzip(zipFile, path, true);
                        FileCache.deleteFile(zipFile);
                        Preferences pref = new Preferences();
                        // The version is stored only after a successful unzip. A failure leaves
                        // the old or missing version, and the next launch reinstalls.
                        int lastVer = Integer.valueOf(context.getString(R.string.etri_db_ver));
                        pref.set("etri_db_ver", lastVer);
                        LogUtil.d(TAG, "Success unzip : version => " + String.valueOf(lastVer));
                    } catch (IOException e) {
                        // Any failure returns false, which onPostExecute turns into FAILED_INIT.
                        e.printStackTrace();
                        return false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                if(popup != null)
                    popup.cancel();

                if (!success) {
                    // With a negative state, the next start call retries initLibrary instead of
                    // using a missing engine.
                    mState = FAILED_INIT;
                    LogUtil.d(TAG, "Install Failed : ETRI db data");
                } else {
                    mState = INIT;
                    LogUtil.d(TAG, "Install Success : ETRI db data");
                    initLibrary(context);
                }
            }
        }.execute();
    }

    /**
     * Finalizes any previous engine before creating a new one, so only one native instance is
     * held. Init receives the data path and 480000 (8 minutes in ms); a null return marks
     * FAILED_INIT and the method returns false.
     */
    private boolean initLibrary(final Context context) {
        boolean result = true;

        // 기존 ETRI 모듈 메모리 초기화
        release();

        // 신규 ETRI 모듈 생성
        mRecognizer = new UtteranceEvaluation();
        String path =  FileCache.getETRIEvaluationLibraryPath(context);
        if(mRecognizer.Init(path, MAX_SPEECH_INPUT_TIME_OUT) == null) {
            mState = FAILED_INIT;
            result = false;
            LogUtil.d(TAG, "Init Failed");
        }else {
            //침묵시간 관련 설정
            mRecognizer.SetConfig(CONFIG_NAME_AUTO_CLOSE_TIME_OUT, AUTO_CLOSE_TIME_OUT);
            mState = INIT;
        }

        return result;
    }

    /**
     * Reports the data as installed only when the directory exists and the stored version is set
     * and at least the bundled one. For example, stored 3 against bundled 4 deletes the directory
     * and returns false, and a stored -1 counts as not installed even when the files exist.
     */
    private boolean isInstalled(final Context context) {
        Preferences pref = new Preferences();
        int currentVer = pref.get("etri_db_ver", -1);
        int lastVer = Integer.valueOf(context.getString(R.string.etri_db_ver));

        boolean isInstalled = false;
        if (FileCache.isExistETRIEvaluation(context)) {
            if ((currentVer != -1) && currentVer >= lastVer) {
                isInstalled = true;
            } else {
                FileCache.deleteDir(FileCache.getETRIEvaluationLibraryPath(context));
            }
        }

        return isInstalled;
    }

    public void release() {
        if (mRecognizer != null) mRecognizer.Finalize();
        mRecognizer = null;
    }

    /**
     * Clears the queue first, so buffers left from an earlier session never reach the recognizer.
     */
    private synchronized boolean initRecord() {
        LogUtil.d(TAG, "initRecord start");

        // 녹음도중에 에러가 발생했을때를 대비해서 재시도 하는 로직
        initQueueBuffer();

        // Re-queries the minimum size once. A second ERROR_BAD_VALUE marks the engine FAILED_INIT.
        if (BUFFER_SIZE == AudioRecord.ERROR_BAD_VALUE) {
            LogUtil.d(TAG, "initRecord error : bufferSize => BAD_VALUE");
            BUFFER_SIZE = AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL_CONFIGURATION, AUDIO_ENCODING);

            if (BUFFER_SIZE == AudioRecord.ERROR_BAD_VALUE) {
                mState = FAILED_INIT;
                return false;
            }
        }

        // Keeps the buffer at least FFT_BINS bytes, then makes FFT_BINS the number of 16-bit
        // samples in one buffer. For example, a minimum of 1280 bytes gives max(1280, 1024) = 1280
        // and FFT_BINS = 640, and later calls keep 1280 and 640.
        BUFFER_SIZE = Math.max(BUFFER_SIZE, FFT_BINS);
        FFT_BINS = BUFFER_SIZE / 2;

        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, FREQUENCY, CHANNEL_CONFIGURATION, AUDIO_ENCODING, BUFFER_SIZE);
        // When the recorder fails to initialise it is released and false is returned. mState is
        // not changed.
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            LogUtil.d(TAG, "initRecord error : AudioRecord not initialized");
            mAudioRecord.release();
            return false;
        }
        return true;
    }

    //호출시 해당 메서드를 이용해 주시면 됩니다.
    public boolean start(final String content, final String savePath, final EtriRecognizerWrapper.RecognizerListener callback) {
        return start(content, savePath, false, callback);
    }

    /**
     * A negative state triggers a synchronous initLibrary retry with the application context.
     * mData and mSourceContent are cleared so a failed start reports no stale result. With
     * onlyRecord the engine is skipped, but the state must still be non-negative.
     */
    public boolean start(final String content, final String savePath, boolean onlyRecord, final EtriRecognizerWrapper.RecognizerListener callback) {
        if (mState < 0) initLibrary(TutorApp.getApplication().getApplicationContext());

        mData = null;
        mSourceContent = null;
        mIsOnlyRecord = onlyRecord;

        if (mState >= 0) {
            if(!onlyRecord) {
                // A -1 from SetScriptText is retried once after StopProcess ends any pending
                // engine session. A second failure sets FAILED_INIT, so the next start rebuilds
                // the engine.
                if(mRecognizer.SetScriptText(content) == -1) {
                    LogUtil.d(TAG, "start error : SetScriptText => -1");

                    mRecognizer.StopProcess();

                    if(mRecognizer.SetScriptText(content) == -1) {
                        mState = FAILED_INIT;
                        LogUtil.d(TAG, "start error : Retry SetScriptText => -1");
                        return false;
                    }
                }

                mRecognizer.SetConfig(CONFIG_NAME_AUTO_CLOSE_TIME_OUT, AUTO_CLOSE_TIME_OUT);
            }

            mSourceContent = content;
            mCallback = callback;
            mSaveFile = savePath;
            return startRecognizer(false);
        }

        return false;
    }

    //Stop stops the recognition when normal process
    public void stop() {
        if(mAudioRecord != null) {
            mState = STOP;
        }
    }

    //Cancel cancels the recognition when interrupted process
    public void cancel() {
        // Clearing mCallback silences progress and result callbacks. The CANCEL state also makes
        // the recognizer thread skip the WAV conversion.
        if(mAudioRecord != null) {
            mState = CANCEL;
        }
        mCallback = null;
    }

    /**
     * With clear false, this opens the recorder and starts the recording thread, then starts the
     * recognizer thread unless only recording. start always passes false. Returns false only when
     * initRecord fails.
     */
    private synchronized boolean startRecognizer(boolean clear) {
        if (clear == false) {
            if (initRecord() == false) {
                return false;
            }

            mAudioRecord.startRecording();
            LogUtil.d(TAG, "startRecording start");

            // mState must be RECORDING before the threads start: the recording loop runs while
            // mState is at most RECORDING, and processRecognizer does nothing otherwise.
            mState = RECORDING;
            mFileState = 1;

            Thread recordingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    mFileState = 1;
                    processRecording();
                    // In record-only mode this thread builds the WAV itself and reports a result
                    // holding only the recording time, with the error flag false.
                    if(mIsOnlyRecord) {
                        copyWaveFile(getTempFilename(), getFilename());
                        FileCache.deleteFile(getTempFilename());
                        mData = new RecognizeData();
                        mData.setRecordingTime(mRecordingTime);
                        if (mCallback != null) {
                            mCallback.result(mData, false);
                        }
                    }
                }
            }, "AudioRecorder Thread");
            recordingThread.start();
        }

        if(!mIsOnlyRecord) {
            Thread recognizerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // processRecognizer returns false when mState was no longer RECORDING or
                    // StopProcess failed. makeResult as written returns true, so a completed run
                    // ends in SUCCESS_RECOGNIZER.
                    if (processRecognizer()) {
                        if (makeResult()) {
                            mState = SUCCESS_RECOGNIZER;
                        } else {
                            mState = FAILED_RECOGNIZER;
                        }
                    }

                    // This waits until processRecording has closed the temp file (mFileState 5)
                    // or could not write it (mFileState -1).
                    while (mFileState != 5 && mFileState != -1) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // After a cancel the temp file is neither converted nor deleted.
                    if(mState != CANCEL) {
                        copyWaveFile(getTempFilename(), getFilename());
                        FileCache.deleteFile(getTempFilename());
                    }

                    if (mCallback != null) {
                        // The error flag is true only for FAILED_RECOGNIZER. mData is null when no
                        // result was built.
                        mCallback.result(mData, mState == FAILED_RECOGNIZER ? true : false);
                    }
                }
            }, "Recognizer Thread");
            recognizerThread.start();
        }

        return true;
    }

    /**
     * The temp file is deleted and recreated so each session starts empty. If opening fails,
     * mFileState becomes -1 but recording continues, so the recognizer still gets its buffers.
     */
    private void processRecording() {
        byte data[] = new byte[BUFFER_SIZE];
        String filename = getTempFilename();
        FileOutputStream os = null;

        try {
            File file = new File(filename);
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            os = new FileOutputStream(filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mFileState = -1;
        } catch (IOException e) {
            e.printStackTrace();
            mFileState = -1;
        }

        mRecordingTime = 0;
        long startTime = System.currentTimeMillis();
        LogUtil.d(TAG, "Record Start Time : " + String.valueOf(startTime));
        if (os != null) mFileState = 2;
        int read = 0;
        // A do-while, so at least one buffer is read even if stop came first. The loop ends once
        // mState exceeds RECORDING, set by stop, cancel or the recognizer's STOP.
        do {
            read = mAudioRecord.read(data, 0, BUFFER_SIZE);
            if (AudioRecord.ERROR_INVALID_OPERATION != read) {
                try {
                    if (os != null) os.write(data);
                    addDataToQueueBuffer(data);
                    processDecibel(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } while (mState <= RECORDING);

        // The duration includes the final blocking read after the state changed.
        mRecordingTime = System.currentTimeMillis() - startTime;

        LogUtil.d(TAG, "Record End Time : " + String.valueOf(System.currentTimeMillis())
                + "RecordState : " + String.valueOf(mState));

        // The recorder is stopped and released only while it is still recording.
        if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            mAudioRecord.stop();
            mAudioRecord.release();
        }

        try {
            if (os != null) {
                // Flushing and syncing before marking state 5 ensures the recognizer thread copies
                // a complete file. While state is 2, a close failure turns it into -1.
                os.flush();
                os.getFD().sync();
                os.close();
                mFileState = 5;
            }
        } catch (IOException e) {
            e.printStackTrace();
            mFileState = -1;
        }
    }

    /**
     * Synchronized on the instance for the whole session, so a new start blocks in startRecognizer
     * until this returns.
     */
    private synchronized boolean processRecognizer() {
        boolean bResult = false;

        if (mState == RECORDING) {
            long startRecognizer = System.currentTimeMillis();
            LogUtil.d(TAG, "Recognizer Start Time : " + String.valueOf(startRecognizer));
            boolean Finsh = false;
            int rc = 0;
            bResult = true;

            while (!Finsh) {
                byte data[] = null;
                // Wait for the next buffer; stop waiting once recording has ended or data is queued
                do {
                    try {
                        // take blocks until a buffer is queued. data stays null only when the wait
                        // is interrupted, which is the only case in which the sleep and state
                        // check below run.
                        data = mQueueBuffer.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        LogUtil.d(TAG, e.toString());
                    }

                    if (data != null) break;

                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (mState > RECORDING) {
                        LogUtil.d(TAG, "No Data or Stop Recording : " + String.valueOf(mState));
                        break;
                    }
                } while (mQueueBuffer.peek() == null);

                rc = 0;
                if (data != null)
                    rc = mRecognizer.ProcessInputBuffer(data, data.length);

                // An engine return of 1 or more means the utterance is complete. Setting STOP here
                // also ends the recording loop. Otherwise the loop finishes once the queue is
                // empty and recording has stopped.
                if (rc >= 1) {
                    mState = STOP;
                    Finsh = true;
                    LogUtil.d(TAG, "Success Recognizer : " + String.valueOf(rc));
                } else {
                    if (mQueueBuffer.peek() == null && mState > RECORDING) {
                        LogUtil.d(TAG, "No Data or Stop Recording : " + String.valueOf(mState));
                        Finsh = true;
                    }
                }
            }

            // StopProcess is called even after early completion. A -1 marks the session
            // FAILED_RECOGNIZER.
            if (mRecognizer.StopProcess() == -1) {
                mState = FAILED_RECOGNIZER;
                bResult = false;
                LogUtil.d(TAG, "Failed StopProcess");
            } else {
                LogUtil.d(TAG, "Success StopProcess");
            }

            LogUtil.d(TAG, "Recognizer End Time : " + String.valueOf(System.currentTimeMillis()));
        }

        return bResult;
    }

    double mRmsSmoothed; // Temporally filtered version of RMS
    double mAlpha = 0.9; // Time smoothing constant for low-pass filter
    double mOffsetdB = 10; // Offset for bar, i.e., 0 lit LEDs at 10 dB.
    /**
     * Equals 2500 / 10^4.5, about 0.0791, which scales the RMS before it is converted to decibels.
     */
    double mGain = (2500.0/Math.pow(10, (90.0/20))); // Amplitude = 2500 = +-2500 = max 5000
    /**
     * Reads little-endian 16-bit samples, takes their RMS and reports 20·log10(mGain·RMS) as an
     * integer level. For example, an RMS of 2500 gives 20·log10(197.6) ≈ 45.9, reported as 45. An
     * all-zero buffer gives log10(0) = negative infinity, which the int cast turns into
     * Integer.MIN_VALUE.
     */
    private double processDecibel(byte[] data) {
        double top = 0;
        if(data != null && data.length != 0) {
            short[] buffer = new short[data.length / 2];
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buffer);
            double sum = 0;

            for (int i = 0; i < buffer.length; i++) {
                sum += buffer[i] * buffer[i];
            }

            sum = Math.sqrt(sum / buffer.length);
            double rmsdB = 20.0 * Math.log10(mGain * sum);
            if(mCallback != null) {
                mCallback.progressMeter(Integer.valueOf((int)rmsdB));
            }

            top = rmsdB + 20;
        }

        return top;
    }

    private void processFFT(byte[] data) {
        double[] realData = new double[FFT_BINS];
        RealDoubleFFT fft = new RealDoubleFFT(FFT_BINS);
        // Normalises power to full scale: 16384² · FFT_BINS² / 2.
        double nFFT = MEAN_MAX * MEAN_MAX * FFT_BINS * FFT_BINS / 2.0;

        byteToDouble(data, realData);
        fft.ft(realData);
        convertToDecibel(realData, nFFT);
    }

    /**
     * Copies the first realData.length samples, so the byte array must hold at least that many
     * samples. FFT_BINS = BUFFER_SIZE / 2 matches one full buffer. Setting the parameter to null
     * changes only what is returned.
     */
    private double[] byteToDouble(byte[] sampleData, double[] realData) {
        if(sampleData != null && sampleData.length != 0 && realData != null && realData.length != 0) {
            short[] sBuffer  = new short[sampleData.length / 2];
            ByteBuffer bb = ByteBuffer.wrap(sampleData).order(ByteOrder.LITTLE_ENDIAN);
            bb.asShortBuffer().get(sBuffer);

            for (int i = 0; i < realData.length; i++) {
                realData[i] = sBuffer[i]; // Signed 16-bit
            }
        } else {
            realData = null;
        }

        return realData;
    }

    /**
     * 5·log10 of the power relative to energyMax.
     */
    private static double decibelTo(double real, double imaginary, double energyMax) {
        return 5.0 * Math.log10((real * real + imaginary * imaginary) / energyMax);
    }

    /**
     * Treats data[0] as a real-only term and the following entries as (real, imaginary) pairs,
     * writing each level into the front of the same array. For 8 values, pairs start at 1, 3 and
     * 5, j ends at 4, data[4] repeats data[0], and the logged average divides by 4.
     */
    private static double[] convertToDecibel(double[] data, double energyMax) {
        data[0] = decibelTo(data[0], 0.0, energyMax);
        int j = 1;
        double pick = data[0];

        for (int i = 1; i < data.length - 1; i += 2, j++) {
            data[j] = decibelTo(data[i], data[i + 1], energyMax);
            pick += data[j];
        }

        data[j] = data[0];
        LogUtil.d(TAG, "Pick Decibel : " + String.valueOf(pick / j));

        return data;
    }

    /**
     * Copies the utterance score, intonation length and per-word name, score, stress and
     * intonation from the engine. The answer is marked incorrect if any word scores below
     * InputUtil.BASE_SCORE, and a zero word count leaves it correct. The toast is posted to the
     * main looper because this runs on the recognizer thread.
     */
    private boolean makeResult() {
        mData = new RecognizeData();
        mData.setSourceContent(mSourceContent);
        mData.setResultContent(mSourceContent);

        mData.setCount(mRecognizer.GetNoWords());
        mData.setScore(mRecognizer.GetUttScore());
        mData.setIntonationLen(mRecognizer.GetIntonationLen());

        ArrayList<String> arrWord = new ArrayList<String>(); // 결과 단어
        ArrayList<Integer> arrScore = new ArrayList<>(); // 단어 점수
        ArrayList<Integer> arrStress = new ArrayList<>(); // 단어별 강세 강세:2, 비강세:1
        ArrayList<Integer> arrIntonation = new ArrayList<>();
        boolean isCorrect = true;

        for (int i = 0; i < mData.getCount(); i++) {
            arrWord.add(mRecognizer.GetWordName(i));
            arrScore.add(mRecognizer.GetWordScore(i));
            arrStress.add(mRecognizer.GetWordStress(i));
            arrIntonation.add(mRecognizer.GetIntonation(i));
            if(mRecognizer.GetWordScore(i) < InputUtil.BASE_SCORE) {
                isCorrect = false;
            }
        }

        mData.setArrWord(arrWord);
        mData.setArrScore(arrScore);
        mData.setArrStress(arrStress);
        mData.setArrIntonation(arrIntonation);
        mData.setFilePath(mSaveFile);
        mData.setRecordingTime(mRecordingTime);
        mData.setIsCorrect(isCorrect);

        LogUtil.d(TAG, "Result : " + mData.toString());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TutorApp.getApplication().showScoreToast(mData.toString());
            }
        });

        return true;
    }

    /**
     * Deletes any existing file at the save path before returning the path.
     */
    private String getFilename() {
        final File file = new File(mSaveFile);
        if (file.exists()) {
            FileCache.deleteFile(mSaveFile);
        }

        return mSaveFile;
    }

    private String getTempFilename() {
        return FileCache.getAudioOutputFilePath(mContext);
    }

    /**
     * Prepends a 16-bit mono WAV header sized from the temp file, then copies the PCM. For 320000
     * bytes of audio, the data length is 320000, the RIFF length is 320036, and the byte rate is
     * 16·16000·1/8 = 32000, which is 10 seconds. IO errors are only printed.
     */
    private void copyWaveFile(String inFilename, String outFilename) {
        FileInputStream in = null;
        FileOutputStream out = null;
        long totalAudioLen = 0;
        long totalDataLen = totalAudioLen + 36;
        long longSampleRate = FREQUENCY;
        int channels = 1;
        long byteRate = 16 * FREQUENCY * channels / 8;
        byte[] data = new byte[BUFFER_SIZE];

        LogUtil.d(TAG, "copyWaveFile");

        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);
            totalAudioLen = in.getChannel().size();
            totalDataLen = totalAudioLen + 36;

            MergeWaveFile.WaveInfo.WriteWaveFileHeader(out, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate, 16);

            int bytesRead;
            while ((bytesRead = in.read(data)) != -1) {
                out.write(data, 0, bytesRead);
            }

            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unbounded queue linking the recording thread (producer) to processRecognizer (consumer).
     */
    private BlockingQueue<byte[]> mQueueBuffer = new LinkedBlockingDeque<byte[]>();

    private void initQueueBuffer() {
        mQueueBuffer.clear();
    }

    /**
     * Each buffer is copied because the recording loop reuses the same array for its next read.
     */
    private void addDataToQueueBuffer(byte[] data) {
        if(data != null) {
            byte[] copy = new byte[data.length];
            System.arraycopy(data, 0, copy, 0, data.length);
            mQueueBuffer.offer(copy);
        }
    }

    public int getState() {
        return mState;
    }
}
