/*
 * Reacts to connectivity-change broadcasts and ignores every other action. When Wi-Fi or mobile
 * data is up, it starts the resend alarm of ResultFailToSendManager, but only if that alarm is not
 * already active. A disconnect is only logged. Exceptions thrown during the check are caught and
 * logged at info level. The static isNetConnected reads the connectivity service through the
 * application context, so it needs no receiver instance and can be called from anywhere.
 */
package com.hello.tutor_ko.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.database.ResultFailToSendManager;
import com.hello.tutor_ko.utils.LogUtil;

public class NetworkReceiver extends BroadcastReceiver {
    private final static String TAG = NetworkReceiver.class.toString();
    @Override
    public void onReceive(Context context, Intent intent) {
        if(!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            return;
            try{
                if (isNetConnected()) {
                    // Checking isAlarmActivated first means startAlarm is only called while no
                    // alarm is active, even when the connected broadcast repeats.
                    if( !ResultFailToSendManager.getInstance().isAlarmActivated() )
                        ResultFailToSendManager.getInstance().startAlarm();
                    LogUtil.d(TAG, "Network Connected");
                }else {
                    LogUtil.d(TAG, "Network Disconnected");
                }
            }catch (Exception e){
                LogUtil.i(TAG, e.getMessage());
            }
    }

    /**
     * Returns true if either the Wi-Fi or the mobile network reports connected; no other network
     * type is consulted. A null NetworkInfo for a type counts as not connected.
     */
    public static boolean isNetConnected(){
        Context ctx = TutorApp.getApplication();
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean bConnected = false;

        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected()) {
            bConnected = true;
        }

        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null && mobile.isConnected()) {
            bConnected = true;
        }

        return bConnected;
    }
}
