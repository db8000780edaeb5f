package com.mivavan.lib;

/**
 * Java side of a JNI engine: every member except the static loader is native, so the loaded
 * library defines what each call does.
 */
public class UtteranceEvaluation {

	public native int Finalize();

	
	/** Utterance Evaluator 실행 
	 * @param path : 모델 폴더 경로 
	 */
	public native String Init(String path, int nEncodingMethod);
	
	
	/**
	 * Utterance Evaluator 을 중지 한다. 
	 */
	public native int StopProcess();
	
	
	/**
	 * Utterance Evaluator 파라메터를 수정한다. 
	 * @param key : 변경할 파라메터변수 명. 
	 * @param value : 변경할 파라메터의 값.
	 */
	public native int SetConfig( String key, String value );
	
	
	/**
	 * Utterance Evaluator 엔진에 오디오데이터를 전달한다. 
	 * 
	 * @param is			오디오데이터 
	 * @param len 			데이터 길이
	 */
	public native int ProcessInputBuffer(byte []is, int len);
	
	public native int SetScriptText(String text);

	
	public native int GetUttScore();

	public native int GetNoWords();
	
	public native String GetWordName(int i);
	
	public native int GetWordScore(int i);
	
	public native int GetWordStress(int i);
	
	public native int GetFrameEnergy();
	
	public native int GetIntonationLen();
	
	public native int GetIntonation( int idx );	
	
	public native int GetAsrStartTime();
	
	public native int GetAsrEndTime();
	
	
	/** Utterance Evaluator JNI SO 로드
	 * 
	 */
	static
	{
		// stlport_shared is loaded before ETRIUtteranceEvaluation, the library these native
		// methods are bound to.
		try{
			System.loadLibrary("stlport_shared");
			System.loadLibrary("ETRIUtteranceEvaluation");
	
		}catch(Exception e){
			// An Exception here is printed and not rethrown, so class initialization still
			// completes.
			e.printStackTrace();
		}
	}

}
