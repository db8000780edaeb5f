/*
 * Decides at startup whether to register an organization, log in automatically or show the manual
 * login screen. The decision uses the "saved_org" and "keep_login" preferences plus TutorApp's
 * login state. Automatic login signs in again the user serialized locally. If that is not
 * possible, it falls back to LoginActivity. On success it calls processMain on the activity cast
 * to SplashActivity, so an automatic login needs a SplashActivity as the bound activity.
 */
package com.hello.tutor_ko.activity.login;

import android.app.Activity;
import android.content.Intent;

import com.hello.tutor_ko.activity.SplashActivity;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.ClassInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;
import com.hello.tutor_ko.utils.Preferences;

import org.json.JSONObject;

public class LoginProcess {
    private Activity mActivity = null;
    public LoginProcess(Activity activity) { mActivity = activity; }

    /**
     * Returns true when an organization is saved, whether or not a login was started. Returns
     * false after opening registration instead. A login starts only if TutorApp is not already
     * logged in.
     */
    public boolean checkRegisterStatus()
    {
        boolean bResult = false;
        Preferences pref = new Preferences();
        boolean bSaveOrg = pref.get("saved_org", false);

        if(bSaveOrg) {
            if(!TutorApp.getApplication().isLogin()) {
                String strLoginKeep = pref.get("keep_login", null);
                if(strLoginKeep == null)
                    strLoginKeep = "no";
                boolean bLogin = strLoginKeep.equals("yes");

                processLogin(bLogin);
            }

            bResult = true;
        } else {
            popupProcessRegister();
        }

        return bResult;
    }

    public void popupProcessRegister()
    {
        if(mActivity != null) {
            Intent intent = new Intent(mActivity, RegisterOrgActivity.class);
            // Uses request code 106, the same code LoginActivity uses to open registration.
            mActivity.startActivityForResult(intent, 106);
        }
    }

    /**
     * With bKeepLogin false, opens LoginActivity with request code 105. With true, logs the stored
     * user in on the server. An error response, a failed request or an empty user each calls this
     * method again with false, so the user always reaches the manual screen.
     */
    public void processLogin(final boolean bKeepLogin)
    {
        if(mActivity != null) {
            if (bKeepLogin) {
                DataManager mDataManager = new DataManager();
                // Auto-login reuses the user saved locally. If there is none, the manual login screen is shown.
                UserInfo userInfo = BaseLocalModel.getUserInfoFromSerialize();
                if (userInfo != null) {
                    mDataManager.login(userInfo.getUserID(), new HttpResponseListener<UserInfo>() {
                        @Override
                        public void onResponse(int responseCode, JSONObject requestAttribute, UserInfo info) {
                            if (info != null) {
                                // the app holds the fresh student, with the stored class's lock, as after a manual login
                                ClassInfo classInfo = BaseLocalModel.getClassInfoFromSerialize();
                                // The lock flag is copied only when a class is stored; otherwise
                                // the user keeps the value the server sent.
                                if (classInfo != null) info.setIsLock(classInfo.isLock());
                                info.save();
                                TutorApp.getApplication().setClassInfo(classInfo);
                                TutorApp.getApplication().setUserInfo(info);
                                ((SplashActivity)mActivity).processMain();
                            } else {
                                processLogin(false);
                            }
                        }

                        @Override
                        public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
                            processLogin(false);
                        }

                        @Override
                        public void onRequestFail(int responseCode, String responseData) {
                            processLogin(false);
                        }
                    });
                } else {
                    processLogin(false);
                }
            } else {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                mActivity.startActivityForResult(intent, 105);
            }
        }
    }
}
