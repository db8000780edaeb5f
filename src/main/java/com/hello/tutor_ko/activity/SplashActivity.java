/*
 * Shows the app version on a splash screen, then runs two things side by side: a delayed login
 * check through LoginProcess and a request for notice messages. When the notices arrive, an update
 * popup built from the saved UpdateInfo may come first. Declining it, or having no update, starts
 * a chain of notice popups where closing one opens the next. Results for request codes 106 and 105
 * come back in onActivityResult, which either continues login, closes the screen, or records a
 * text-login choice.
 */
package com.hello.tutor_ko.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.login.LoginProcess;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.net.http.HttpRequesterTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.GetNoticeMessage;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.NoticeMessage;
import com.hello.tutor_ko.net.protocol.tutor.model.Organization;
import com.hello.tutor_ko.net.protocol.tutor.model.UpdateInfo;
import com.hello.tutor_ko.utils.PopupUtil;
import com.hello.tutor_ko.utils.Preferences;
import com.hello.tutor_ko.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SplashActivity extends Activity {

	private LoginProcess mLoginProcess;
	/**
	 * Wall-clock time captured in onCreate; processNext measures elapsed time from it to hold the
	 * splash for about 1200 ms.
	 */
	private long mStartTime = 0;
	
	/**
	 * Notices from the last server response, shown one popup at a time; mMsgIdx holds the index of
	 * the popup on screen, and each popup's callback advances from it.
	 */
	ArrayList<NoticeMessage> mNoticeMessages = null;
	int mMsgIdx = 0;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		String verName = Utils.getVersionName(this);
		((TextView)findViewById(R.id.txt_version)).setText("ver." + verName);
		
		mStartTime = System.currentTimeMillis();
		
		updateCheck();

	}

	/**
	 * Marks the application as logged in, returns RESULT_OK to the caller and closes the splash.
	 */
	public void processMain() {
		TutorApp.getApplication().setLogin();
		
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Login is scheduled before the notice request is sent, so the two run independently; without
	 * a saved organization the request uses org id 0 and auth code "0".
	 */
	private void updateCheck() {
		processNext();
		
		Organization org = BaseLocalModel.getOrganizationFromSerialize();
		int org_id = 0;
		String auth_code = "0";
		if(org != null) {
			org_id = org.getOrgID();
			auth_code = org.getAuthCode();
		}
		
		new HttpRequesterTutor().request(new GetNoticeMessage(TutorApp.getApplication(), org_id, auth_code, new HttpResponseListener<ArrayList<NoticeMessage>>() {
			
			@Override
			public void onResponse(int responseCode, JSONObject requestAttribute, final ArrayList<NoticeMessage> messages) {
				UpdateInfo updateInfo = BaseLocalModel.getUpdateInfoFromSerialize();
				
				mNoticeMessages = messages;
				// With an update on offer, notices wait for the popup's answer: a true result
				// stops here, a false one starts notices at index 0. The error and failure
				// callbacks do nothing, so then no notices show.
				if(updateInfo.isUpdate()) {
					PopupUtil.showUpdateInfoPopup(TutorApp.getApplication(), updateInfo, new Utils.Callback() {
						
						@Override
						public void result(Object data) {
							boolean isUpdate = (Boolean)data;
							if(isUpdate) {
								return;
							}
							
							processNoticeMessage(0);
						}
					});
				} else {
					processNoticeMessage(0);
				}
			}
			
			@Override
			public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
			}
			
			@Override
			public void onRequestFail(int responseCode, String responseData) {
			}
		}));
	}

	/**
	 * Shows the notice at idx; a missing list or an index past the end ends the chain with no
	 * popup.
	 */
	private void processNoticeMessage(int idx) {
		mMsgIdx = idx;
		
		if(mNoticeMessages == null || mNoticeMessages.size() <= idx) {
			return;
		}
		
		final NoticeMessage message = mNoticeMessages.get(idx);
		PopupUtil.showNoticePopup(TutorApp.getApplication(), message, new Utils.Callback() {
			
			@Override
			public void result(Object data) {
				// a type 1 notice does not chain to the next one
				if(message.getType() != 1) {
					processNoticeMessage(mMsgIdx + 1);
				}
			}
		});
	}
	
	private void processNext() {
		mLoginProcess = new LoginProcess(this);
		
		// A 300 ms elapsed time gives a 900 ms delay; 1500 ms gives -300, which is clamped to 0 so
		// the check runs at once.
		long delay = 1200 - (System.currentTimeMillis() - mStartTime);
		if(delay < 0) {
			delay = 0;
		}
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mLoginProcess.checkRegisterStatus();
			}
		}, delay);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Preferences pref = new Preferences();
		// Request 106 continues with processLogin(false) only if the saved_org preference is true;
		// otherwise the splash closes.
		if(requestCode == 106) {
			boolean is_saved = pref.get("saved_org", false);
			if(is_saved) {
				mLoginProcess.processLogin(false);
			} else {
				finish();
			}
		} else if(requestCode == 105) {
			// text login으로..
			setResult(resultCode);
			pref.set("text_login", true);
			
			finish();
		}
	}
}
