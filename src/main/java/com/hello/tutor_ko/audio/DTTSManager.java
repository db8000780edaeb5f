/*
 * Singleton that speaks text through a remote TTS service via Pttsnet and caches each synthesized
 * result as a wav file. speak records the caller's callback, picks a speaker id from arrSpeakerId
 * by language index and speaker parity, and starts a worker thread. That thread either plays a
 * cached file or fetches speech, writes it to the cache path and plays it through TTSPlayer.
 * Results return through deliver, which hands them to the callback at most once and only for the
 * newest request. setContext must run before speak, because the worker uses the stored context for
 * cache paths.
 */
package com.hello.tutor_ko.audio;

import android.content.Context;
import android.view.View;

import com.ralmevel.api.Pttsnet;
import com.hello.tutor_ko.file.FileCache;
import com.hello.tutor_ko.net.http.HttpRequesterBase;
import com.hello.tutor_ko.utils.LanguageManager;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DTTSManager
{
	/**
	 * Ordinal order matters: getIndex and getEnumIndex return positions in values(), and speak
	 * takes that position modulo 2 as the column of arrSpeakerId. For example, OM at position 5
	 * gives column 1.
	 */
	public enum SpeakerType { 
		W("w"), M("m"), CW("wc"), CM("mc"), OW("wo"), OM("mo"), UNKNOWN("unknown");
		
		private final String value;
		SpeakerType(String value) {
			this.value = value;
		}
		@Override
		public String toString() {
			return value;
		}
		
		/**
		 * Case-insensitive lookup by code; a null or unmatched code gives UNKNOWN.
		 */
		public static SpeakerType getEnum(String value) {
			if (value != null)
				for(SpeakerType s_type: values())
					if( s_type.toString().equalsIgnoreCase(value))
						return s_type;
			return UNKNOWN;
		}

		/**
		 * Returns the position of an exact, case-sensitive match, or -1 for "unknown" in any case
		 * and for unmatched codes; for example, "wc" gives 2.
		 */
		public static int getEnumIndex(String code) {
			if (!code.equalsIgnoreCase(UNKNOWN.toString())) {
				SpeakerType l_code[] = (SpeakerType[]) values().clone();
				for (int i = 0; i < l_code.length; i++) {
					String temp = l_code[i].toString();
					if (temp.equals(code)) {
						return i;
					}
				}
			}
			return -1;
		}
		
		/**
		 * Unlike getEnumIndex, UNKNOWN yields 0 here instead of -1, so speak maps it to column 0;
		 * other constants return their position in values().
		 */
		public int getIndex() {
			if (!value.equalsIgnoreCase(UNKNOWN.toString())) {
				SpeakerType l_code[] = (SpeakerType[]) values().clone();
				for (int i = 0; i < l_code.length; i++) {
					String temp = l_code[i].toString();
					if (temp.equals(value)) {
						return i;
					}
				}
			}
			else{
				return 0;
			}
			return -1;
		}
		
		
		/**
		 * This is an overload, not an override of Object.equals; it compares code strings ignoring
		 * case, exactly as contains below does.
		 */
		public boolean equals(SpeakerType code) {
			return value.equalsIgnoreCase(code.toString());
		}
		
		public boolean contains(SpeakerType code) {
			return value.equalsIgnoreCase(code.toString());
		}
	}
	
    public static final String FILE_EXT = "wav";
    private final String TAG = "DTTSManager";
    private static DTTSManager gInstance = null;
    
    /**
     * Rows are indexed by the LanguageManager.Language index, which must be 0 to 3, and columns by
     * speaker index modulo 2. For example, language 1 with W (index 0) gives 4, and with M (index
     * 1) gives 1.
     */
    public static int[][] arrSpeakerId = {{0,1},{4,1},{0,1},{0,1}};
	private Utils.Callback callback;    
	private TTSPlayer player = null;
	/**
	 * Incremented by each speak; deliver drops results tagged with an older value.
	 */
	private int requestId = 0;
	
	private String  host = "tts.voice-server.example";
    private String  port = "6789";
    private String  strOut = "";
    private int     connection_timeout = 3;
    private int     read_timeout = 60;
    private int     language = 0;
    private int     speakerid = 0;
    private int     sformat = 0x221;
    private int     nflag = 1;
    private int     content_type = 0;
    private int     charset = 1;
    private final int SERVICE_START = 1;
    private final int SERVICE_STOP = 2;
    private final int SERVICE_RESTART = 3;
    private final int SERVICE_END = 4;
	private Context context = null;
	private DTTSManager(){
	}
	
	public static synchronized DTTSManager getInstance()
	{
		if( gInstance == null )
			gInstance = new DTTSManager();

		
		return gInstance;
	}

	/**
	 * Only the first context is kept and later calls are ignored; the TTSPlayer is created at that
	 * point.
	 */
	public void setContext(Context ctx) {
		if (context == null) {
			context = ctx;
			initTTS();
		}
	}
	
	private void initTTS() {
		if (player == null)
			player = new TTSPlayer();
	}

	/**
	 * Delivers only while reqId is still the latest and a callback is pending. The callback is
	 * cleared before it is invoked, so a repeated or late call for the same request delivers
	 * nothing.
	 */
	private void deliver(int reqId, Object data) {
		if (reqId == requestId && callback != null) {
			Utils.Callback cb = callback;
			callback = null;
			cb.result(data);
		}
	}
	

	/**
	 * Stops playback and drops the pending callback, so a worker that finishes later finds
	 * callback null and reports nothing.
	 */
	public void stop() {
		if (player != null) {
			player.stop();
		}

		callback = null;
	}
	
	/**
	 * Looks up a cached file without synthesizing, using the same key speak builds at speed 100:
	 * the text, then the speaker id, then the speed. For example, "hi" with language 0 and speaker
	 * M gives arrSpeakerId[0][1] = 1, so the key is "hi1100". Returns whatever
	 * FileCache.isExistTTSFile returns for that key.
	 */
	public static String getTTSFile(Context context, String text, LanguageManager.Language langCode, SpeakerType speakerType) {
	
		String strOut = text;
	    int language = langCode.getIndex();
	    int speakerid = arrSpeakerId[language][speakerType.getIndex()%2];
	    int speed = 100;
	    // DB가 하위 호환 문제로 ${langCode}${speakerType} 를 넣지 않고
	    // ${speakerId}${speed}동일형태로 저장하고 싶으면 
	    //----------------------------------------------------------------
	    // ${speakerId}${speed} 형태로 만들어서 저장한다.
 	    //----------------------------------------------------------------
	    String extName = String.valueOf(speakerid) + String.valueOf(speed);
        return FileCache.isExistTTSFile(context, strOut + extName, FILE_EXT);
	}
	

	/**
	 * Returns true as soon as the worker thread is started; the outcome arrives only through
	 * listener. A previous callback that is still pending is first given null, so its caller is
	 * not left waiting.
	 */
	public boolean speak(String text, LanguageManager.Language langCode, SpeakerType speakerType, int speed, final View v, Utils.Callback listener) {


        initTTS();
    
        if (callback != null) {
            callback.result(null);
        }
    
        callback = listener;
    
		// The worker thread uses copies of strOut, language and speakerid taken when it is
		// created.
		strOut = text;
		
		language = langCode.getIndex();
		// A null speaker falls back to W.
		SpeakerType type = speakerType == null ? SpeakerType.W : speakerType;
		
		speakerid = arrSpeakerId[language][type.getIndex()%2];
		
		// DB가 하위 호환 문제로 ${langCode}${speakerType} 를 넣지 않고
		// ${speakerId}${speed}동일형태로 저장하고 싶으면 
		// ----------------------------------------------------------------
		// ${speakerId}${speed} 형태로 만들어서 저장한다.
		//----------------------------------------------------------------
		final String extName = String.valueOf(speakerid) + String.valueOf(speed);
		final String reqOut = strOut;
		final int reqLanguage = language;
		final int reqSpeakerid = speakerid;
		// The incremented requestId tags this request; any later speak bumps it again, so this
		// worker's results are then discarded by deliver.
		final int reqId = ++requestId;

		Runnable r = new Runnable() { 
            public void run() {
                String strFileName = FileCache.isExistTTSFile(context, reqOut + extName,
                        FILE_EXT);
                
                // On a cache miss, speech is synthesized into the cache path and then played; a
                // cache hit skips the network.
                if (strFileName == null) {
                    strFileName = FileCache.getTTSOutputFilePath(context, reqOut + extName,
                            FILE_EXT);
                            
                    Pttsnet	tts = new Pttsnet();
                        
                    int rc = 0;
                                
                    try {
                        rc = tts.PTTSNET_BUFFER(HttpRequesterBase.URL_TTS_SERVER, HttpRequesterBase.PORT_TTS_SERVER, connection_timeout,
                                read_timeout, reqOut.toString(), reqLanguage, reqSpeakerid,
                                sformat, -1, speed, -1, nflag, content_type, charset);
                        // A negative rc is an error and delivers the view v as the result;
                        // otherwise rc is the number of bytes taken from SpeechBuffer.
                        if (rc < 0) {
                            LogUtil.d("TTS","PTTSNET_BUFFER Error = "+rc);
                            deliver(reqId, v);
                        } else { 
                            LogUtil.d("TTS", "Success : content = " + reqOut + ", time = " + tts.getDataTime());
                            // When rc is exactly 0, nothing is written or played and deliver is
                            // not called, so the callback stays pending until stop or the next
                            // speak.
                            if (rc > 0) { 
                                WriteByteToFile(strFileName, tts.SpeechBuffer, rc); 
                                
                                LogUtil.d("TTS", "play new file : " + strFileName);
                                player.start(strFileName, new Utils.Callback() {
                                    
                                            @Override
                                            public void result(Object data) {
                                                deliver(reqId, data);
                                            }
                                        });
                            }
                        } 
                                    
                        // Drops the reference to the synthesized bytes once they have been
                        // written.
                        tts.SpeechBuffer = null;
                    } catch (Exception e) {
                        LogUtil.e("TTS","fwrite Failed : " + e.toString());
                                    
                        deliver(reqId, v);
                    }
                        
                } else { 
                    player.start(strFileName, new Utils.Callback() {
                                
                                @Override
                                public void result(Object data) {
                                    deliver(reqId, data);
                                }
                            });
                    
                    LogUtil.d("TTS", "play saved file : " + strFileName);
                }
            } 
        }; 
	            
	    new Thread(r).start();
	    return true;
	}
	
	

	/**
	 * Plays at speed 100. It returns false for an unsupported language without touching any
	 * callback, so listener is never called in that case.
	 */
	public boolean speak(String text, LanguageManager.Language langCode, SpeakerType speakerType, final View v, Utils.Callback listener) {
		
		// 지원하지 않는 언어는 재생하지 않는다.
		if(langCode.isUnsupported()) return false;
		
		return speak(text, langCode, speakerType, 100, v, listener);
	}
	
	/**
	 * Removes a cached file by its full key, which for speak output is the text followed by the
	 * speaker id and speed, such as "hi1100".
	 */
	public void deleteFile(String key) {
		String strFileName =  FileCache.getTTSOutputFilePath(context, key, FILE_EXT);
		File outputFile = new File(strFileName);
		if (outputFile.exists())
			outputFile.delete();
	}
	

	private void WriteByteToFile( File outputFile, byte[] src, int len){
        FileOutputStream out;
        try {
            out = new FileOutputStream(outputFile);
            out.write(src, 0, len);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();     // prints the error
            System.out.println("File write error");
        }
	}
	
	/**
	 * Writes the first len bytes of src, replacing any existing file. IO errors are printed and
	 * swallowed, so the caller still goes on to start playback.
	 */
	private void WriteByteToFile(String filename, byte[] src, int len){
        FileOutputStream out;
        File outputFile= null;
        try {
            outputFile = new File(filename);
            out = new FileOutputStream(outputFile);
            out.write(src, 0, len);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();     // prints the error
            System.out.println("File write error");
        }
	}
}
