/*
 * Drives the app's home screen: it starts the splash/login flow on creation and, once that reports
 * success, fills in the profile header, monthly learning stats and the list of books for the
 * user's class. Clicks on the header open the my-page, character-select and display-name popups,
 * the admin entry point, and a book's chapter list. Each child screen is started with a request
 * code (104 splash, 107 my page, 99 chapter list, 115 teacher login), and onActivityResult uses
 * that code to decide what to reload. The user, class and organization data come from
 * BaseLocalModel's serialized store, not from fields here. Destroying this activity logs out and
 * ends the whole process.
 */
package com.hello.tutor_ko.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.admin.LoginTeacherActivity;
import com.hello.tutor_ko.activity.admin.ReportClassListActivity;
import com.hello.tutor_ko.activity.book.BookListAdapter;
import com.hello.tutor_ko.activity.chapter.ChapterListActivity;
import com.hello.tutor_ko.activity.mypage.MyPageExtActivity;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.audio.etri.EtriRecognizerWrapper;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.database.ResultFailToSendManager;
import com.hello.tutor_ko.database.model.Book;
import com.hello.tutor_ko.net.http.HttpRequesterTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.GetNoticeMessage;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.MyPageInfoExt;
import com.hello.tutor_ko.net.protocol.tutor.model.NoticeMessage;
import com.hello.tutor_ko.net.protocol.tutor.model.Organization;
import com.hello.tutor_ko.net.protocol.tutor.model.UpdateInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;
import com.hello.tutor_ko.utils.AES256Cipher;
import com.hello.tutor_ko.utils.LanguageManager;
import com.hello.tutor_ko.utils.Preferences;
import com.hello.tutor_ko.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Avatar characters the user can pick, each tied to a drawable. UNKNOWN is the sixth constant,
     * so getSize() returns 6 and the pickable range is indexes 0 to getSize()-2 (0..4). That is
     * why callers subtract 1 or 2 from getSize().
     */
    public enum Tutee {

        Tutee01(R.drawable.img_tutee_001,"Tutee01"),
        Tutee02(R.drawable.img_tutee_002,"Tutee02"),
        Tutee03(R.drawable.img_tutee_003,"Tutee03"),
        Tutee04(R.drawable.img_tutee_004,"Tutee04"),
        Tutee05(R.drawable.img_tutee_005,"Tutee05"),
        UNKNOWN(-1,"unknown");

        private final int resID;
        private final String value;

        Tutee(int resID, String value) {
            this.resID = resID;
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Matches the display string case-insensitively, so "tutee03" gives Tutee03. A string that
         * matches no constant returns UNKNOWN instead of throwing, unlike valueOf.
         */
        public static Tutee getEnum(String value) {
            for (Tutee v : values())
                if(v.toString().equalsIgnoreCase(value)) return v;
            return UNKNOWN;
        }

        /**
         * Looks up by declaration order, so 0 gives Tutee01 and 4 gives Tutee05. Index 5 returns
         * the UNKNOWN constant itself, and any index outside 0..5 falls through the loop and also
         * returns UNKNOWN.
         */
        public static Tutee getEnum(int idx) {
            Tutee[] types = Tutee.values().clone();
            for (int i = 0; i < types.length; i++) {
                if (i == idx) return types[i];
            }
            return UNKNOWN;
        }

        /**
         * Counts UNKNOWN as well, so the result is 6, one more than the number of selectable
         * characters.
         */
        public static int getSize() {
            return Tutee.values() == null ? 0 : Tutee.values().clone().length;
        }

        /**
         * This overloads Object.equals rather than overriding it, so collections and == do not use
         * it. It and contains() both compare the value strings case-insensitively, and both need a
         * non-null argument.
         */
        public boolean equals(Tutee value) {
            return this.value.equalsIgnoreCase(value.toString());
        }

        public boolean contains(Tutee value) {
            return this.value.equalsIgnoreCase(value.toString());
        }

        public int getResID() { return resID; }

    }

    /**
     * Index of the character currently shown in the select popup. It is seeded from the user's
     * saved avatar index, then moved by the left and right buttons and sent to the server on OK.
     */
    private int mCharacterIdx = 0;

    /**
     * Each popup field is non-null only while its dialog is open, which stops a second click from
     * stacking another copy. The close button and every server-result branch reset it to null.
     */
    private Dialog mPopupCharacter;
    private Dialog mPopupDisplayName;

    /**
     * The list last handed to the book adapter. Item clicks index into it, so it must be the same
     * list the adapter shows.
     */
    private ArrayList<Book> mBooks = null;

    private ListView mListBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        testCode();
        setContentView(R.layout.activity_main);
        initControl();


        // Login happens in SplashActivity. Its result under code 104 decides whether this screen
        // loads data or finishes.
        Intent splashIntent = new Intent(this,SplashActivity.class);
        startActivityForResult(splashIntent,104);

        initBookListCtrl();
    }

    /**
     * Sets up the toolbar and wires every header button. It runs before the splash screen returns,
     * so the handlers read user info when they are clicked, not here.
     */
    @Override
    protected void initControl() {
        super.initControl();

        Preferences pref = new Preferences();

        // 이클래스 메인 화면은 English, Korean은 고정으로 사용함.
        pref.set("sourceLanguage",LanguageManager.Language.ENG.toString());
        pref.set("translateLanguage",LanguageManager.Language.KOR.toString());


        // Alpha 0 makes the toolbar fully transparent while keeping the primary color's RGB.
        mToolbar.setBackgroundColor(Utils.getColorWithAlpha(0f,getResources().getColor(R.color.primary)));
        Utils.setBackground(getActionBarTitleView(), ContextCompat.getDrawable(this, R.drawable.background_transparent));
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFinishPopup();
            }
        });

        // My-page opens only when a serialized user exists, and it passes the class id and name.
        // Its return under code 107 refreshes the profile header. The point area below does the
        // same thing.
        findViewById(R.id.btn_my_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = BaseLocalModel.getUserInfoFromSerialize();
                if (userInfo != null) {
                    Intent intent = new Intent(MainActivity.this,MyPageExtActivity.class);
                    intent.putExtra("classID",userInfo.getClassID());
                    intent.putExtra("className",userInfo.getClassName());
                    startActivityForResult(intent,107);
                }
            }
        });

        findViewById(R.id.layout_point_touch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = BaseLocalModel.getUserInfoFromSerialize();
                if (userInfo != null) {
                    Intent intent = new Intent(MainActivity.this,MyPageExtActivity.class);
                    intent.putExtra("classID",userInfo.getClassID());
                    intent.putExtra("className",userInfo.getClassName());
                    startActivityForResult(intent,107);
                }
            }
        });

        findViewById(R.id.img_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCharacterSelectPopup();
            }
        });

        findViewById(R.id.btn_edit_profile_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCharacterSelectPopup();
            }
        });

        findViewById(R.id.txt_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeDisplayNamePopup(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup reports success by calling this listener with its OK button,
                        // so the id check separates that from other clicks. The name is re-read
                        // from TutorApp's user info, and an empty or null display name falls back
                        // to the login user name.
                        if (v.getId() == R.id.btn_ok) {
                            UserInfo userInfo = TutorApp.getApplication().getUserInfo();

                            ((TextView) findViewById(R.id.txt_name)).setText(userInfo.getDisplayName());

                            if (userInfo.getDisplayName() == null || userInfo.getDisplayName().length() == 0) {
                                ((TextView) findViewById(R.id.txt_name)).setText(userInfo.getUserName());
                            }
                        }
                    }
                });
            }
        });
        findViewById(R.id.btn_edit_profile_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeDisplayNamePopup(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.btn_ok) {
                            UserInfo userInfo = TutorApp.getApplication().getUserInfo();

                            ((TextView) findViewById(R.id.txt_name)).setText(userInfo.getDisplayName());

                            if (userInfo.getDisplayName() == null || userInfo.getDisplayName().length() == 0) {
                                ((TextView) findViewById(R.id.txt_name)).setText(userInfo.getUserName());
                            }
                        }
                    }
                });
            }
        });

        // Opens the teacher report screens directly or through a teacher login, depending on the
        // remembered admin login.
        findViewById(R.id.btn_admin_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processLoginAdmin();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Undoes the setup from initReceiver and the login, then kills the process. As a result,
     * leaving this screen by any path ends the app instead of returning to another task.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TutorApp.getApplication().setLogout();
        ResultFailToSendManager.getInstance().stopAlarm();
        ResultFailToSendManager.getInstance().stopNetworkReceiver();

        // Nothing after these two calls runs, so any cleanup has to come before them.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back opens the exit confirmation instead of closing the screen right away.
     */
    @Override
    public void onBackPressed() {
        showFinishPopup();
    }

    /**
     * The adapter starts with no data. notifyDataSetChangedForBooks later gives it the loaded
     * list, and clicks use the same list through mBooks.
     */
    private void initBookListCtrl() {
        mListBook = (ListView)findViewById(R.id.list_book);

        BookListAdapter mAdapter = new BookListAdapter(null,new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mBooks, which is only set once a non-empty list has been given
                // to the adapter, so row positions line up with it.
                Book info = mBooks.get(position);
                Intent intent = new Intent(MainActivity.this,ChapterListActivity.class);
                intent.putExtra("bookUID",info.getBookID());
                intent.putExtra("bookType",info.getBookType().toString());
                intent.putExtra("levelGrade",info.getLevelGrade());

                // The selected book's title is saved under "lastBookName" before the chapter list
                // opens, so other screens can read it. Returning under code 99 reloads the profile
                // and the book list.
                Preferences pref = new Preferences();
                pref.set("lastBookName",info.getTitle());
                startActivityForResult(intent,99);
            }
        });
        mListBook.setAdapter(mAdapter);
    }

    /**
     * Loads the books for the stored user's class on a background thread. It does nothing when no
     * user has been serialized, for example before login completes.
     */
    @Override
    protected void loadListData() {
        UserInfo mUser = BaseLocalModel.getUserInfoFromSerialize();
        if (mUser == null) return;

        final int classID = mUser.getClassID();
        final int userID = mUser.getUserID();

        new AsyncTask<Void,Void,ArrayList<Book>>(){

            @Override
            protected ArrayList<Book> doInBackground(Void... params) {
                final DataManager dataMgr = new DataManager();

                // The first call passes true and a listener. When the listener receives no data,
                // it repeats the call with false and no listener, and shows whatever that returns.
                ArrayList<Book> data = dataMgr.loadBooksForClass(true, classID, userID, new HttpResponseListener<ArrayList<Book>>() {
                    @Override
                    public void onResponse(final int responseCode, JSONObject requestAttribute, ArrayList<Book> responseData) {

                        if (responseData == null) {
                            responseData = dataMgr.loadBooksForClass(false, classID, userID, null);

                        }

                        final ArrayList<Book> result = responseData;

                        MainActivity.this.notifyDataSetChangedForBooks(result);
                    }

                    @Override
                    public void onResponseError(int responseCode, JSONObject requestAttribute, String errorCode, String errorMessage) {

                    }

                    @Override
                    public void onRequestFail(int responseCode, String errorMessage) {

                    }
                });
                return data;
            }

            @Override
            protected void onPostExecute(ArrayList<Book> bookList) {
                super.onPostExecute(bookList);


            }
        }.execute();



    }
    /**
     * A null or empty list is ignored, so the list keeps showing its previous books rather than
     * going blank when a load returns nothing.
     */
    private void notifyDataSetChangedForBooks(ArrayList<Book> books){
        if ((books == null) || (books.size() == 0))
            return;

        mBooks = books;
        ((BookListAdapter)mListBook.getAdapter()).setData(mBooks);
    }
    /**
     * Fills the monthly stats panel from the server's my-page info. A null info shows zeros
     * everywhere and leaves the grade image untouched.
     */
    private void onUpdateLearnInfo(MyPageInfoExt info) {

        // Indexed by the grade's getIdx(), from olive at 0 up to gold at 4.
        int[] arrGrade = new int[] {
                R.drawable.img_tropy_2_my_olive,
                R.drawable.img_tropy_2_my_aqua,
                R.drawable.img_tropy_2_my_rose,
                R.drawable.img_tropy_2_my_silver,
                R.drawable.img_tropy_2_my_gold
        };

        // 이달의 입력한 코인 갯수
        int month_coin = 0;
        int nIndex = 0;

        if (info != null) {
            month_coin = info.getMonth_coin();
            MyPageInfoExt.Grade grade = MyPageInfoExt.Grade.getEnum(info.getMy_grade());
            nIndex = grade.getIdx();
        }

        // A grade index outside 0..4, such as -1 from an unmatched grade, keeps whatever trophy
        // image is already shown.
        if (nIndex > -1 && nIndex < arrGrade.length) {
            ((ImageView)findViewById(R.id.img_grade)).setImageResource(arrGrade[nIndex]);
        }

        ((TextView)findViewById(R.id.txt_total_coin)).setText(String.valueOf(month_coin) + " coin");

        int sum_point = 0;
        int rank_num = 0;

        if (info != null) {
            // Ranks are keyed by student id. If the student has no entry, rank and points stay at
            // 0.
            TreeMap<Integer,MyPageInfoExt.SpeakRank> mapRank = info.getMapSpeakRank();

            if (mapRank != null) {
                MyPageInfoExt.SpeakRank speakRank = mapRank.get(info.getStudent_id());
                if (speakRank != null) {
                    rank_num = speakRank.rank_num;
                    sum_point = speakRank.sum_point;
                }
            }
        }

        ((TextView)findViewById(R.id.txt_speech_rank)).setText(String.valueOf(rank_num));
        ((TextView)findViewById(R.id.txt_total_point)).setText(String.valueOf(sum_point) + " point");

        int month_login = 0;

        if (info != null) {
            month_login = info.getMonth_login();
        }
        ((TextView)findViewById(R.id.txt_login_count)).setText(String.valueOf(month_login));

    }

    /**
     * Refreshes the profile header from the serialized user and installs the hidden logout
     * gesture. It then requests the month info, whose callback fills the stats panel through
     * onUpdateLearnInfo.
     */
    private void onUpdateProfileInfo() {

        UserInfo userInfo = BaseLocalModel.getUserInfoFromSerialize();
        if (userInfo != null) {
            ((TextView)findViewById(R.id.txt_name)).setText(userInfo.getDisplayName());

            if (userInfo.getDisplayName() == null || userInfo.getDisplayName().length() == 0) {
                ((TextView)findViewById(R.id.txt_name)).setText(userInfo.getUserName());
            }

            ((TextView)findViewById(R.id.txt_org)).setText(userInfo.getOrgName());
            ((TextView)findViewById(R.id.txt_class)).setText(userInfo.getClassName());

            ((ImageView)findViewById(R.id.img_profile)).setImageResource(Tutee.Tutee01.getResID());
            // Tutee01 is set first as the fallback. Saved indexes below getSize()-1 (below 5)
            // replace it, so 0..4 map to Tutee01..Tutee05 and 5 or more keeps Tutee01.
            if (userInfo.getAvatarIndex() < (Tutee.getSize() -1))
            {
                ((ImageView) findViewById(R.id.img_profile)).setImageResource(Tutee.getEnum(userInfo.getAvatarIndex()).getResID());
            }

            // get chat auth
            if (TutorApp.getApplication().isLogin()) {
                // Chat auth is requested only while the app reports a login, using the parent
                // phone number and user name.
                getChatAuth(userInfo.getParentTel(), userInfo.getUserName(), null);
            }
            // The season-end flag is cleared and saved right after the popup is shown, so the
            // popup appears once per flagged season rather than on every refresh.
            if(userInfo.isSeasonEnd()){
                showSeasonEndPopup(userInfo.getSeasonLevel(),userInfo.getSeasonCoin());
                userInfo.setSeasonEnd(false);
                userInfo.save();
            }
        }

        // 3초 이내에 7번 터치하면 로그아웃 후 다시 로그인 화면으로 이동
        findViewById(R.id.txt_name).setOnTouchListener(new View.OnTouchListener() {

            // Counter state lives in this listener instance. Each call to onUpdateProfileInfo
            // installs a new listener, which starts again from zero.
            long startTouchTime = 0;
            int count = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        long currentTime = System.currentTimeMillis();
                        // startTouchTime starts at 0, so the first tap takes the else branch: it
                        // sets count to 0 and opens a 3000 ms window. Seven more presses inside
                        // that window bring count to 7.
                        if (currentTime - startTouchTime <= 3000)  {
                            count++;
                            // On the seventh counted press, auto login is turned off, the session
                            // is logged out and the splash/login screen is started again under
                            // code 104. count and the window restart, so the gesture can fire
                            // again.
                            if (count == 7) {
                                Preferences preferences = new Preferences();
                                preferences.set("text_login", false);
                                TutorApp.getApplication().setLogout();
                                Intent splashIntent = new Intent(MainActivity.this, SplashActivity.class);
                                startActivityForResult(splashIntent, 104);
                                count = 0;

                                startTouchTime = currentTime;
                            }
                        } else {
                            count = 0;
                            startTouchTime = currentTime;
                        }
                        break;
                }

                // Returning false leaves the touch unconsumed, so the name's click listener still
                // opens the display-name popup.
                return false;
            }
        });

        // Only a MyPageInfoExt result updates the stats panel. Anything else, including null,
        // leaves it unchanged.
        getMainMonthInfo(new Utils.Callback() {
            @Override
            public void result(Object o) {
                if (o != null && o instanceof MyPageInfoExt)
                    onUpdateLearnInfo((MyPageInfoExt)o);
            }
        });

    }

    /**
     * A stored "yes" under "keep_login_admin" skips the teacher login and opens the class report
     * list directly. A missing value counts as "no".
     */
    public void processLoginAdmin() {
        Preferences pref = new Preferences();
        String keepLogin = pref.get("keep_login_admin",null);
        if (keepLogin == null) keepLogin = "no";

        if(keepLogin.equals("yes")){
            startActivity(new Intent(this, ReportClassListActivity.class));
        }else {
            startActivityForResult(new Intent(this, LoginTeacherActivity.class),115);
        }

    }


    /**
     * Builds the exit confirmation. Close saves the keep-login choice on phones and then finishes,
     * which leads to onDestroy and the end of the process. Continue only dismisses.
     */
    private void showFinishPopup() {
        final Dialog dialog = new Dialog(this);
        final Preferences pref = new Preferences();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.popup_dialog_tutor_close);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The keep-login choice is saved only on phones, matching the only case where its
                // toggle is visible.
                if (Utils.isPhone()) {
                    pref.set("keep_login", dialog.findViewById(R.id.btn_keep_login).isSelected() ? "yes" : "no");
                }

                finish();
            }
        });
        dialog.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The keep-login row starts hidden and is shown only on phones. There, a missing
        // "keep_login" value defaults to selected ("yes").
        dialog.findViewById(R.id.layout_keep_login).setVisibility(View.GONE);
        if (Utils.isPhone()) {
            dialog.findViewById(R.id.layout_keep_login).setVisibility(View.VISIBLE);
            String keepLogin = pref.get("keep_login", null);
            if (keepLogin == null) keepLogin = "yes";
            dialog.findViewById(R.id.btn_keep_login).setSelected(keepLogin.equals("yes"));
            // The button and its surrounding row each toggle their own selected state and copy it
            // to the other, so tapping either keeps both in sync. The button's state is what Close
            // saves.
            dialog.findViewById(R.id.btn_keep_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setSelected(!view.isSelected());
                    dialog.findViewById(R.id.layout_keep_login).setSelected(view.isSelected());
                }
            });
            dialog.findViewById(R.id.layout_keep_login).setSelected(keepLogin.equals("yes"));
            dialog.findViewById(R.id.layout_keep_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setSelected(!view.isSelected());
                    dialog.findViewById(R.id.btn_keep_login).setSelected(view.isSelected());
                }
            });
        }
        dialog.show();
    }
    /**
     * Shows the login-achievement coin reward. It returns early when no user is stored or when
     * getIsAchieveLogin() is 1.
     */
    private void showAchieveLoginPopup(){
        final UserInfo mUser = BaseLocalModel.getUserInfoFromSerialize();
        if(mUser == null) return;
        if(mUser.getIsAchieveLogin() == 1) return;

        final Dialog dialog = new Dialog(this);
        Preferences pref = new Preferences();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.popup_dialog_achieve_login);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        ((TextView)dialog.findViewById(R.id.txt_coin)).setText(String.valueOf(mUser.getAchieveCoin()));

        dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });

        dialog.show();

    }
    /**
     * arrRanking runs from gold at 0 to olive at 4. level is clamped into 0..4 before indexing, so
     * for example level 7 shows olive and -2 shows gold.
     */
    private void showSeasonEndPopup(int level,int coin){
        final int[] arrRanking = new int[] {
                R.drawable.img_tropy_last_gold,
                R.drawable.img_tropy_last_silver,
                R.drawable.img_tropy_last_rose,
                R.drawable.img_tropy_last_aqua,
                R.drawable.img_tropy_last_olive
        };

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.popup_dialog_season_finish);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.dismiss();

            }
        });
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        ImageView imgLevel = (ImageView)dialog.findViewById(R.id.img_level_rank);
        if(level >= arrRanking.length) level = arrRanking.length-1;
        if(level < 0) level = 0;

        imgLevel.setImageResource(arrRanking[level]);
        TextView txtView = (TextView)dialog.findViewById(R.id.txt_coin);
        txtView.setText(String.valueOf(coin));


        dialog.show();
    }

    /**
     * The popup is built inside getClassInfo's callback, whose argument is ignored. It re-reads
     * the serialized user there and shows nothing when there is none.
     */
    private void showCharacterSelectPopup() {

        getClassInfo(new Utils.Callback() {
            @Override
            public void result(Object o) {
                if (mPopupCharacter == null) {
                    final UserInfo userInfo = BaseLocalModel.getUserInfoFromSerialize();
                    if (userInfo != null) {
                        mPopupCharacter = new Dialog(MainActivity.this);
                        final Dialog dialog = mPopupCharacter;
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.popup_dialog_character_select);
                        // Non-cancelable means the dialog can only be closed through handlers that
                        // clear mPopupCharacter. A back-press dismissal would leave the field set
                        // and block the popup from opening again.
                        dialog.setCancelable(false);

                        // The saved index is clamped to 0..getSize()-2. With the six constants, -1
                        // becomes 0 and 5 or more becomes 4, so UNKNOWN is never shown.
                        mCharacterIdx = userInfo.getAvatarIndex();
                        if (mCharacterIdx < 0) {
                            mCharacterIdx = 0;
                        } else if (mCharacterIdx >= Tutee.getSize() - 1) {
                            mCharacterIdx = Tutee.getSize() - 2;
                        }

                        ((ImageView) dialog.findViewById(R.id.img_character)).setImageResource(Tutee.getEnum(mCharacterIdx).getResID());

                        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                mPopupCharacter = null;
                            }
                        });
                        // Left and right step through 0..4 and wrap: left from 0 goes to 4, right
                        // from 4 goes back to 0.
                        dialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mCharacterIdx > 0) {
                                    mCharacterIdx--;
                                } else if (mCharacterIdx == 0) {
                                    mCharacterIdx = Tutee.getSize() - 2;
                                }
                                ((ImageView) dialog.findViewById(R.id.img_character)).setImageResource(Tutee.getEnum(mCharacterIdx).getResID());
                            }
                        });
                        dialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mCharacterIdx < Tutee.getSize() - 2) {
                                    mCharacterIdx++;
                                } else if (mCharacterIdx == Tutee.getSize() - 2) {
                                    mCharacterIdx = 0;
                                }
                                ((ImageView) dialog.findViewById(R.id.img_character)).setImageResource(Tutee.getEnum(mCharacterIdx).getResID());
                            }
                        });
                        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The new index is saved locally and shown in the header only
                                // after the server accepts it. Both error paths just close the
                                // popup with a failure toast and keep the old avatar.
                                setChangeAvatarIndex(mCharacterIdx, new HttpResponseListener<Boolean>() {
                                    @Override
                                    public void onResponse(int responseCode, JSONObject requestAttribute, Boolean responseData) {
                                        dialog.dismiss();
                                        userInfo.setAvatarIndex(mCharacterIdx);
                                        userInfo.save();
                                        ((ImageView) findViewById(R.id.img_profile)).setImageResource(Tutee.getEnum(mCharacterIdx).getResID());
                                        findViewById(R.id.img_profile).invalidate();
                                        Toast.makeText(MainActivity.this, R.string.guide_success_change_profile, Toast.LENGTH_LONG).show();

                                        mPopupCharacter = null;
                                    }

                                    @Override
                                    public void onResponseError(int responseCode, JSONObject requestAttribute, String errorCode, String errorMessage) {
                                        dialog.dismiss();
                                        Toast.makeText(MainActivity.this, R.string.guide_fail_change_profile, Toast.LENGTH_LONG).show();
                                        mPopupCharacter = null;
                                    }

                                    @Override
                                    public void onRequestFail(int responseCode, String errorMessage) {
                                        dialog.dismiss();
                                        Toast.makeText(MainActivity.this, R.string.guide_fail_change_profile, Toast.LENGTH_LONG).show();
                                        mPopupCharacter = null;
                                    }
                                });
                            }
                        });

                        // A locked user still sees the popup, but with the lock overlay shown and
                        // OK, left and right disabled, so only close works.
                        dialog.findViewById(R.id.layout_lock).setVisibility(View.GONE);
                        if(userInfo.isLock()){
                            dialog.findViewById(R.id.layout_lock).setVisibility(View.VISIBLE);
                            dialog.findViewById(R.id.btn_ok).setEnabled(false);
                            dialog.findViewById(R.id.btn_left).setEnabled(false);
                            dialog.findViewById(R.id.btn_right).setEnabled(false);
                        }

                        dialog.show();
                    }
                }
            }
        });

    }

    /**
     * Same open-once pattern as the character popup, guarded by mPopupDisplayName. On a successful
     * server change, clickListener receives the OK button so the caller can refresh the name
     * label.
     */
    private void showChangeDisplayNamePopup(final View.OnClickListener clickListener) {

        getClassInfo(new Utils.Callback() {
            @Override
            public void result(Object o) {
                final UserInfo userInfo = BaseLocalModel.getUserInfoFromSerialize();
                if (userInfo != null) {
                    if (mPopupDisplayName == null) {
                        mPopupDisplayName = new Dialog(MainActivity.this);
                        final Dialog dialog = mPopupDisplayName;
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.popup_dialog_change_user_name);
                        dialog.setCancelable(false);

                        // The field is prefilled only when a display name exists. Otherwise it
                        // starts empty, even if the header is showing the user name.
                        final EditText editName = (EditText) dialog.findViewById(R.id.edit_name);
                        editName.setSelected(true);
                        if (userInfo.getDisplayName() != null && userInfo.getDisplayName().length() > 0) {
                            editName.setText(userInfo.getDisplayName());
                        }
                        editName.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                // OK is enabled only while the field holds at least one character,
                                // so an edit that clears it cannot be submitted.
                                String name = editName.getText().toString();
                                if (name.length() == 0) {
                                    dialog.findViewById(R.id.btn_ok).setEnabled(false);
                                } else {
                                    dialog.findViewById(R.id.btn_ok).setEnabled(true);
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });

                        // A locked user cannot edit or submit. Only close stays usable.
                        if(userInfo.isLock()){
                            editName.setEnabled(false);
                            dialog.findViewById(R.id.btn_ok).setEnabled(false);

                        }
                        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                mPopupDisplayName = null;
                            }
                        });
                        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The typed text is sent as entered. On success the caller's
                                // listener refreshes the header, and on either error path the
                                // dialog just closes with a failure toast.
                                setChangeUserName(editName.getText().toString(), new HttpResponseListener<Boolean>() {
                                    @Override
                                    public void onResponse(int responseCode, JSONObject requestAttribute, Boolean responseData) {
                                        dialog.dismiss();
                                        if (clickListener != null) {
                                            clickListener.onClick(dialog.findViewById(R.id.btn_ok));
                                        }
                                        Toast.makeText(MainActivity.this, R.string.guide_success_change_profile, Toast.LENGTH_LONG).show();

                                        mPopupDisplayName = null;
                                    }

                                    @Override
                                    public void onResponseError(int responseCode, JSONObject requestAttribute, String errorCode, String errorMessage) {
                                        dialog.dismiss();
                                        Toast.makeText(MainActivity.this, R.string.guide_fail_change_profile, Toast.LENGTH_LONG).show();

                                        mPopupDisplayName = null;
                                    }

                                    @Override
                                    public void onRequestFail(int responseCode, String errorMessage) {
                                        dialog.dismiss();
                                        Toast.makeText(MainActivity.this, R.string.guide_fail_change_profile, Toast.LENGTH_LONG).show();

                                        mPopupDisplayName = null;
                                    }
                                });
                            }
                        });

                        dialog.show();
                    }
                }
            }
        });

    }



    /**
     * Dispatches on the request code of the returning child screen. Each branch reloads only what
     * that screen could have changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 104) {

            // Cancelling the splash/login screen closes the app, since finish() leads to onDestroy
            // and the process kill.
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else {
                // Loads the user result data from the serialized store before the profile and book
                // list are refreshed.
                BaseLocalModel.getUserResultDataFromSerialize();

                if (resultCode == RESULT_OK) {

                    showAchieveLoginPopup();
                    // The profile refresh, the resend receivers and the book load run inside the
                    // recognizer callback. They happen only after initRecognizer calls it back.
                    initRecognizer(new Utils.Callback() {
                        @Override
                        public void result(Object o) {

                            onUpdateProfileInfo();

                            initReceiver();

                            loadListData();
                        }
                    });

                } else {
                    // Any other result code from the splash screen also closes the app.
                    finish();
                }
            }


        }else if(requestCode == 107){
            // Returning from my-page refreshes the profile header and its stats. The book list is
            // not reloaded.
            onUpdateProfileInfo();
        }
        else if(requestCode == 99){
            // Returning from a chapter list reloads both the header and the books, since progress
            // there can change both.
            onUpdateProfileInfo();
            loadListData();
        }

    }

    /**
     * Static, so it can run without this activity; it reaches the app through TutorApp. With no
     * stored organization it sends org id 0 and auth code "0".
     */
    public static void getNoticeMessage() {
        int orgID = 0;
        String authCode = "0";
        Organization orgInfo = BaseLocalModel.getOrganizationFromSerialize();
        if (orgInfo != null) {
            orgID = orgInfo.getOrgID();
            authCode = orgInfo.getAuthCode();
        }

        new HttpRequesterTutor().request(new GetNoticeMessage(TutorApp.getApplication(),orgID, authCode,new HttpResponseListener<ArrayList<NoticeMessage>>() {
            @Override
            public void onResponse(int responseCode, JSONObject requestAttribute, ArrayList<NoticeMessage> responseData) {
                UpdateInfo updateInfo = BaseLocalModel.getUpdateInfoFromSerialize();
                if (updateInfo.isUpdate()) {
                }
            }

            @Override
            public void onResponseError(int responseCode, JSONObject requestAttribute, String errorCode, String errorMessage) {

            }

            @Override
            public void onRequestFail(int responseCode, String errorMessage) {

            }
        }));
    }

    /**
     * Post-login setup waits on this callback, so every path must end up calling it.
     */
    private void initRecognizer(Utils.Callback callback) {
        // The callback is passed on only when isETRI() is true; otherwise it is called directly.
        if (TutorApp.getApplication().isETRI())
            EtriRecognizerWrapper.getInstance().initialise(this, callback);
        else
            callback.result(null);
    }

    /**
     * Starts the resend alarm and network receiver that onDestroy stops again.
     */
    private void initReceiver() {
        ResultFailToSendManager.getInstance().startAlarm();
        ResultFailToSendManager.getInstance().startNetworkReceiver();
    }

    private void testCode(){
        String key = "12345678abcdefgh";
        try {
            AES256Cipher.AES_Decode(AES256Cipher.AES_Encode("한국어",key),key);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
    }

}
