/*
 * Lets the user register an organization by auth code and name, or log out of the registered one,
 * on one screen whose layout flips between the two modes. The stored organization read in onCreate
 * decides the mode: null shows the input fields and trial button, non-null shows the
 * organization's name and turns the main button into a logout button. Registration asks the server
 * for the organization matching the code, accepts it only if its name matches the typed name
 * ignoring case, saves it and closes the screen. Logout clears the stored organization and reruns
 * initControl so the screen returns to input mode.
 */
package com.hello.tutor_ko.activity.login;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.OrgData;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.Organization;
import com.hello.tutor_ko.utils.PopupUtil;
import com.hello.tutor_ko.utils.Preferences;
import com.hello.tutor_ko.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class RegisterOrgActivity extends BaseActivity
{
    /**
     * Codes shorter than this are rejected locally before any request, so a 5-character code such
     * as "ab123" only shows the auth-code error.
     */
    private static final int MIN_ORG_CODE_LEN = 6;

    /**
     * Registered organization; null means none is registered. onStateChange reads it to pick the
     * layout, and after onCreate only a successful processRegister and processLogout change it.
     */
    private Organization        mOrgInfo;
    private DataManager        mDataManager;
    /**
     * Last popup opened by showToast, kept so the next call can dismiss it first.
     */
    private Dialog  mToastPopup;

    /*********************************************************************************************
     * life cycle
     * *******************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_org);

        // Must be loaded before initControl, because initRegisterLayout, initOrgInfoLayout and
        // onStateChange all read mOrgInfo.
        mOrgInfo = BaseLocalModel.getOrganizationFromSerialize();
        mDataManager = new DataManager();

        initControl();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void initControl()
    {
        super.initControl();
        // Runs on every initControl, including the rerun after logout.
        checkToken();

        setActionBarTitleCenter();

        setActionBarTitleColor(getResources().getColor(R.color.color_01));
        setActionBarBackgroundColor(getResources().getColor(R.color.color_12));

        // Defaults to true when the intent or its extras are missing, which hides the up button.
        boolean isFirstCreate = true;
        if(getIntent() != null && getIntent().getExtras() != null)
            isFirstCreate = getIntent().getBooleanExtra("firstCreate", true);

        //첫로그인 기관등록 페이지에서 타이틀 바의 백 버튼 비활성화 처리
        getSupportActionBar().setDisplayHomeAsUpEnabled(isFirstCreate ? false : true);

        initRegisterLayout();
        initOrgInfoLayout();

        // Runs after the listeners are attached and overrides the register button's enabled state
        // and text for the current mode.
        onStateChange();

        setTitle(getString(R.string.title_register_org));
    }


    /*********************************************************************************************
     * layout 설정
     * *******************************************************************************************/
    private void initRegisterLayout()
    {
        final EditText editCode = (EditText)findViewById(R.id.edit_code);
        final EditText editName = (EditText)findViewById(R.id.edit_name);
        // Puts the cursor after any text already in each field.
        editCode.setSelection(editCode.length());
        editName.setSelection(editName.length());

        // Suggestions are attached only when the layout declares the fields as
        // AutoCompleteTextView.
        if(editCode instanceof AutoCompleteTextView) {
            initAutoCompleteCode((AutoCompleteTextView) editCode);
        }

        if(editName instanceof AutoCompleteTextView) {
            initAutoCompleteName((AutoCompleteTextView) editName);
        }
        editCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                String code = editCode.getText().toString();
                String name = editName.getText().toString();
                // Both watchers apply the same rule: the register button is enabled only while
                // code and name are both non-empty; the code length rule is checked later in
                // onClickRegister.
                findViewById(R.id.btn_register).setEnabled(code.length() == 0 || name.length() == 0 ? false : true);
                // Clears the selected state, so selected styling on the field is dropped once the
                // user edits it.
                editCode.setSelected(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                String code = editCode.getText().toString();
                String name = editName.getText().toString();
                findViewById(R.id.btn_register).setEnabled(code.length() == 0 || name.length() == 0 ? false : true);
                editName.setSelected(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        editCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // The send action is consumed even when a field is empty; in that case nothing is
                // submitted.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String code = editCode.getText().toString();
                    String name = editName.getText().toString();
                    if(code.length() != 0 && name.length() != 0) {
                        onClickRegister();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        // Starts disabled; onStateChange sets it again for the current mode.
        findViewById(R.id.btn_register).setEnabled(false);
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickRegister();
            }
        });
        findViewById(R.id.btn_trial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both fields fires the watchers, which enable the register button; the
                // registration itself is posted to the UI thread to run 100 ms later.
                editCode.setText("tutor001");
                editName.setText("HelloTutor(체험판)");
                editCode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onClickRegister();
                    }
                }, 100);
            }
        });
    }

    /**
     * Main button handler whose meaning depends on the mode: with no organization it validates the
     * inputs and starts registration, otherwise it logs out.
     */
    private void onClickRegister()
    {
        if(mOrgInfo == null)
        {
            String code = ((EditText)findViewById(R.id.edit_code)).getText().toString();
            if(code.length() < MIN_ORG_CODE_LEN)
            {
                showToast(getString(R.string.error_check_auth_code));
                return;
            }

            String name = ((EditText)findViewById(R.id.edit_name)).getText().toString();
            if(name.length() == 0)
            {
                showToast(getString(R.string.error_check_auth_name));
                return;
            }

            // 등록
            processRegister();
        }
        else
        {
            // 기관 로그아웃
            processLogout();
        }

        // Runs right after processRegister has sent its request, while mOrgInfo is still null, so
        // the button is disabled again until a field changes or a successful response arrives; the
        // early returns above skip this and leave the button as it was.
        onStateChange();
    }

    /**
     * Offers the auth codes of the organizations returned by getOrgDataFromTypeID(-1) as
     * suggestions for the code field.
     */
    private void initAutoCompleteCode(AutoCompleteTextView txtAuto)
    {
        if(txtAuto != null)
        {
            DatabaseController con = new DatabaseController();
            ArrayList<OrgData> orgs = con.getOrgDataFromTypeID(-1);
            if(orgs != null)
            {
                // Created lazily, so an empty result attaches no adapter and the field shows no
                // suggestions.
                ArrayList<String> arrCode = null;
                for(OrgData org : orgs)
                {
                    if(arrCode == null)
                        arrCode = new ArrayList<>();
                    arrCode.add(org.getOrgAuthCode());
                }

                if(arrCode != null)
                {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_auto_complete_text, arrCode);
                    txtAuto.setAdapter(adapter);
                    txtAuto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Same as initAutoCompleteCode, but the suggestions are organization names for the name field.
     */
    private void initAutoCompleteName(AutoCompleteTextView txtAuto)
    {
        if(txtAuto != null)
        {
            DatabaseController con = new DatabaseController();
            ArrayList<OrgData> orgs = con.getOrgDataFromTypeID(-1);
            if(orgs != null)
            {
                ArrayList<String> arrName = null;
                for(OrgData org : orgs)
                {
                    if(arrName == null)
                        arrName = new ArrayList<>();
                    arrName.add(org.getOrgName());
                }

                if(arrName != null)
                {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_auto_complete_text, arrName);
                    txtAuto.setAdapter(adapter);
                    txtAuto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        }
                    });
                }
            }
        }
    }


    /**
     * Fills in the registered name when the screen opens in registered mode; onStateChange repeats
     * this on each state change.
     */
    private void initOrgInfoLayout()
    {
        if(mOrgInfo != null)
        {
            ((TextView)findViewById(R.id.txt_org_name)).setText(mOrgInfo.getOrgName());
        }
    }

    /**
     * Applies the mode from mOrgInfo to the shared views: registered shows layout_org_info, hides
     * the input layout and trial button and makes the main button an enabled logout button;
     * unregistered does the opposite with a disabled confirm button.
     */
    private void onStateChange()
    {
        boolean isRegister = mOrgInfo != null ? true : false;

        String title;
        if(isRegister)
            title = getString(R.string.title_organization_logout);
        else
            title = getString(R.string.title_confirm);
        ((Button)findViewById(R.id.btn_register)).setText(title);

        findViewById(R.id.btn_register).setEnabled(isRegister);

        findViewById(R.id.btn_trial).setVisibility(isRegister ? View.GONE : View.VISIBLE);

        findViewById(R.id.layout_input).setVisibility(isRegister ? View.GONE : View.VISIBLE);
        findViewById(R.id.layout_org_info).setVisibility(isRegister ? View.VISIBLE : View.GONE);

        if(mOrgInfo != null)
        {
            ((TextView)findViewById(R.id.txt_org_name)).setText(mOrgInfo.getOrgName());
        }
    }


    /*********************************************************************************************
     * 기관 정보
     * *******************************************************************************************/
    private void processRegister()
    {
        // The progress bar stays visible until one of the three callbacks hides it.
        showProgress(true);

        // Stays null if edit_code is not an EditText; AutoCompleteTextView is an EditText
        // subclass, so both branches read the same text.
        String strCode = null;
        if(findViewById(R.id.edit_code) instanceof AutoCompleteTextView)
            strCode = ((EditText)findViewById(R.id.edit_code)).getText().toString();
        else if(findViewById(R.id.edit_code) instanceof EditText)
            strCode = ((EditText)findViewById(R.id.edit_code)).getText().toString();

        mDataManager.getOrgAuth(strCode, new HttpResponseListener<Organization>() {
            @Override
            public void onResponse(int responseCode, JSONObject requestAttribute, Organization org) {
                showProgress(false);

                // The name is read when the response arrives, not when the request was sent, so
                // the text in the field at that moment is what gets compared.
                String strName = null;
                if(findViewById(R.id.edit_name) instanceof AutoCompleteTextView)
                    strName = ((EditText)findViewById(R.id.edit_name)).getText().toString();
                else if(findViewById(R.id.edit_name) instanceof EditText)
                    strName = ((EditText)findViewById(R.id.edit_name)).getText().toString();

                // Accepts the organization only if the server returned one and its name equals the
                // typed name ignoring case; for example a typed "abc academy" matches a returned
                // "ABC Academy".
                if(org != null && strName.equalsIgnoreCase(org.getOrgName()))
                {
                    // Persists the organization, then switches the screen to registered mode
                    // before closing it.
                    org.save();

                    mOrgInfo = org;
                    onStateChange();

                    String msg = String.format("기관 : %s 등록 성공", org.getOrgName());
                    Toast.makeText(RegisterOrgActivity.this, msg, Toast.LENGTH_LONG).show();

                    finish();
                }
                else
                {
                    // A null organization and a name mismatch show the same error, and the screen
                    // stays in input mode.
                    showToast(getString(R.string.error_no_org_info));
                }
            }

            @Override
            public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
                showProgress(false);

                // Any error code, 400 and 401 included, shows the auth-code error.
                showToast(getString(R.string.error_check_auth_code));
            }

            @Override
            public void onRequestFail(int responseCode, String responseData) {
                showProgress(false);

                // A failed request shows the same auth-code error as an error response.
                showToast(getString(R.string.error_check_auth_code));
            }
        });
    }

    /**
     * Clears the stored organization and the field, then reruns initControl, which re-checks the
     * token, resets the action bar and sets up the input layout again.
     */
    private void processLogout()
    {
        BaseLocalModel.clearOrganization();
        mOrgInfo = null;

        Preferences pref = new Preferences();
        // On phones the keep_login_admin preference is also set to "no".
        if(Utils.isPhone())
            pref.set("keep_login_admin", "no");

        initControl();
    }

    private void showProgress(boolean isShow)
    {
        findViewById(R.id.progressbar_loading).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Dismisses a still-visible previous popup first, so at most one popup from this method is
     * showing.
     */
    private void showToast(String msg)
    {
        if (mToastPopup != null && mToastPopup.isShowing())
            mToastPopup.dismiss();

        mToastPopup = PopupUtil.showToastPopup(RegisterOrgActivity.this, msg, null);
    }

    /**
     * Asks DataManager to check the tutor token; none of the callbacks changes this screen.
     */
    private void checkToken()
    {
        mDataManager.checkTokenTutor(new HttpResponseListener() {
            @Override
            public void onResponse(int responseCode, JSONObject requestAttribute, Object responseData) {

            }

            @Override
            public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {

            }

            @Override
            public void onRequestFail(int responseCode, String responseData) {

            }
        });
    }

}
