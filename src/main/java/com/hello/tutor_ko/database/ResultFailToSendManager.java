/*
 * Retries uploads of learning results that failed earlier and were saved in the local database.
 * startAlarm schedules an inexact repeating broadcast to AlarmReceiver, and startNetworkReceiver
 * registers a connectivity receiver. retryResultFailToSend loads every pending row, and
 * sendResultToTutor then posts the rows one at a time. Each network callback advances mSendIndex
 * and starts the next request, so sends never overlap. A successful response deletes the row,
 * while errors and failures only move on and leave the row for a later round.
 */
package com.hello.tutor_ko.database;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.database.model.ResultFailToSend;
import com.hello.tutor_ko.net.NetworkReceiver;
import com.hello.tutor_ko.net.http.HttpRequesterTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.PostRetryLearnResult;
import com.hello.tutor_ko.utils.AlarmReceiver;
import com.hello.tutor_ko.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ResultFailToSendManager {
	private static final String TAG = ResultFailToSendManager.class.toString();

	private static ResultFailToSendManager instance = null;

	private ArrayList<ResultFailToSend> mArrResultFail = null;
	private DatabaseController mDbCtrl;
	private NetworkReceiver mNetworkReceiver;
	/**
	 * mSendIndex points at the entry of mArrResultFail being sent. mIsSending stays true from the
	 * start of a round until the index passes the end, which blocks a second round in the
	 * meantime.
	 */
	private int mSendIndex = 0;
	private boolean mIsSending = false;

	public static synchronized ResultFailToSendManager getInstance() {

		if (instance == null) {
			instance = new ResultFailToSendManager();
		}

		return instance;
	}

	/**
	 * 10 * 60 * 1000 = 600,000 ms, so the alarm fires roughly every ten minutes.
	 */
	private static final int RETRY_INTERVAL = 10 * 60 * 1000;

	private ResultFailToSendManager() {
		mDbCtrl = new DatabaseController();
	}

	public void startAlarm() {
		if (!isAlarmActivated()) {
			Intent alarmIntent = new Intent(TutorApp.getApplication(), AlarmReceiver.class);
			alarmIntent.putExtra("alarm_type", "retry_send");
			PendingIntent sender = PendingIntent.getBroadcast(TutorApp.getApplication(), 0, alarmIntent, 0);
			AlarmManager am = (AlarmManager) TutorApp.getApplication().getSystemService(Context.ALARM_SERVICE);
			// ELAPSED_REALTIME does not wake the device, and a start time of now makes the first
			// broadcast due immediately.
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), RETRY_INTERVAL,
					sender);

			LogUtil.d(TAG, "startAlarm : " + String.valueOf(SystemClock.elapsedRealtime()));
		}
	}

	public void stopAlarm() {
		// The alarm_type extra is left out here. Extras are ignored when PendingIntents are
		// matched, so this lookup still finds the one made in startAlarm. FLAG_NO_CREATE returns
		// null if none exists.
		Intent alarmIntent = new Intent(TutorApp.getApplication(), AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(TutorApp.getApplication(), 0, alarmIntent,
				PendingIntent.FLAG_NO_CREATE);
		AlarmManager am = (AlarmManager) TutorApp.getApplication().getSystemService(Context.ALARM_SERVICE);
		if (sender != null) {
			am.cancel(sender);
			sender.cancel();
		}

		LogUtil.d(TAG, "stopAlarm");
	}

	public boolean isAlarmActivated() {
		Intent alarmIntent = new Intent(TutorApp.getApplication(), AlarmReceiver.class);
		alarmIntent.putExtra("alarm_type", "retry_send");
		PendingIntent isSent = PendingIntent.getBroadcast(TutorApp.getApplication(), 0, alarmIntent,
				PendingIntent.FLAG_NO_CREATE);

		LogUtil.d(TAG, "isAlarmActivated : " + String.valueOf(isSent != null));

		return (isSent != null);
	}

	public void startNetworkReceiver() {
		// The same receiver instance is kept, so stopNetworkReceiver unregisters the one
		// registered here.
		if (mNetworkReceiver == null) {
			mNetworkReceiver = new NetworkReceiver();
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		TutorApp.getApplication().registerReceiver(mNetworkReceiver, intentFilter);
	}

	public void stopNetworkReceiver() {
		if (mNetworkReceiver != null) {
			TutorApp.getApplication().unregisterReceiver(mNetworkReceiver);
		}
	}

	public void retryResultFailToSend() {
		// A round is skipped when there is no connection, a round is already running, or no user
		// info is loaded.
		if (NetworkReceiver.isNetConnected() == false || mIsSending == true
				|| TutorApp.getApplication().getUserInfo() == null) {
			return;
		}

		mArrResultFail = null;

		DatabaseController dbCtrl = new DatabaseController();
		mArrResultFail = dbCtrl.getAllResultFailToSend();

		if (mArrResultFail == null || mArrResultFail.size() == 0) {
			mIsSending = false;

			return;
		}
		else {
			LogUtil.d(TAG, "retry count : " + String.valueOf(mArrResultFail.size()));
		}

		// Example: with 3 rows, indexes 0, 1 and 2 are sent in turn. When the index reaches 3, the
		// else branch clears mIsSending.
		mIsSending = true;
		mSendIndex = 0;
		sendResultToTutor();
	}

	private void sendResultToTutor() {
		if (mSendIndex < mArrResultFail.size()) {
			ResultFailToSend resultFail = mArrResultFail.get(mSendIndex);

			// Null entries, or entries without a result, are skipped at once by recursing to the
			// next index without a request.
			if (resultFail == null || resultFail.getResult() == null) {
				mSendIndex++;
				sendResultToTutor();

				return;
			}

			HttpRequesterTutor request = new HttpRequesterTutor();
			request.request(new PostRetryLearnResult(resultFail, new HttpResponseListener<ResultFailToSend>() {

				@Override
				public void onResponse(int requestCode, JSONObject requestAttribute, ResultFailToSend resultFail) {
					// The callback's resultFail is the parsed response object. If it is null, the
					// row stays in the database for the next round.
					if (resultFail != null) {
						mDbCtrl.removeResultFailToSend(resultFail);
						LogUtil.d(TAG, "Retry Success : " + resultFail.getResult().toString());
					}
					mSendIndex++;
					sendResultToTutor();
				}

				@Override
				public void onResponseError(int requestCode, JSONObject requestAttribute, String errorCode,
						String errorMsg) {
					// Server errors and transport failures still advance the index, so one bad row
					// cannot stall the rest of the round.
					mSendIndex++;
					sendResultToTutor();
				}

				@Override
				public void onRequestFail(int requestCode, String result) {
					mSendIndex++;
					sendResultToTutor();
				}
			}));
		}
		else {
			mIsSending = false;
		}
	}
}
