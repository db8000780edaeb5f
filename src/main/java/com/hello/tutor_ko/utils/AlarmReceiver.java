/*
 * Handles alarm broadcasts. When the intent's "alarm_type" extra is "retry_send", it logs the
 * elapsed-realtime clock and asks ResultFailToSendManager to resend the results that failed to
 * send. It ignores any other type.
 */
package com.hello.tutor_ko.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.hello.tutor_ko.database.ResultFailToSendManager;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.toString();

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getExtras().getString("alarm_type");

        // The null check comes first so that an alarm without the extra skips the comparison.
        if (type != null &&
                type.equals("retry_send")) {
            // 전송 실패한 결과 재전송
            LogUtil.d(TAG, "in Alarm : " + SystemClock.elapsedRealtime());
            ResultFailToSendManager.getInstance().retryResultFailToSend();
        }

    }

}
