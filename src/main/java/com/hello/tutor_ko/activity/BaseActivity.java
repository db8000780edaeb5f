/*
 * Base activity for the app's screens: it plays open and close transition animations, sets up a
 * shared toolbar, and offers helpers that talk to the tutor and chat servers. `initControl` must
 * run before any toolbar helper or `setTitle`, because they all read `mToolbar`, which only
 * `initControl` assigns. The network helpers read the stored `UserInfo`, send a request, save any
 * returned model locally and report through a `Utils.Callback` or `HttpResponseListener`. The
 * phone number flow chains `getClassInfo`, then a dialog, then `setChangePhoneNumber`, then
 * `getChatAuth`, with each step started from the previous step's callback.
 */
package com.hello.tutor_ko.activity;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.net.http.HttpRequesterChat;
import com.hello.tutor_ko.net.http.HttpRequesterTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.chat.RequestChatAuth;
import com.hello.tutor_ko.net.protocol.tutor.GetLoginUser;
import com.hello.tutor_ko.net.protocol.tutor.GetMainPageInfo;
import com.hello.tutor_ko.net.protocol.tutor.PutAvatarIndex;
import com.hello.tutor_ko.net.protocol.tutor.PutDisplayName;
import com.hello.tutor_ko.net.protocol.tutor.PutPhoneNumber;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.MyPageInfoExt;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;
import com.hello.tutor_ko.utils.InputUtil;
import com.hello.tutor_ko.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

public class BaseActivity extends ActionBarActivity {
  protected final String TAG = getClass().getSimpleName();
  protected View mToolbar;

  /**
   * Holds the phone number dialog while it is open; non-null blocks a second dialog from being
   * built, and the OK and close handlers reset it to null.
   */
  private Dialog mPopupPhoneNumber;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Runs after `super.onCreate`, so the animation pair applies to the transition into this
    // screen.
    overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Sets the scale/translate pair for the transition that happens while this screen leaves the
    // foreground.
    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
  }

  @Override
  public void setTitle(CharSequence title) {
    // Also writes the text into the custom `toolbar_title` view, so `mToolbar` must already be set
    // by `initControl`.
    super.setTitle(title);

      ((TextView) mToolbar.findViewById(R.id.toolbar_title)).setText(title);
  }

  @Override
  public void setTitle(int resID) {
    super.setTitle(resID);

      ((TextView) mToolbar.findViewById(R.id.toolbar_title)).setText(resID);
  }

  protected void initControl() {
    // `mToolbar` is the same view that is passed to `setSupportActionBar`; it is kept as a plain
    // `View` and cast where `Toolbar` methods are needed.
    mToolbar = findViewById(R.id.toolbar);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ((Toolbar) mToolbar).setNavigationIcon(R.drawable.btn_back_02);
    ((Toolbar) mToolbar).setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    // A tap anywhere on the toolbar outside the navigation button toggles the app-wide score
    // toast.
    mToolbar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        TutorApp.getApplication().toggleScoreToastShow();
      }
    });
  }

  protected void updateControl() {

  }

  protected void updateControl(Object data) {
  }

  protected void setActionBarTitleCenter() {
    // Hides the built-in title and shows the custom `toolbar_title` view instead;
    // `setActionBarTitleColor` and `loadListData` check that view's visibility to choose which
    // title to use.
    getSupportActionBar().setDisplayShowTitleEnabled(false);
      mToolbar.findViewById(R.id.toolbar_title).setVisibility(View.VISIBLE);
  }

  protected void setActionBarTransparent() {
    // Uses the primary colour with alpha 0.0, so the toolbar background becomes fully transparent
    // while the colour value itself is kept.
    mToolbar.setBackgroundColor(Utils.getColorWithAlpha(0.0f, getResources().getColor(R.color.primary)));
  }

  protected void setActionBarTitleColor(int color) {
    TextView txtTitle;

      // Colours the centred custom title when it is showing; otherwise it colours the toolbar's
      // own title view, which is found by reflection.
      if (mToolbar.findViewById(R.id.toolbar_title).getVisibility() == View.VISIBLE) {
        txtTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
      } else {
        txtTitle = (TextView) getActionBarTitleView();
      }

    txtTitle.setTextColor(color);
  }

  protected void setActionBarBackgroundColor(int color) {
    mToolbar.setBackgroundColor(color);
  }

  protected void setActionBarNavigationDrawable(int resID) {
    ((Toolbar) mToolbar).setNavigationIcon(resID);
  }

    protected void setActionBarOverflowIcon(boolean isShow) {
        if (isShow) {
            ((Toolbar) mToolbar).showOverflowMenu();
            ((Toolbar) mToolbar).setOverflowIcon(ContextCompat.getDrawable(this,R.drawable.btn_more));
        }
    }

  /**
   * Reads the platform `actionBarSize` theme attribute as pixels and returns -1 when the theme
   * does not resolve it.
   */
  public int getActionBarSize() {
    TypedValue typedValue = new TypedValue();
    int actionBarSize;

    int[] textSizeAttr = new int[] { android.R.attr.actionBarSize };
    int indexOfAttrTextSize = 0;

    TypedArray typedArray = obtainStyledAttributes(typedValue.data, textSizeAttr);
    actionBarSize = typedArray.getDimensionPixelSize(indexOfAttrTextSize, -1);
    // The `TypedArray` is recycled right after the single read, as the Android API requires.
    typedArray.recycle();

    return actionBarSize;
  }

  protected View getActionBarTitleView() {
    View title = null;

    try {
      // Reflection on the toolbar's private `mTitleTextView` field. If the field is missing or
      // inaccessible, the stack trace is printed and null is returned.
      Field f = mToolbar.getClass().getDeclaredField("mTitleTextView");
      f.setAccessible(true);
      title = (View) f.get(mToolbar);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

    return title;
  }

  protected void loadListData() {
      // Makes the visible title clickable. A tap calls `loadListData()` again, so a subclass
      // override that reloads its list runs on each tap; the base version only registers the same
      // listener again.
      if (mToolbar.findViewById(R.id.toolbar_title).getVisibility() == View.VISIBLE) {
          mToolbar.findViewById(R.id.toolbar_title).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  loadListData();
              }
          });
      } else {
          getActionBarTitleView().setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  loadListData();
              }
          });
      }
  }

  protected void loadListData(Object data) {
  }

  protected int getScreenHeight() {
    // Height of the content root in pixels. It is 0 until the view has been laid out.
    return findViewById(android.R.id.content).getHeight();
  }

  protected void setDummyData(ListView listView) {
    // With the default of 100, `getDummyData` yields 101 rows.
    setDummyData(listView, 100);
  }

  protected void setDummyData(ListView listView, int count) {
    listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, getDummyData(count)));
  }

  public static ArrayList getDummyData(int cnt) {
    ArrayList dummyList = new ArrayList<String>();

    // The loop includes `cnt`, so `cnt = 3` gives "Chapter.0" through "Chapter.3", four entries.
    for (int i = 0; i <= cnt; i++) {
      dummyList.add("Chapter." + i);
    }

    return dummyList;
  }

  protected void getChatAuth(final String phoneNum, final String userName, final Utils.Callback callback) {
    // The chat auth request is sent only for a non-empty phone number.
    if (phoneNum != null && phoneNum.length() != 0) {
      HttpRequesterChat httpRequester = new HttpRequesterChat();
      httpRequester.request(new RequestChatAuth(phoneNum, userName, new HttpResponseListener<String>() {

        @Override
        public void onResponse(int code, JSONObject json, String memberUID) {
          // A non-empty member UID is stored with the phone number on the stored `UserInfo`. It is
          // then saved and pushed to the application object before the callback gets true.
          if (memberUID != null && memberUID.length() > 0) {
            UserInfo userInfo = BaseLocalModel.getUserInfoFromSerialize();
            userInfo.setMemberUID(memberUID);
            userInfo.setParentTel(phoneNum);
            userInfo.save();
            TutorApp.getApplication().setUserInfo(userInfo);

            if (callback != null) {
              callback.result(true);
            }
          }
        }

        @Override
        public void onResponseError(int code, JSONObject json, String debug, String message) {
          if (callback != null) {
            callback.result(false);
          }
        }

        @Override
        public void onRequestFail(int httpErrorCode, String debugMessage) {
          if (callback != null) {
            callback.result(false);
          }
        }
      }));
    }
  }

  /**
   * Refreshes the logged-in user from the tutor server. The callback gets true on every path (no
   * stored user, success, error or failure), so it signals completion, not success.
   */
  protected void getClassInfo(final Utils.Callback callback) {
    final UserInfo userInfo = BaseLocalModel.getUserInfoFromSerialize();

    if (userInfo == null) {
      if (callback != null) {
        callback.result(true);
      }
    } else {
      HttpRequesterTutor httpRequester = new HttpRequesterTutor();

      httpRequester.request(new GetLoginUser(userInfo.getUserID(), new HttpResponseListener<UserInfo>() {

        @Override
        public void onResponse(int code, JSONObject json, UserInfo userInfo) {
          // This `userInfo` is the freshly fetched one, which shadows the stored copy read above;
          // only the fetched one is saved.
          if (userInfo != null) {
            // 로그인 정보 저장.
            userInfo.save();
          }

          if (callback != null) {
            callback.result(true);
          }
        }

        @Override
        public void onResponseError(int code, JSONObject json, String debug, String message) {
          if (callback != null) {
            callback.result(true);
          }
        }

        @Override
        public void onRequestFail(int httpErrorCode, String debugMessage) {
          if (callback != null) {
            callback.result(true);
          }
        }
      }));
    }
  }

  protected void getMyPageInfoExt(final Utils.Callback callback) {
    final UserInfo myInfo = BaseLocalModel.getUserInfoFromSerialize();

    if (myInfo != null) {
      // The `DataManager` call is started from an `AsyncTask` background thread; `doInBackground`
      // returns right after starting it.
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
          DataManager dm = new DataManager();
          dm.getMyPageInfoExt(myInfo.getOrgID(), myInfo.getClassID(), myInfo.getUserID(), new HttpResponseListener<MyPageInfoExt>() {

            @Override
            public void onResponse(int code, JSONObject requestAttribute, MyPageInfoExt myPageInfo) {
              // The callback fires only for a non-null result, which it receives after the result
              // has been saved. On error or request failure the callback is never called.
              if (myPageInfo != null) {
                // 마이페이지 정보 갱신.
                myPageInfo.save();

                if (callback != null) {
                  callback.result(myPageInfo);
                }
              }
            }

            @Override
            public void onResponseError(int code, JSONObject json, String debug, String message) {
              // Nothing process.
            }

            @Override
            public void onRequestFail(int httpErrorCode, String debugMessage) {
              // Nothing process.
            }
          });

          return null;
        }
      }.execute();
    }
  }

  /**
   * Same pattern as `getMyPageInfoExt`, but it requests the main page info by class ID and user
   * ID, without the org ID.
   */
  protected void getMainMonthInfo(final Utils.Callback callback) {
    final UserInfo myInfo = BaseLocalModel.getUserInfoFromSerialize();

    if (myInfo != null) {
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
          HttpRequesterTutor httpRequester = new HttpRequesterTutor();
          httpRequester.request(new GetMainPageInfo(myInfo.getClassID(), myInfo.getUserID(), new HttpResponseListener<MyPageInfoExt>() {

            @Override
            public void onResponse(int code, JSONObject requestAttribute, MyPageInfoExt myPageInfo) {
              if (myPageInfo != null) {
                // 마이페이지 정보 갱신.
                myPageInfo.save();

                if (callback != null) {
                  callback.result(myPageInfo);
                }
              }
            }

            @Override
            public void onResponseError(int code, JSONObject json, String debug, String message) {
              // Nothing process.
            }

            @Override
            public void onRequestFail(int httpErrorCode, String debugMessage) {
              // Nothing process.
            }
          }));

          return null;
        }
      }.execute();
    }
  }

  protected void setChangePhoneNumber(final String phoneNumber, final String userName, final Utils.Callback callback) {
    if (phoneNumber == null || phoneNumber.length() == 0) {
      return;
    }

    final HttpRequesterTutor httpRequester = new HttpRequesterTutor();
    // A successful phone update shows a toast and then runs chat auth with the same number. The
    // caller's callback therefore waits for that second request.
    httpRequester.request(new PutPhoneNumber(phoneNumber, new HttpResponseListener<Boolean>() {
      @Override
      public void onResponse(int code, JSONObject json, Boolean data) {
        // 부모님 전화번호 갱신.
        Toast.makeText(BaseActivity.this, R.string.guide_success_change_profile, Toast.LENGTH_LONG).show();

        getChatAuth(phoneNumber, userName, new Utils.Callback() {
          @Override
          public void result(Object data) {
            // Chat auth's result, true or false, goes on to the caller.
            if (callback != null) {
              callback.result(data);
            }
          }
        });
      }

      @Override
      public void onResponseError(int code, JSONObject requestAttribute, String debug, String message) {
        // Any failure of the phone update itself reports false at once, and chat auth is not
        // attempted.
        Toast.makeText(BaseActivity.this, R.string.guide_fail_change_profile, Toast.LENGTH_LONG).show();
        if (callback != null) {
          callback.result(false);
        }
      }

      @Override
      public void onRequestFail(int httpErrorCode, String debugMessage) {
        Toast.makeText(BaseActivity.this, R.string.guide_fail_change_profile, Toast.LENGTH_LONG).show();
        if (callback != null) {
          callback.result(false);
        }
      }
    }));
  }

  /**
   * Thin pass-through: a non-empty name is sent, and each of the three listener outcomes is
   * forwarded unchanged to the caller's listener.
   */
  protected void setChangeUserName(final String userName, final HttpResponseListener callback) {
    if (userName == null || userName.length() == 0) {
      return;
    }

    final HttpRequesterTutor httpRequester = new HttpRequesterTutor();
    httpRequester.request(new PutDisplayName(userName, new HttpResponseListener<Boolean>() {
      @Override
      public void onResponse(int code, JSONObject json, Boolean data) {
        if (callback != null) {
          callback.onResponse(code, json, data);
        }
      }

      @Override
      public void onResponseError(int code, JSONObject json, String debug, String message) {
        if (callback != null) {
          callback.onResponseError(code, json, debug, message);
        }
      }

      @Override
      public void onRequestFail(int httpErrorCode, String debugMessage) {
        if (callback != null) {
          callback.onRequestFail(httpErrorCode, debugMessage);
        }
      }
    }));
  }

  /**
   * Same pass-through as `setChangeUserName`, but with no input check, so any index, including 0
   * or a negative one, is sent.
   */
  protected void setChangeAvatarIndex(int avatarIndex, final HttpResponseListener callback) {
    final HttpRequesterTutor httpRequester = new HttpRequesterTutor();
    httpRequester.request(new PutAvatarIndex(avatarIndex, new HttpResponseListener<Boolean>() {
      @Override
      public void onResponse(int code, JSONObject json, Boolean data) {
        if (callback != null) {
          callback.onResponse(code, json, data);
        }
      }

      @Override
      public void onResponseError(int code, JSONObject json, String debug, String message) {
        if (callback != null) {
          callback.onResponseError(code, json, debug, message);
        }
      }

      @Override
      public void onRequestFail(int httpErrorCode, String debugMessage) {
        if (callback != null) {
          callback.onRequestFail(httpErrorCode, debugMessage);
        }
      }
    }));
  }

  /*
   * 사용자 정보를 다시 받아온 뒤 전화번호 입력 팝업을 연다.
  */
  public void showInputPhoneNumberPopUp(final Utils.Callback callback) {
    // Runs after `getClassInfo`, which always calls back, so the dialog is built from the freshly
    // saved user info. Nothing happens if no user is stored or a dialog is already open.
    final Utils.Callback classInfoCallBack = new Utils.Callback() {
      @Override
      public void result(Object data) {
        final UserInfo myInfo = BaseLocalModel.getUserInfoFromSerialize();

        if (myInfo != null) {
          if (mPopupPhoneNumber == null) {
            mPopupPhoneNumber = new Dialog(BaseActivity.this);
            final Dialog dialog = mPopupPhoneNumber;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.popup_dialog_input_phone_number);
            dialog.setCancelable(false);

            final EditText editPhoneNumber = (EditText) dialog.findViewById(R.id.edit_phone_number);

            // 저장된 전화번호의 마지막 4자리를 가려서 표시.
            if (myInfo.getParentTel() != null) {
              // Digits are extracted only to check that the stored number has any. The mask itself
              // is applied to the original string, so separators count as characters.
              String phoneNum = InputUtil.getOnlyDigits(myInfo.getParentTel());
              if (phoneNum != null && !phoneNum.isEmpty()) {
                StringBuilder mask = new StringBuilder(myInfo.getParentTel());
                int cnt = 0;

                // Masks from the end: "12345678" becomes "1234****". A value shorter than four
                // characters is masked completely.
                for (int i = mask.length() - 1; i >= 0; i--) {
                  if (cnt != 4) {
                    mask.setCharAt(i, '*');
                    cnt++;
                  } else {
                    break;
                  }
                }

                // The text is set before the watcher is added below, so the prefilled mask does
                // not enable the OK button.
                editPhoneNumber.setText(mask.toString());
              }
            }

            editPhoneNumber.addTextChangedListener(new TextWatcher() {

              @Override
              public void onTextChanged(CharSequence s, int start,
                                        int before, int count) {

                String phoneNumber = editPhoneNumber.getText().toString();
                // OK stays enabled exactly while the field is non-empty.
                dialog.findViewById(R.id.btn_ok).setEnabled(phoneNumber.length() != 0);
                editPhoneNumber.setSelected(false);
              }

              @Override
              public void beforeTextChanged(CharSequence s,
                                            int start, int count, int after) {

              }

              @Override
              public void afterTextChanged(Editable s) {

              }
            });

            // 입력이 바뀌기 전까지 확인 버튼 비활성화.
            dialog.findViewById(R.id.btn_ok).setEnabled(false);
            dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                final String phoneNumber = editPhoneNumber.getText().toString();
                if (phoneNumber == null || phoneNumber.length() == 0) {
                  return;
                }

                dialog.dismiss();
                String userName = myInfo.getDisplayName();
                // An empty or null display name falls back to the account user name for the chat
                // auth request.
                if (myInfo.getDisplayName() == null || myInfo.getDisplayName().length() == 0) {
                  userName = myInfo.getUserName();
                }

                // callback receives true only after both the phone update and chat auth succeed,
                // and false if either fails.
                setChangePhoneNumber(phoneNumber, userName, callback);
                // Cleared so the next call can build a new dialog.
                mPopupPhoneNumber = null;
              }
            });
            dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                dialog.dismiss();
                mPopupPhoneNumber = null;
              }
            });

            // For a locked user the field cannot be edited. With OK still disabled, the dialog can
            // then only be closed.
            if (myInfo.isLock()) {
              editPhoneNumber.setEnabled(false);
            }

            dialog.show();
          }
        }
      }
    };

    getClassInfo(classInfoCallBack);
  }
}
