/*
 * Wraps the shared EtriRecognizerWrapper singleton so a screen can start recording or recognition
 * with one call, shows a toast when starting fails, and attaches an optional LearnItem to every
 * result. startRecord stores its arguments in fields and then either calls process() directly or,
 * while the recognizer is still busy, polls through delayReady until it is free and calls
 * startRecord again. process() gives the recognizer a listener that reads those fields when events
 * arrive and forwards them to the caller's callback. stopRecord and cancel act on the same
 * singleton.
 */
package com.hello.tutor_ko.audio.etri;

import android.content.Context;
import android.os.Handler;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.audio.RecognizeData;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.file.FileCache;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.PopupUtil;

public class RecognizerUIWrapper {

    private final static String TAG = "RecognizerUIWrapper";

    private Context mContext;
    private EtriRecognizerWrapper mRecognizerWrapper;

    private LearnItem mLearnItem = null;
    private boolean mIsOnlyRecord = false;

    private EtriRecognizerWrapper.RecognizerListener mCallback;

    private String mFilePath;
    private String mContent;

    // =============================================================================================
    // Constructor
    // =============================================================================================

    public RecognizerUIWrapper(Context context) {
        mContext = context;
        initRecognizer();
    }

    // =============================================================================================
    // Private methods
    // =============================================================================================

    private void initRecognizer() {
        // Every instance shares the singleton, so initialise runs only while its state is not 1,
        // which is also the state delayReady sets once the recognizer is free.
        mRecognizerWrapper = EtriRecognizerWrapper.getInstance();
        if (mRecognizerWrapper.getState() != 1) {
            mRecognizerWrapper.initialise(mContext, null);
        }
    }

    // =============================================================================================
    // Public methods
    // =============================================================================================

    public int startRecord(String filePath, String content,
                           EtriRecognizerWrapper.RecognizerListener callback) {
        return startRecord(filePath, content, null, callback);
    }

    public int startRecord(String filePath, String content, LearnItem extraData,
                           EtriRecognizerWrapper.RecognizerListener callback) {
        return startRecord(filePath, content, extraData, false, callback);
    }

    public int startRecord(String filePath, String content, LearnItem extraData,
                           boolean isOnlyRecord,
                           EtriRecognizerWrapper.RecognizerListener callback) {
        // These fields are read by process() and by the listener it registers when each event
        // arrives, so a later call replaces the callback and LearnItem that a still-running
        // session reports to.
        mCallback = callback;
        mLearnItem = extraData;
        mContent = content;
        mFilePath = filePath;
        mIsOnlyRecord = isOnlyRecord;

        int result;

        // While the recognizer is busy this returns 101 at once and the real start happens later
        // from delayReady, so the caller learns the outcome through callback.onReady(100) rather
        // than this return value.
        if (mRecognizerWrapper.isProcessing()) { // In case of processing, wait!
            delayReady(filePath, content, extraData, isOnlyRecord, callback);
            return 101;
        } else {
            LogUtil.d("EtriRecognizerWrapper", "Not delayReady");
            result = process();
            // Negative codes from start pick the toast text: -2 means initialisation, -3 script
            // and -4 recording; any other negative value, such as -1 or -5, keeps the generic
            // process-failed message.
            if (result <= -1) {
                int strID = R.string.guide_recognizer_process_failed;
                switch (result) {
                    case -2:
                        strID = R.string.guide_recognizer_initialized_failed;
                        break;
                    case -3:
                        strID = R.string.guide_recognizer_script_failed;
                        break;
                    case -4:
                        strID = R.string.guide_recognizer_record_failed;
                        break;
                }
                PopupUtil.showToast(strID, 1);
            }
        }

        return result;
    }

    private int process() {
        // check file path
        if (mFilePath == null || mFilePath.length() == 0) {
            // A null or empty path falls back to FileCache's audio output path before the
            // recognizer is started.
            mFilePath = FileCache.getAudioOutputFilePath(mContext);
        }

        int result = mRecognizerWrapper.start(mContent, mFilePath, mIsOnlyRecord,
                new EtriRecognizerWrapper.RecognizerListener() {

                    @Override
                    public void result(Object data, boolean isError) {
                        // The caller always receives a non-null RecognizeData that carries
                        // mLearnItem: a success with null data becomes an error with an empty
                        // RecognizeData, and so does any reported error.
                        RecognizeData recogData = null;
                        if (!isError) {
                            LogUtil.d(TAG, "success");
                            if (data != null) {
                                recogData = (RecognizeData) data;
                                recogData.setExtraData(mLearnItem);
                            } else {
                                isError = true;
                                recogData = new RecognizeData();
                                recogData.setExtraData(mLearnItem);
                            }
                        } else {
                            LogUtil.d(TAG, "failed");
                            isError = true;
                            recogData = new RecognizeData();
                            recogData.setExtraData(mLearnItem);
                        }

                        if (mCallback != null) {
                            mCallback.result(recogData, isError);
                        }
                    }

                    // Raw mic and sine buffers and the two-argument meter event are dropped here
                    // and not forwarded.
                    @Override
                    public void progressData(double[] micBuf, double[] sinBuf) {
                    }

                    @Override
                    public void progressMeter(Object data) {
                        if (mCallback != null) {
                            // Level updates use the two-argument form when a LearnItem is set, so
                            // the caller can tell which item the meter belongs to.
                            if (mLearnItem != null) {
                                mCallback.progressMeter(data, mLearnItem);
                            } else {
                                mCallback.progressMeter(data);
                            }
                        }
                    }

                    @Override
                    public void progressMeter(Object data, Object extraData) {
                    }

                    @Override
                    public void onReady(int state) {
                        if (mCallback != null) {
                            mCallback.onReady(state);
                        }
                    }

                });
        return result;
    }

    public boolean stopRecord() {
        synchronized (mRecognizerWrapper) {
            if (mRecognizerWrapper != null) {
                mRecognizerWrapper.stop();
            }
        }
        return true;
    }

    public void cancel() {
        synchronized (mRecognizerWrapper) {
            if (mRecognizerWrapper != null) {
                mRecognizerWrapper.cancel();
            }
        }
    }

    private void delayReady(final String filePath, final String content, final LearnItem extraData,
                            final boolean isOnlyRecord, final EtriRecognizerWrapper.RecognizerListener callback) {
        // new Handler() binds to the calling thread's Looper, so startRecord needs a thread that
        // has one, such as the main thread; the check repeats every 100 ms until the recognizer is
        // free.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "In delayReady loop");

                // State 2 is set before each check, and state 1 once the recognizer is no longer
                // processing, before the caller hears onReady(100) and the start is retried.
                mRecognizerWrapper.setState(2);
                if (mRecognizerWrapper.isProcessing()) {
                    delayReady(filePath, content, extraData, isOnlyRecord, callback);
                } else {
                    mRecognizerWrapper.setState(1);

                    LogUtil.d(TAG, "Out delayReady loop");
                    if (callback != null) {
                        callback.onReady(100);
                    }
                    // startRecord checks isProcessing again, so if another session started in the
                    // meantime it simply schedules another delay.
                    startRecord(filePath, content, extraData, isOnlyRecord, callback);
                }
            }
        }, 100);
    }
}
