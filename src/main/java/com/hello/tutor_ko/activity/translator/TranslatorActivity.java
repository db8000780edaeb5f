/*
 * Screen that sends typed text for translation and lists the user's saved translations. Setup
 * wires the input box, the send button and two language spinners. loadListData then reads the
 * stored records on a background thread, and updateControl hands that list to TranslatorAdapter on
 * the UI thread. mArrData is the one list shared with the adapter: new results from sendTranslate
 * are appended to it, and the adapter's delete button removes from it before calling
 * checkEmptyData. The spinners are kept on different languages, and their choice feeds both the
 * input hint and each translation request.
 */
package com.hello.tutor_ko.activity.translator;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.TranslatorData;
import com.hello.tutor_ko.utils.LanguageManager;
import com.hello.tutor_ko.utils.Utils;

import java.util.ArrayList;

public class TranslatorActivity extends BaseActivity {

    /**
     * UI
     */
    private ListView mListContent;
    private TranslatorAdapter mAdapter;
    private EditText mEditContent;
    private Spinner mSpinnerSourceLanguage, mSpinnerTargetLanguage;

    // data
    private DataManager mDataManager;
    /**
     * Null until the background load returns or the first translation arrives. After updateControl
     * the adapter holds this same list object, so changes made here or in the adapter are seen by
     * both.
     */
    private ArrayList<TranslatorData> mArrData;
    /**
     * Languages in spinner order; a spinner position indexes straight into this list, so its order
     * must match the display names given to the spinner adapters.
     */
    private ArrayList<LanguageManager.Language> mArrLanguage;

    private int mUserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translator);
        initControl();
    }

    @Override
    protected void initControl() {
        super.initControl();
        setActionBarTitleCenter();
        setActionBarTransparent();
        ((Toolbar)mToolbar).setNavigationIcon(R.drawable.btn_back);

        setTitle(getString(R.string.title_translator));

        mListContent = (ListView) findViewById(R.id.list_content);
        // mArrData is still null here, so the list starts empty until updateControl or a first
        // translation supplies a list.
        mAdapter = new TranslatorAdapter(this, mArrData);
        mListContent.setAdapter(mAdapter);

        mEditContent = (EditText) findViewById(R.id.edit_content);
        mEditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = mEditContent.getText().toString();
                findViewById(R.id.btn_translate).setEnabled(content.length() == 0 ? false : true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEditContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's send action translates; any other action returns false so
                // the system handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendTranslate();
                    handled = true;
                }
                return handled;
            }
        });
        // Starts disabled because the text watcher only runs on changes; typing then turns it on
        // and clearing the box turns it off again.
        findViewById(R.id.btn_translate).setEnabled(false);
        findViewById(R.id.btn_translate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTranslate();
            }
        });

        // loadListData runs last and is where mDataManager is created, which sendTranslate needs.
        initLanguage();

        loadListData();
    }

    private void initLanguage() {
        // Both lists are built in the same order, KOR then ENG, so positions 0 and 1 mean the same
        // language in the spinners and in mArrLanguage.
        mArrLanguage = new ArrayList<LanguageManager.Language>();
        mArrLanguage.add(LanguageManager.Language.KOR);
        mArrLanguage.add(LanguageManager.Language.ENG);

        ArrayList<String> items = new ArrayList<String>();
        items.add(LanguageManager.Language.KOR.getDisplayName());
        items.add(LanguageManager.Language.ENG.getDisplayName());

        mSpinnerSourceLanguage = (Spinner) findViewById(R.id.spinner_source_language);
        mSpinnerTargetLanguage = (Spinner) findViewById(R.id.spinner_target_language);

        initSpinnerSourceLanguage(items);
        initSpinnerTargetLanguage(items);
    }

    private void initSpinnerSourceLanguage(final ArrayList<String> items) {
        final Spinner spinner = mSpinnerSourceLanguage;
        spinner.setFocusable(true);
        spinner.requestFocus();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(TranslatorActivity.this, R.layout.item_spinner_language, items);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (mArrLanguage != null && mArrLanguage.size() > pos) {
                    LanguageManager.Language language = mArrLanguage.get(pos);
                }
                // Choosing a language here may move the target spinner off the same language, and
                // it refreshes the hint.
                onChangeLanguage((Spinner) findViewById(R.id.spinner_target_language), pos);
                spinner.setSelection(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initSpinnerTargetLanguage(final ArrayList<String> items) {
        final Spinner spinner = mSpinnerTargetLanguage;
        spinner.setFocusable(true);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(TranslatorActivity.this, R.layout.item_spinner_language, items);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (mArrLanguage != null && mArrLanguage.size() > pos) {
                    LanguageManager.Language language = mArrLanguage.get(pos);
                }
                onChangeLanguage((Spinner) findViewById(R.id.spinner_source_language), pos);
                spinner.setSelection(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * If the other spinner already shows the chosen position, it is moved to the next language,
     * wrapping around; with two languages, choosing 0 while the other shows 0 moves it to 1. The
     * hint is then rebuilt from both spinners' current display names, each formatted into its own
     * string resource and joined by a space.
     */
    private void onChangeLanguage(Spinner spinnerTarget, int pos) {
        if (spinnerTarget.getSelectedItemPosition() == pos) {
            spinnerTarget.setSelection((pos + 1) % mArrLanguage.size());
        }
        spinnerTarget.setSelected(false);

        String targetLang = mArrLanguage.get(mSpinnerTargetLanguage.getSelectedItemPosition()).getDisplayName();
        String sourceLang = mArrLanguage.get(mSpinnerSourceLanguage.getSelectedItemPosition()).getDisplayName();
        String sourceHint = getResources().getString(R.string.guide_translator_hint_source);
        String targetHint = getResources().getString(R.string.guide_translator_hint_target);
        sourceHint = String.format(sourceHint, sourceLang);
        targetHint = String.format(targetHint, targetLang);

        String hint = sourceHint + " " + targetHint;
        mEditContent.setHint(hint);
    }

    @Override
    protected void loadListData() {
        // Created lazily here, so sendTranslate depends on this method having run first.
        if (mDataManager == null)
            mDataManager = new DataManager();

        // With no signed-in user nothing is loaded, mArrData stays null and the list shows no
        // rows.
        if (TutorApp.getApplication().getUserInfo() != null) {
            mUserID = TutorApp.getApplication().getUserInfo().getUserID();

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    DatabaseController dbCtrl = new DatabaseController();
                    // Runs off the UI thread and only assigns the field; the adapter does not see
                    // the new list until onPostExecute calls updateControl on the UI thread.
                    mArrData = dbCtrl.getAllTranslatorData(mUserID);
                    if (mArrData == null)   return null;

                    for (TranslatorData data : mArrData) {
                        data.filterSpelledData();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                    super.onPostExecute(v);
                    updateControl();
                }
            }.execute();
        }
    }

    @Override
    protected void updateControl() {
        super.updateControl();
        // The empty image is set from mArrData before the adapter gets it; null and an empty list
        // both show the image.
        checkEmptyData();

        mAdapter.setItemList(mArrData);
    }

    /**
     * Public because TranslatorAdapter calls it after deleting a row, so the empty image follows
     * the shared list.
     */
    public void checkEmptyData() {
        if (mArrData == null || mArrData.size() == 0) {
            findViewById(R.id.img_empty).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.img_empty).setVisibility(View.GONE);
        }
    }

    private void sendTranslate() {
        String sourceContent = mEditContent.getText().toString();
        // Empty input is ignored, which also covers the keyboard send action firing while the
        // button is disabled.
        if (sourceContent == null || sourceContent.length() == 0) return;

        TranslatorData translatorData = new TranslatorData();
        translatorData.setSourceContent(sourceContent);
        translatorData.setSourceLang(getSourceLanguage());
        translatorData.setTargetLang(getTargetLanguage());

        // The callback's result is cast to TranslatorData; a null result leaves the list and the
        // input box unchanged.
        mDataManager.processTranslate(translatorData, new Utils.Callback() {
            @Override
            public void result(Object obj) {
                if (obj != null) {
                    if (mArrData == null) {
                        mArrData = new ArrayList<TranslatorData>();
                        // the adapter still holds no list, hand it the new one
                        mAdapter.setItemList(mArrData);
                    }

                    mArrData.add((TranslatorData) obj);
                    // Scrolls the list to the newly appended entry at the end.
                    mListContent.setSelection(mArrData.size() - 1);

                    mAdapter.notifyDataSetChanged();

                    // The box is cleared only after a result arrives, which also disables the send
                    // button through the text watcher.
                    mEditContent.setText("");

                    checkEmptyData();
                }
            }
        });
    }

    private String getSourceLanguage() {
        // Uses toString of the selected Language, while the hint uses getDisplayName.
        return mArrLanguage.get(mSpinnerSourceLanguage.getSelectedItemPosition()).toString();
    }

    private String getTargetLanguage() {
        return mArrLanguage.get(mSpinnerTargetLanguage.getSelectedItemPosition()).toString();
    }

}
