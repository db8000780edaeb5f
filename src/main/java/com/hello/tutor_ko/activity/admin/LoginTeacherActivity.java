/*
 * Runs the teacher login screen, from entering an ID and password to opening the class report
 * list. initControl loads the stored organization and wires the ID and password fields so the
 * login button is enabled only when both hold text. It also offers earlier successful teacher IDs
 * as autocomplete suggestions and shows a keep-login toggle on phones. A login goes through
 * onClickLogin, which checks the ID length, then processLogin, which calls
 * DataManager.loginTeacher. A result is accepted only when its organization ID matches the stored
 * one; the admin info, the keep-login choice and the ID list are then saved, and
 * ReportClassListActivity replaces this screen.
 */
package com.hello.tutor_ko.activity.admin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.AdminInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.Organization;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.PopupUtil;
import com.hello.tutor_ko.utils.Preferences;
import com.hello.tutor_ko.utils.Utils;

import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONObject;

public class LoginTeacherActivity extends BaseActivity {

    private static final int MIN_ID_LENGTH = 4;

    /**
     * Organization read from local serialized storage in initControl; processLogin compares its
     * org ID with the one in each login response.
     */
    private Organization mOrgInfo;
    private DataManager mDataManager;
    /**
     * Teacher IDs that have logged in successfully, persisted under "teacher_list". The TreeSet
     * keeps them sorted and unique, so logging in twice with "abcd" stores it once. Stays null
     * when nothing was stored, until the first successful login creates it.
     */
    private TreeSet<String> ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_admin);
        // Created before initControl so that every later login request has a manager to go
        // through.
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

    @Override
    protected void initControl() {
        super.initControl();

        // 저장된 조직(클래스) 정보 로드
        mOrgInfo = BaseLocalModel.getOrganizationFromSerialize();

        setActionBarTitleCenter(); // 타이틀 가운데 표시
        setActionBarTitleColor(getResources().getColor(R.color.color_01)); // 타이틀 색상 (기본 색상)
        setActionBarBackgroundColor(getResources().getColor(R.color.color_12)); // 액션바 바닥 색상

        final EditText editID = (EditText) findViewById(R.id.edit_id);
        final EditText editPassword = (EditText) findViewById(R.id.edit_password);

        setTitle(R.string.title_login_teacher);

        // Places the cursor after any text already in the ID field.
        editID.setSelection(editID.length());
        // Autocomplete is set up only when the layout's ID field is actually an
        // AutoCompleteTextView.
        if (editID instanceof AutoCompleteTextView)
            initAutoCompleteCode((AutoCompleteTextView)editID);

        editID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String id = editID.getText().toString();
                String password = editPassword.getText().toString();
                // The button is enabled only when neither field is empty: ID "abcd" with an empty
                // password leaves it disabled. The password watcher repeats this check, so typing
                // in either field updates the button.
                findViewById(R.id.btn_login).setEnabled(!(id.length() == 0 || password.length() == 0));
                // Clears any selected state on the field once the user edits it.
                editID.setSelected(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String id = editID.getText().toString();
                String password = editPassword.getText().toString();
                findViewById(R.id.btn_login).setEnabled(!(id.length() == 0 || password.length() == 0));
                editPassword.setSelected(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the IME send action starts a login. Other actions return false so the
                // default editor handling still runs.
                if (i == EditorInfo.IME_ACTION_SEND) {
                    onClickLogin();
                    handled = true;
                }
                return handled;
            }
        });

        // Starts disabled because both fields begin empty and no watcher has fired yet.
        findViewById(R.id.btn_login).setEnabled(false);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickLogin();
            }
        });

        // The keep-login row is hidden unless running on a phone. A missing "keep_login_admin"
        // preference is read as "no", so the toggle starts unselected.
        findViewById(R.id.layout_keep_login).setVisibility(View.GONE);
        if(Utils.isPhone()){
            findViewById(R.id.layout_keep_login).setVisibility(View.VISIBLE);

            String keep = new Preferences().get("keep_login_admin",null);
            if(keep == null)
                keep = "no";

            findViewById(R.id.btn_keep_login).setSelected(keep.equals("yes"));
            findViewById(R.id.btn_keep_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only flips the toggle's selected state. The choice is written to preferences
                    // after a successful login.
                    view.setSelected(!view.isSelected());
                }
            });
        }
    }

    /**
     * Builds suggestions from the saved "teacher_list" set, copied into an ArrayList for the
     * adapter. With no stored list, no adapter is attached and ids stays null.
     */
    private void initAutoCompleteCode(AutoCompleteTextView txtAuto) {
        if( txtAuto != null ) {
            ids = BaseLocalModel.loadList("teacher_list");

            if( ids != null) {
                ArrayAdapter adapter = new ArrayAdapter(this
                        , R.layout.item_auto_complete_text
                        , new ArrayList<String>(ids));
                txtAuto.setAdapter(adapter);

                txtAuto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    }
                });
            }
        }
    }

    private void onClickLogin(){
        final EditText editID = (EditText) findViewById(R.id.edit_id);
        final EditText editPassword = (EditText) findViewById(R.id.edit_password);
        String id = editID.getText().toString();
        String password = editPassword.getText().toString();

        // IDs shorter than 4 characters are rejected before any request: "abc" shows the length
        // guide, and dismissing it clears the password and refocuses the ID field.
        if(id.length() < 4) {
            PopupUtil.showToastPopup(LoginTeacherActivity.this, getString(R.string.guide_input_id_length), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editPassword.setText("");
                    editID.requestFocus();
                }
            });
            return;
        }

        processLogin(id, password);
    }

    /**
     * Shows the progress bar and sends the login request. Each listener callback handles its own
     * outcome. A null AdminInfo in onResponse only hides the progress bar.
     */
    private void processLogin(final String id, final String password) {
        final EditText editID = (EditText) findViewById(R.id.edit_id);
        final EditText editPassword = (EditText) findViewById(R.id.edit_password);

        showProgress(true);
        mDataManager.loginTeacher(id, password, new HttpResponseListener<AdminInfo>() {
            @Override
            public void onResponse(int tag, JSONObject requestAttribute, AdminInfo help) {
                LoginTeacherActivity.this.showProgress(false);
                if(help != null) {
                    // A login for another organization counts as a failure. For example, stored
                    // org 12 with response org 15 shows the failure popup and nothing is saved.
                    if (mOrgInfo.getOrgID() != help.getOrgID()) {
                        LogUtil.d(TAG, "no equals org id");
                        PopupUtil.showToastPopup(LoginTeacherActivity.this, getString(R.string.guide_failed_login), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                editPassword.setText("");
                                editID.requestFocus();
                            }
                        });
                        return;
                    }

                    // Admin info is saved before navigating, so the next screen can read it.
                    help.save();

                    Preferences pref = new Preferences();
                    // The keep-login choice is stored only on phones, where the toggle is visible,
                    // as "yes" or "no".
                    if(Utils.isPhone()) pref.set("keep_login_admin", findViewById(R.id.btn_keep_login).isSelected() ? "yes" : "no");

                    if(ids == null) {
                        ids = new TreeSet<String>();
                    }

                    // Adds the ID and rewrites the whole set, so the next visit suggests it.
                    ids.add(id);
                    BaseLocalModel.saveList("teacher_list", ids);

                    startActivity(new Intent(LoginTeacherActivity.this, ReportClassListActivity.class));
                    // Finishes this screen so Back from the class list does not return to login.
                    finish();
                }
            }

            @Override
            public void onResponseError(int tag, JSONObject requestAttribute, String errCode, String errMsg) {
                LoginTeacherActivity.this.showProgress(false);
                LogUtil.d(TAG, "login error");
                PopupUtil.showToastPopup(LoginTeacherActivity.this, getString(R.string.guide_failed_login), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editPassword.setText("");
                        editID.requestFocus();
                    }
                });
            }

            @Override
            public void onRequestFail(int tag, String errMsg) {
                // A fail with tag 401 is not handled here: the progress bar stays visible and no
                // popup appears. Any other tag hides the progress bar and shows the failure popup.
                if (tag != 401) {
                    LoginTeacherActivity.this.showProgress(false);
                    LogUtil.d(TAG, "login fail");
                    PopupUtil.showToastPopup(LoginTeacherActivity.this, getString(R.string.guide_failed_login), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            editPassword.setText("");
                            editID.requestFocus();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches an organization by ID and replaces mOrgInfo only when the result is non-null. Errors
     * and request failures leave it unchanged.
     */
    private void getOrgInfo(final int orgID) {
        mDataManager.getOrgInfo(orgID, new HttpResponseListener<Organization>() {
            @Override
            public void onResponse(int tag, JSONObject requestAttribute, Organization org) {
                LoginTeacherActivity.this.showProgress(false);
                if(org != null) {
                    mOrgInfo = org;
                }
            }

            @Override
            public void onResponseError(int tag, JSONObject requestAttribute, String errCode, String errMsg) {

            }

            @Override
            public void onRequestFail(int tag, String errMsg) {
            }
        });
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden progress bar takes no layout space.
     */
    private void showProgress(boolean isShow) {
        findViewById(R.id.progressbar_loading).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
