/*
 * Wraps the Google Analytics tracker held by TutorApp. start and stop report an activity's
 * lifecycle, and sendEvent builds one event from a category, an action, a label and a value. Each
 * call first tests the application's FLAG_DEBUGGABLE bit and does nothing in a debuggable build,
 * so only non-debuggable builds send data. The public string fields hold the category, action and
 * label names that callers pass in.
 */
package com.hello.tutor_ko.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.google.analytics.tracking.android.MapBuilder;
import com.hello.tutor_ko.application.TutorApp;

public class Analytics {
    /**
     * These are the category names for sendEvent's first argument. The fields are public and not
     * final, so any caller can reassign them, and every later event then uses the new value.
     */
    public static String CATEGORY_CHATROOM = "Chatroom";
    public static String CATEGORY_HELLOCHAT = "Hellochat";
    public static String CATEGORY_TRANSLATOR = "Translator";
    public static String CATEGORY_LOUNGE = "Lounge";
    public static String CATEGORY_KNOWLEDGE = "Knowledge";
    public static String CATEGORY_FRIEND = "Friends";
    public static String CATEGORY_PROFILE = "Profile";

    /**
     * Action names for sendEvent's second argument.
     */
    public static String ACTION_ONCLICK = "OnClick";
    public static String ACTION_ONSEND = "OnSend";
    public static String ACTION_ONEDIT = "OnEdit";
    public static String ACTION_ONEXIT = "OnExit";
    public static String ACTION_ONCHANGE = "OnChange";

    /**
     * Label names for sendEvent's third argument. Each string, including the lower-case "exit", is
     * the exact text sent to the tracker.
     */
    public static String LABEL_LAUNCHER = "Launcher";
    public static String LABEL_TRANSLATION = "Translation";
    public static String LABEL_TRANSLATION_CHANGE = "Change_Translation";
    public static String LABEL_TTS = "TTS";
    public static String LABEL_INPUT_LANGUAGE = "Input_Language";
    public static String LABEL_SOURCE_LANGUAGE = "Source_Language";
    public static String LABEL_TARGET_LANGUAGE = "Target_Language";
    public static String LABEL_TEXT = "Text";
    public static String LABEL_AUDIO = "Audio";
    public static String LABEL_VOICE = "Voice";
    public static String LABEL_IMAGE = "Image";
    public static String LABEL_NAME = "Name";
    public static String LABEL_EMOTICON = "Emoticon";
    public static String LABEL_KNOWLEDGE = "Knowledge";
    public static String LABEL_CAMERA = "Camera";
    public static String LABEL_WRITE = "Write";
    public static String LABEL_COMMENT = "Comment";
    public static String LABEL_LIKE = "Like";
    public static String LABEL_RECOMMAND = "Recommand";
    public static String LABEL_EXIT = "exit";

    public static void start(Activity activity) {
        // A non-zero result of the AND means a debuggable build, and tracking is skipped in that
        // case.
        if ((TutorApp.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            TutorApp.getApplication().getTracker().activityStart(activity);
        }
    }

    public static void stop(Activity activity) {
        if ((TutorApp.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            TutorApp.getApplication().getTracker().activityStop(activity);
        }
    }

    public static void sendEvent(String category, String action, String label, Long value) {
        if ((TutorApp.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            // Google Analytics 이벤트 전송
            TutorApp.getApplication().getTracker().send(MapBuilder
                    .createEvent(
                            category,    // Event category (required)
                            action,  // Event action (required)
                            label,   // Event label
                            value)            // Event value.
                    .build());
        }
    }
}
