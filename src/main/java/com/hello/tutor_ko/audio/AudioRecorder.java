package com.hello.tutor_ko.audio;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
	
	private static final String TAG = "AudioRecorder";
	/**
	 * 1000 * 60 = 60,000 ms.
	 */
	private static final int MAX_VOICE_RECORD_TIME = 1000 * 60; //1min (milisec)
	
	//음성 녹음하는 오브젝트 
	private MediaRecorder recorder = new MediaRecorder(); 

    final String path;
    private boolean isStart = false;
    /**
     * Creates a new audio recording at the given path.
     */
    public AudioRecorder(String path, MediaRecorder.OnInfoListener l) {
        // Any old file is deleted so that IsRecordingDone() only sees a file written by this
        // recorder.
        this.path = path;
        
        // If the file exists, delete it
        File file = new File(this.path);
        if (file.exists()) {
            file.delete();
        }
        
        recorder.setOnErrorListener(errorListener); //음성레코딩의 에러가 났을때 호출되는 리스너
        //listener 가 defind 되어 있을 경우 해당 리스너로 콜백된다.
        if (l != null)
        	recorder.setOnInfoListener(l);
        else
        	recorder.setOnInfoListener(infoListener);
    }
    
    public boolean IsRecordingDone(){
        // If the file exists recording is done
        File file = new File(this.path);
        return file.exists();
    }
    
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        // 음성녹화 도중에 에러가 나면 호출되는 콜백 리스너
    	@Override
        public void onError(MediaRecorder mr, int what, int extra) {
        	// Any recorder error stops and frees the recorder.
        	release();
        }
    };
    
    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        // 음성녹화 도중에 발생되는  info 콜백 리스너		
    	@Override
    	public void onInfo(MediaRecorder mr, int what, int extra) {
        }
    };    
    
    public void start() {
        //만약 위에서 녹음기리 초기화되지 않았을 때 예외처리를 위함

        // We can only record audio
    	if (recorder == null)
    		recorder = new MediaRecorder();
    	
    	// MediaRecorder requires this order: source, then output format, then encoder settings and
    	// output file, and prepare() only after all of them.
    	recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioChannels(1);
        recorder.setAudioEncodingBitRate(96 * 1000);
        recorder.setAudioSamplingRate(44100);
        recorder.setMaxDuration(MAX_VOICE_RECORD_TIME); // 1 minute
        //음성녹화 최대 가능 시간 1분으로 제한 (바로 위)
        
        recorder.setOutputFile(path); //음성이 녹음될 파일이 저장될 경로
        
        // The flag is set before prepare() and reset on failure. release() then skips stop(),
        // which would throw if recording never started.
        isStart = true;
        //준비작업설정 후 음성녹음 시작
		try {
			recorder.prepare();
            recorder.start();
            
            
		} catch (IllegalStateException e) {
			e.printStackTrace();
			isStart = false;
		} catch (IOException e) {
			e.printStackTrace();
			isStart = false;
		}
    }

	public boolean stop() {
		return release();
    }
	
	/**
	 * Returns true when nothing was started. Returns false only when stop/reset/release throws.
	 */
	public boolean release() {
		if (recorder != null && isStart) {
			isStart = false;
			try {
				recorder.stop();  //이건 음성녹음을 멈추기 위한 명령
				recorder.reset(); //이건 다시 시작하기 위한 reset 인데.. 이거 없이 다시 시작하면 에러남
			} catch (RuntimeException e) {
				e.printStackTrace();
				return false;
			} finally {
				recorder.release(); //이건 음성녹음기 메모리 삭제
				recorder = null;
			}
			
	        
		}
		return true;
	}
}
