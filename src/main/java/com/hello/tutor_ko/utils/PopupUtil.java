/*
 * Builds every popup's views in code and shows them as a Dialog. showPopup and showToastPopup need
 * an Activity. The update and notice popups accept any Context, first check canShowPopup, and fall
 * back to a toast when a popup cannot be shown. Buttons receive their dialog through a one-element
 * array, because their listeners are created before the dialog exists. The update and notice
 * callbacks run from the dismiss listener, so they fire however the dialog is closed.
 */
package com.hello.tutor_ko.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.net.protocol.tutor.model.NoticeMessage;
import com.hello.tutor_ko.net.protocol.tutor.model.UpdateInfo;

/**
 * 진행/확인/안내 팝업과 토스트. 팝업의 뷰는 코드로 만든다.
 * Activity 가 아닌 Context(Application)로 부르면 앱 위에 뜨는 오버레이 창으로 띄우고,
 * 오버레이 권한이 없으면 내용을 토스트로 보여 준다.
 */
public class PopupUtil {

    /**
     * Converted to pixels through dp(). The message layout uses half of it at the bottom, and the
     * button row uses half at the top.
     */
    private static final int PADDING_DP = 20;

    /**
     * 메시지와 진행 표시가 있는 닫을 수 없는 팝업. 호출한 쪽이 dismiss/cancel 한다.
     */
    public static Dialog showProgressPopup(Context context, String message) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(context, PADDING_DP);
        layout.setPadding(padding, padding, padding, padding);

        layout.addView(new ProgressBar(context));

        TextView txtMessage = new TextView(context);
        txtMessage.setText(message);
        txtMessage.setPadding(padding, 0, 0, 0);
        layout.addView(txtMessage);

        Dialog dialog = makeDialog(context, layout);
        dialog.setCancelable(false);
        // When a popup cannot be shown, the message is toasted and the unshown dialog is still
        // returned, so the caller's later dismiss call works without extra checks.
        if (canShowPopup(context)) {
            dialog.show();
        } else {
            showToast(message, Toast.LENGTH_LONG);
        }
        return dialog;
    }

    /**
     * 확인 버튼 하나인 안내 팝업. 확인을 누르면 닫고 listener(있으면)를 부른다.
     */
    public static Dialog showToastPopup(Activity activity, String message, View.OnClickListener listener) {
        // Has no title and no cancel button, and can be closed with back or an outside touch.
        // Closing it that way does not call listener.
        return showPopup(activity, null, message, false, true, listener);
    }

    /**
     * 확인(과 취소) 버튼이 있는 팝업. 확인을 누르면 닫고 listener(있으면)를 부른다.
     *
     * @param isCancelButton 취소 버튼을 보일지
     * @param isCancelable   뒤로 가기/바깥 터치로 닫을 수 있는지
     */
    public static Dialog showPopup(Activity activity, String title, String message, boolean isCancelButton,
                                   boolean isCancelable, final View.OnClickListener listener) {
        // The listeners below read holder[0] only when clicked, after it has been assigned at the
        // end of this method.
        final Dialog[] holder = new Dialog[1];
        LinearLayout layout = makeMessageLayout(activity, title, message);
        LinearLayout buttons = makeButtonLayout(activity, layout);

        if (isCancelButton) {
            // The cancel button only dismisses the dialog and never calls listener.
            addButton(buttons, activity.getString(R.string.core_popup_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder[0].dismiss();
                }
            });
        }
        addButton(buttons, activity.getString(R.string.core_popup_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before listener runs, so the listener can open another
                // popup.
                holder[0].dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        // There is no canShowPopup check here, because an Activity can always show a popup.
        holder[0] = makeDialog(activity, layout);
        holder[0].setCancelable(isCancelable);
        holder[0].show();
        return holder[0];
    }

    /**
     * 새 버전 안내. "업데이트"를 고르면 updateInfo 의 주소를 열고 callback 에 true,
     * "나중에"/닫기는 false 를 준다.
     */
    public static Dialog showUpdateInfoPopup(final Context context, final UpdateInfo updateInfo, final Utils.Callback callback) {
        // Shows the key when the description is null.
        final String message = updateInfo.getDesc() != null ? updateInfo.getDesc() : updateInfo.getKey();
        if (!canShowPopup(context)) {
            showToast(context.getString(R.string.core_popup_update_title) + "\n" + message, Toast.LENGTH_LONG);
            // When no popup can be shown, the callback gets false at once, and null is returned
            // instead of a dialog.
            if (callback != null) callback.result(false);
            return null;
        }

        // Every way of closing the dialog ends in onDismiss. The flag stays false for "later",
        // back or an outside touch, and becomes true only from the update button.
        final boolean[] isUpdate = {false};
        final Dialog[] holder = new Dialog[1];
        LinearLayout layout = makeMessageLayout(context, context.getString(R.string.core_popup_update_title), message);
        LinearLayout buttons = makeButtonLayout(context, layout);
        addButton(buttons, context.getString(R.string.core_popup_later), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder[0].dismiss();
            }
        });
        addButton(buttons, context.getString(R.string.core_popup_update), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before dismiss so that onDismiss reports true.
                isUpdate[0] = true;
                String url = updateInfo.getUrl();
                if (url != null && url.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Starting an activity from a Context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK. With the flag, this works for either kind of
                    // Context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                holder[0].dismiss();
            }
        });

        holder[0] = makeDialog(context, layout);
        holder[0].setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) callback.result(isUpdate[0]);
            }
        });
        holder[0].show();
        return holder[0];
    }

    /**
     * 공지 팝업. 닫히면 callback 을 부른다.
     */
    public static Dialog showNoticePopup(Context context, final NoticeMessage message, final Utils.Callback callback) {
        // In the toast fallback, the callback still receives the NoticeMessage itself, not a
        // boolean, the same as when the dialog closes.
        if (!canShowPopup(context)) {
            showToast(message.getTitle() + "\n" + message.getDesc(), Toast.LENGTH_LONG);
            if (callback != null) callback.result(message);
            return null;
        }

        final Dialog[] holder = new Dialog[1];
        LinearLayout layout = makeMessageLayout(context, message.getTitle(), message.getDesc());
        LinearLayout buttons = makeButtonLayout(context, layout);
        addButton(buttons, context.getString(R.string.core_popup_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder[0].dismiss();
            }
        });

        holder[0] = makeDialog(context, layout);
        holder[0].setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This runs once per dismissal, whether from OK, back or an outside touch, so it
                // is the one place to continue to the next step.
                if (callback != null) callback.result(message);
            }
        });
        holder[0].show();
        return holder[0];
    }

    /**
     * Application Context 로 띄우는 토스트. 메인 스레드가 아니면 메인 스레드에서 띄운다.
     */
    public static void showToast(final String message, final int duration) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TutorApp.getApplication(), message, duration).show();
            }
        };
        // A Toast needs a thread with a Looper. Calls from other threads are posted to the main
        // looper and shown later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static void showToast(int resId, int duration) {
        showToast(TutorApp.getApplication().getString(resId), duration);
    }

    /**
     * Activity 면 늘 띄울 수 있고, 그 밖의 Context 는 오버레이 권한이 있어야 한다.
     */
    private static boolean canShowPopup(Context context) {
        // Below API 23 there is no runtime overlay check, so any Context is treated as able to
        // show a popup.
        return context instanceof Activity
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(context);
    }

    private static Dialog makeDialog(Context context, View content) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // The window type depends on the API level: API 26 and above uses
        // TYPE_APPLICATION_OVERLAY, and older versions use TYPE_SYSTEM_ALERT.
        if (!(context instanceof Activity)) {
            // Activity 창 토큰이 없으므로 앱 위에 뜨는 창으로 띄운다.
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        return dialog;
    }

    private static LinearLayout makeMessageLayout(Context context, String title, String message) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(context, PADDING_DP);
        // The bottom gets only half the padding, because the button row below adds the other half
        // as its own top padding.
        layout.setPadding(padding, padding, padding, padding / 2);

        if (title != null) {
            TextView txtTitle = new TextView(context);
            txtTitle.setText(title);
            txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
            txtTitle.setTextSize(18);
            txtTitle.setPadding(0, 0, 0, padding / 2);
            layout.addView(txtTitle);
        }

        TextView txtMessage = new TextView(context);
        txtMessage.setText(message);
        txtMessage.setTextSize(16);
        layout.addView(txtMessage);
        return layout;
    }

    private static LinearLayout makeButtonLayout(Context context, LinearLayout parent) {
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Buttons are placed at the end in the order they are added, so cancel sits to the left of
        // OK.
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(context, PADDING_DP) / 2, 0, 0);
        parent.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return buttons;
    }

    private static void addButton(LinearLayout buttons, String text, View.OnClickListener listener) {
        Button button = new Button(buttons.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        buttons.addView(button);
    }

    private static int dp(Context context, int dp) {
        // Example: 20dp at density 2.0 gives 40px, and at 1.5 gives 30px. Rounding keeps the
        // nearest whole pixel.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
