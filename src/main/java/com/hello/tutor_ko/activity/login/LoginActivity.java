/*
 * Student login screen. The organization comes from a locally serialized copy, and its classes are
 * loaded from the server into the class spinner. Choosing a class loads that class's users into
 * the user spinner, and the login button logs in the chosen user. A successful login saves the
 * class and user, stores them in TutorApp, fetches my-page info and finishes with RESULT_OK; a
 * failed login finishes with RESULT_CANCELED. The admin and organization-registration buttons open
 * other screens. When any of them returns, the screen rebuilds if an organization is saved and
 * closes otherwise.
 */
package com.hello.tutor_ko.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.admin.LoginTeacherActivity;
import com.hello.tutor_ko.activity.admin.ReportClassListActivity;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.ClassInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.MyPageInfoExt;
import com.hello.tutor_ko.net.protocol.tutor.model.Organization;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;
import com.hello.tutor_ko.utils.Preferences;
import com.hello.tutor_ko.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    private DataManager mDataManager;

    private Organization mOrgInfo;
    /**
     * Each list holds its entries in the same order as its spinner, so a spinner position indexes
     * straight into it. Each list is cleared whenever its spinner falls back to the placeholder
     * entry.
     */
    private ArrayList<ClassInfo> mArrClass;
    private ArrayList<UserInfo> mArrUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        mDataManager = new DataManager();
        initControl();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initControl()
    {
        mOrgInfo = BaseLocalModel.getOrganizationFromSerialize();

        findViewById(R.id.btn_admin_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processLoginAdmin();
            }
        });
        findViewById(R.id.btn_org_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterOrgActivity.class);
                intent.putExtra("firstCreate", false);
                // Request code 106. onActivityResult does not check the code, so the result is
                // handled the same way as the admin screen's.
                startActivityForResult(intent, 106);
            }
        });

        // Starts disabled. Any user-spinner selection enables it, even the placeholder, so the
        // click handler still checks that users are loaded and that the position is in range.
        findViewById(R.id.btn_login).setEnabled(false);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mArrUser != null && mArrUser.size() != 0) {
                    Spinner spinner = (Spinner) findViewById(R.id.spinner_user);
                    int nSpinnerPos = spinner.getSelectedItemPosition();
                    if (mArrUser.size() > nSpinnerPos && nSpinnerPos >= 0) {
                        UserInfo userInfo = mArrUser.get(nSpinnerPos);
                        if (userInfo != null) {
                            processLogin(userInfo.getUserID());
                        }
                    }
                }
            }
        });

        if (mOrgInfo != null) {
            ((TextView) findViewById(R.id.txt_org_name)).setText(mOrgInfo.getOrgName());
        }
        // Tapping the organization name reloads the class list, which gives a retry after a failed
        // or empty load.
        findViewById(R.id.txt_org_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadClassList();
            }
        });

        //for phone
        findViewById(R.id.layout_keep_login).setVisibility(View.GONE);

        if(Utils.isPhone()) {
            findViewById(R.id.layout_keep_login).setVisibility(View.VISIBLE);
            Preferences preferences = new Preferences();
            String strKeepLogin = preferences.get("keep_login", null);
            if (strKeepLogin == null)
                strKeepLogin = "no";

            findViewById(R.id.btn_keep_login).setSelected(strKeepLogin.equals("yes"));

            findViewById(R.id.btn_keep_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only flips the toggle's state. The value is written to preferences only
                    // after a successful login.
                    view.setSelected(!view.isSelected());
                }
            });
        }

        // Both spinners start on their placeholder entry with empty lists until loadClassList
        // answers.
        initSpinnerClass(false);
        initSpinnerUser(false);
        showProgress(false);

        loadClassList();
    }

    /**
     * With bAddValue true, shows the loaded class names, or keeps the placeholder if there are
     * none. With false, shows only the placeholder and clears mArrClass, so a later position
     * cannot map to a class from an earlier load.
     */
    private void initSpinnerClass(boolean bAddValue)
    {
        String[] arrData = new String[]{getString(R.string.title_class_select)};

        final Spinner spinner = (Spinner)findViewById(R.id.spinner_class);

        if(bAddValue) {
            String[] arrClassName = getClassNameArray();
            if(arrClassName != null)
                arrData = arrClassName;
        } else {
            if(mArrClass != null)
                mArrClass.clear();
        }

        spinner.setPrompt(getString(R.string.title_class_select));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, arrData);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // While only the placeholder is shown, mArrClass is empty, so selecting it loads
                // nothing. Once classes are loaded, position n loads the users of the n-th class.
                if (mArrClass != null && mArrClass.size() > position) {
                    ClassInfo classInfo = mArrClass.get(position);

                    loadUsers(classInfo.getClassID());
                }

                // The selected flags mark the class spinner active and the user spinner inactive;
                // the user spinner's listener does the reverse.
                spinner.setSelected(true);
                findViewById(R.id.spinner_user).setSelected(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                spinner.setSelected(true);
                findViewById(R.id.spinner_user).setSelected(false);
            }
        });
    }
    /**
     * Mirrors initSpinnerClass for users. Clearing mArrUser on reset stops the login click from
     * picking a user of a previously chosen class.
     */
    private void initSpinnerUser(boolean bAddValue)
    {
        CharSequence[] arrData = new CharSequence[]{getString(R.string.title_name_select)};

        final Spinner spinner = (Spinner)findViewById(R.id.spinner_user);

        if(bAddValue) {
            CharSequence[] arrUserName = getUserNameArray();
            if(arrUserName != null)
                arrData = arrUserName;
        } else {
            if(mArrUser != null)
                mArrUser.clear();
        }

        spinner.setPrompt(getString(R.string.title_name_select));

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.item_spinner, arrData);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                spinner.setSelected(true);
                findViewById(R.id.spinner_class).setSelected(false);
                findViewById(R.id.btn_login).setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                spinner.setSelected(true);
                findViewById(R.id.spinner_class).setSelected(false);
            }
        });
    }
    private void showProgress(boolean isShow)
    {
        findViewById(R.id.progressbar_loading).setVisibility(isShow?View.VISIBLE:View.GONE);
    }


    /**
     * Does nothing without organization info. Otherwise it resets the class spinner and shows
     * progress. An empty result, an error response or a failed request all leave the placeholder
     * and hide progress.
     */
    private void loadClassList()
    {
        if (mOrgInfo != null)
        {
            showProgress(true);
            initSpinnerClass(false);

            mDataManager.loadClasses(mOrgInfo.getOrgID(), new HttpResponseListener<ArrayList<ClassInfo>>() {
                @Override
                public void onResponse(int responseCode, JSONObject requestAttribute, ArrayList<ClassInfo> info) {
                    if (info != null && info.size() > 0) {
                        mArrClass = info;
                        initSpinnerClass(true);
                    }

                    showProgress(false);
                }

                @Override
                public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
                    showProgress(false);
                }

                @Override
                public void onRequestFail(int responseCode, String responseData) {
                    showProgress(false);
                }
            });
        }
    }

    /**
     * Called for each class selection. It clears the user list first, so users of the previous
     * class disappear while the new ones load.
     */
    private void loadUsers(int nClassID)
    {
        showProgress(true);
        initSpinnerUser(false);

        mDataManager.loadUsersInClass(nClassID, new HttpResponseListener<ArrayList<UserInfo>>() {
            @Override
            public void onResponse(int responseCode, JSONObject requestAttribute, ArrayList<UserInfo> info) {
                if (info != null && info.size() > 0) {
                    mArrUser = info;
                    initSpinnerUser(true);
                }

                showProgress(false);
            }

            @Override
            public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
                showProgress(false);
            }

            @Override
            public void onRequestFail(int responseCode, String responseData) {
                showProgress(false);
            }
        });
    }

    /**
     * The login callback reads the class spinner when the response arrives. If no class is
     * selected then, nothing is saved and the screen stays open with progress hidden; error and
     * failure close it instead.
     */
    private void processLogin(int nUserID)
    {
        showProgress(true);

        mDataManager.login(nUserID, new HttpResponseListener<UserInfo>() {
            @Override
            public void onResponse(int responseCode, JSONObject requestAttribute, UserInfo info) {
                showProgress(false);

                if (info != null) {
                    ClassInfo classInfo = getSelectedClassInfo();
                    if (classInfo != null) {
                        classInfo.save();

                        // The class's lock flag is copied onto the user before saving, so the
                        // stored user carries it.
                        info.setIsLock(classInfo.isLock());
                        info.save();

                            TutorApp.getApplication().setLogin();
                            TutorApp.getApplication().setClassInfo(classInfo);
                            TutorApp.getApplication().setUserInfo(info);

                            // getMyPageInfo is what finishes the activity with RESULT_OK once its
                            // own request ends.
                            getMyPageInfo(info.getOrgID(), info.getClassID(), info.getUserID());

                        Preferences preferences = new Preferences();
                        // The keep-login choice is saved only on phones, where the toggle is
                        // visible. It is stored as "yes" or "no", the values checkRegisterStatus
                        // in LoginProcess reads.
                        if(Utils.isPhone()) {
                            preferences.set("keep_login", findViewById(R.id.btn_keep_login).isSelected() ? "yes" : "no");
                        }
                    }
                }
            }

            @Override
            public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
                showProgress(false);
                // A failed login closes the screen with RESULT_CANCELED: nobody is logged in.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

            @Override
            public void onRequestFail(int responseCode, String responseData) {
                showProgress(false);
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Finishes with RESULT_OK in all three outcomes, because the login itself has already
     * succeeded. The my-page info is saved only when the response carries it.
     */
    private void getMyPageInfo(int nOrgID, int nClassID, int nUserID)
    {
        mDataManager.getMyPageInfoExt(nOrgID, nClassID, nUserID, new HttpResponseListener<MyPageInfoExt>() {
            @Override
            public void onResponse(int responseCode, JSONObject requestAttribute, MyPageInfoExt myPageInfo) {
                showProgress(false);

                if(myPageInfo != null)
                    myPageInfo.save();

                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
                showProgress(false);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onRequestFail(int responseCode, String responseData) {
                showProgress(false);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * If the "keep_login_admin" preference is "yes", opens the class report list directly without
     * waiting for a result. Otherwise it opens the teacher login with request code 115, whose
     * result comes back through onActivityResult.
     */
    public void processLoginAdmin()
    {
        Preferences preferences = new Preferences();
        String strKeepLogin = preferences.get("keep_login_admin", null);
        if(strKeepLogin == null)
            strKeepLogin = "no";

        boolean isKeep = strKeepLogin.equals("yes");
        if(isKeep)
        {
            Intent intent = new Intent(this, ReportClassListActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LoginTeacherActivity.class);
            startActivityForResult(intent, 115);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles every returning screen, whatever the request or result code. If an organization
        // is saved, initControl rebuilds the screen: it reads the organization again, resets the
        // listeners and reloads the classes. Otherwise the activity closes.
        if(new Preferences().get("saved_org", false))
        {
            initControl();
        } else {
            finish();
        }
    }

    /**
     * Returns null when no classes are loaded or the spinner position falls outside the list.
     */
    private ClassInfo getSelectedClassInfo()
    {
        if (mArrClass == null || mArrClass.size() == 0)
            return null;

        Spinner spinner = (Spinner) findViewById(R.id.spinner_class);
        int nSpinnerPos = spinner.getSelectedItemPosition();
        if (nSpinnerPos < 0 || nSpinnerPos >= mArrClass.size())
            return null;

        return mArrClass.get(nSpinnerPos);
    }

    /**
     * Returns null for a missing or empty list, so initSpinnerClass keeps the placeholder.
     */
    private String[] getClassNameArray()
    {
        String[] arrName = null;
        if (mArrClass != null && mArrClass.size() > 0) {
            arrName = new String[mArrClass.size()];

            for (int i = 0; i < mArrClass.size(); i++) {
                ClassInfo info = mArrClass.get(i);
                arrName[i] = info.getClassName();
            }
        }

        return arrName;
    }

    /**
     * Each entry is the user name, two spaces and the display name when one exists. Only the
     * user-name part is colored: for "abc" with display name "x" the text is "abc  x", and the
     * span covers characters 0 to 3.
     */
    private CharSequence[] getUserNameArray()
    {

        SpannableString[] arrName = null;
        if (mArrUser != null && mArrUser.size() > 0) {
            arrName = new SpannableString[mArrUser.size()];

            for (int i = 0; i < mArrUser.size(); i++) {
                UserInfo info = mArrUser.get(i);
                String userName = info.getUserName();

                if (info.getDisplayName() != null) {

                    userName += "  " + info.getDisplayName();
                }

                SpannableString spanUserName = new SpannableString(userName);
                spanUserName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_04)), 0, info.getUserName().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                arrName[i] = spanUserName;
            }
        }

        return arrName;
    }
}
