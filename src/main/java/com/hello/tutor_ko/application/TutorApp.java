/*
 * Holds process-wide state for the app: a static reference to the running instance, the login
 * flag, the tutor token restored from serialized storage, the current class and user info, and
 * lazily created shared services. onCreate sets up the error reporter, publishes the instance,
 * restores the token and then runs initialize. initialize wires the database, TTS and language
 * singletons to the application context, sets the HTTP debug-server flag, installs the analytics
 * exception handler and requests a launcher shortcut once. Other code reaches this state through
 * getApplication, which returns null before onCreate and after onTerminate.
 */
package com.hello.tutor_ko.application;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.hello.tutor_ko.R;
import com.hello.tutor_ko.audio.DTTSManager;
import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.LearnMapManager;
import com.hello.tutor_ko.database.SQLiteORMManager;
import com.hello.tutor_ko.net.http.HttpRequesterBase;
import com.hello.tutor_ko.net.http.HttpRequesterTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.GetDistribution;
import com.hello.tutor_ko.net.protocol.tutor.model.AchieveInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.ClassInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.DistributionInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.TokenTutor;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;
import com.hello.tutor_ko.utils.ErrorReporter;
import com.hello.tutor_ko.utils.LanguageManager;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.Preferences;
import com.hello.tutor_ko.utils.Utils;

import org.json.JSONObject;

public class TutorApp extends Application
{ 
	private static String			TAG = "HelloTutorApp";
	/**
	 * Set in onCreate and cleared in release; volatile so that other threads reading it see the
	 * published instance.
	 */
	private static volatile TutorApp gApplication = null;
	
    /**
     * Never reassigned in this class, so isETRI always reports true.
     */
    private boolean 	    		isETRI = true;
	private boolean					isLogin = false;
	private boolean 				isDebug = true;
	private TokenTutor				tokenTutor = null;
	private ClassInfo				classInfo = null;
	private UserInfo				userInfo = null;
	private RequestQueue 			mRequestQueue;
	private LearnMapManager			mLearnManager;
	 
	/**
	 * Obtained during field initialization, so it already exists when onCreate calls Init ahead of
	 * super.onCreate.
	 */
	private ErrorReporter 			errorReporter 	  = ErrorReporter.getInstance();
	private EasyTracker mTracker;

	/**
	 * Debug-only switch that toggleScoreToastShow flips and showScoreToast reads.
	 */
	private boolean isScoreToastShow = false;
    /**
     * Stays null until a loadDistribution response arrives with a non-null model.
     */
    private DistributionInfo mDistribution;

	@Override
	public void onCreate(){
		// The error reporter is initialized first, before super.onCreate, so it is in place for
		// everything else in startup.
		errorReporter.Init(this);
		super.onCreate();
		gApplication = this;
		
		isLogin = false;
		// The token survives restarts because it is read back from serialized storage, while
		// isLogin always starts false and must be set again through setLogin.
		tokenTutor = BaseLocalModel.getTutorTokenFromSerialize();
		
		initialize();
		 
	} 
	
	@Override
	public void onTerminate(){
		super.onTerminate();
		release();
	}
	
	public boolean isETRI() {
		return isETRI;
	}

	public void	initialize()
	{
		LogUtil.openLog(null, Log.DEBUG, 2);
		LogUtil.d(TAG, "initialize");
		
		// The ORM singleton is created with this context before DatabaseController is used; the
		// getBook call with "init" runs at startup and its result is discarded.
		SQLiteORMManager.getInstance(this);
		DatabaseController orm = new DatabaseController();
		orm.getBook("init");
		DTTSManager.getInstance().setContext(getApplicationContext());
		LanguageManager.getInstance().setContext(getApplicationContext());
		// Goes through getApplication() rather than this, so it relies on gApplication having been
		// assigned in onCreate before initialize runs.
		HttpRequesterBase.setDebugServer(getApplication().isAppDebug());
		// Called for its side effect: the first call installs the analytics uncaught-exception
		// handler.
		getTracker();
		mLearnManager = new LearnMapManager();
		
		addShortcut();
	}
	
	private void release() {
		gApplication = null;
		LogUtil.d(TAG, "release");
	}	
	
	/**
	 * Sends the launcher install-shortcut broadcast only while the "shortcut" preference is false,
	 * then sets it to true so later launches skip it. If an exception is thrown before pref.set,
	 * the flag stays false and the next start tries again.
	 */
	public void addShortcut(){
		Preferences pref = new Preferences();
		if (pref.get("shortcut", false) == false){
			try{
				Intent addIntent = new Intent();
				addIntent.putExtra("android.intent.extra.shortcut.NAME", getResources().getString(R.string.app_name));
				addIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher));
				// Asks the launcher not to create a second copy of the same shortcut.
				addIntent.putExtra("duplicate", false);

				addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

				sendBroadcast(addIntent);
				pref.set("shortcut", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static final TutorApp getApplication() {
	    return gApplication;
	}
	
	public boolean isDebug() {
		return isDebug;
	}
	
	/*************************************
	 * 유저 로그인
	 */
	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin() {
		isLogin = true;
	}

	/**
	 * Clears the login flag but keeps tokenTutor. On phones the "keep_login" preference decides
	 * whether stored user info survives, and it defaults to "yes" when unset. On other devices
	 * keep is forced to "no", so user info is always cleared there. Example: a tablet gives "no"
	 * and clearUserInfo runs; a phone with no preference gives "yes" and the info is kept. Only
	 * the exact value "no" clears.
	 */
	public void setLogout() {
		// [주의]
		// tokenTutor  는 유지한다.
		
		isLogin = false;
		
		Preferences pref = new Preferences();
		// 자동로그인은 폰에만 해당되는 기능이다.
		String keep = "no";
		if (Utils.isPhone()) {
			keep = pref.get("keep_login", null);
			if (keep == null)
				keep = "yes";
		}
		
		// 자동로그아웃이 없음 유저 정보를 Clear한다.
		if (keep.equals("no"))
			BaseLocalModel.clearUserInfo();
	}

	public TokenTutor getTokenTutor() {
		return tokenTutor;
	}

	public void setTokenTutor(TokenTutor tokenTutor) {
		this.tokenTutor = tokenTutor;
	}
	
	public ClassInfo getClassInfo() {
		return classInfo;
	}

	public void setClassInfo(ClassInfo classInfo) {
		this.classInfo = classInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	/**
	 * Created from the application context on the first call, and the same queue is returned after
	 * that.
	 */
	public RequestQueue getRequestQueue() {
	    if (mRequestQueue == null)
	        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
	 
	    return mRequestQueue;
	}	
	
	/**
	 * Has effect only on debuggable builds. The duration is the literal 0, which is
	 * Toast.LENGTH_SHORT.
	 */
	public void toggleScoreToastShow()
	{
		if (TutorApp.getApplication().isAppDebug())
		{
			isScoreToastShow = !isScoreToastShow;
			Toast.makeText(this, isScoreToastShow?"Score 팝업 보임":"Score 팝업 숨김",0).show();
		}
	}
	
	public void showScoreToast(String msg)
	{
		// Shows msg only when the build is debuggable and the score toast has been toggled on.
		if (TutorApp.getApplication().isAppDebug() && isScoreToastShow)
		{
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			
		}
	}
	
	/**
	 * Synchronized so that a single ExceptionReporter gets installed. The reporter is handed the
	 * previous default handler, so that handler still receives uncaught exceptions.
	 */
	public synchronized EasyTracker getTracker() {
		if (mTracker == null) {
			
			mTracker = EasyTracker.getInstance(this);
			Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
					mTracker, // Currently used Tracker.
					GAServiceManager.getInstance(), // GoogleAnalytics instance.
					Thread.getDefaultUncaughtExceptionHandler(), // Current default
																	// uncaught
																	// exception handler.
					this); // Context of the application.

			// Make myHandler the new default uncaught exception handler.
			Thread.setDefaultUncaughtExceptionHandler(myHandler);
		}
		return mTracker;
		 
	}
	
	public boolean isAppDebug() {
		// Reads FLAG_DEBUGGABLE from the installed app info, so it follows the build's debuggable
		// setting, unlike isDebug, which returns a field fixed at true.
		return (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

    public DistributionInfo getDistribution() {
        return mDistribution;
    }

    /**
     * Sends a GetDistribution request through HttpRequesterTutor. Only a non-null successful
     * response replaces mDistribution; errors and failures leave the previous value, which starts
     * as null.
     */
    public void loadDistribution() {
        GetDistribution request = new GetDistribution(
                new HttpResponseListener<DistributionInfo>() {
                    @Override
                    public void onResponse(int responseCode, JSONObject requestAttribute, DistributionInfo responseModel) {
                        if (responseModel != null)
                            mDistribution = responseModel;
                    }

                    @Override
                    public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {}

                    @Override
                    public void onRequestFail(int responseCode, String responseData) {}
                });

        HttpRequesterTutor requester = new HttpRequesterTutor();
        requester.request(request);
    }

    private AchieveInfo mAchieveInfo = null;
    /**
     * Loads from serialized storage on the first call and caches the result; if the load yields
     * null, the next call tries again.
     */
    public AchieveInfo getAchieveInfo()
    {
        if (mAchieveInfo == null)
        {
            mAchieveInfo = BaseLocalModel.getAchieveFromSerialize();
        }
        return mAchieveInfo;
    }
}
