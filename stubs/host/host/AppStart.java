/*
 * Host stand-in: the way a user gets from a fresh install to the home screen, for tests that need a
 * logged-in student. It starts the stand-in servers of stubs/server, points the app at them and
 * drives the app's own screens through AppHost. Not app code.
 */
package host;

import android.widget.Spinner;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.MainActivity;
import com.hello.tutor_ko.activity.login.LoginActivity;
import com.hello.tutor_ko.activity.login.RegisterOrgActivity;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.database.ResultFailToSendManager;
import com.hello.tutor_ko.database.SQLiteORMManager;

import java.lang.reflect.Field;

import stubs.server.StubServers;

/**
 * <pre>
 *   AppHost host = AppStart.student("tutor001", "HelloTutor(체험판)", "체험반", "박서연", false);
 *   // MainActivity on top, logged in, start popups closed
 *   host.close(); host = AppStart.restart();   // the app started again (new process, same install)
 * </pre>
 */
public final class AppStart {

    private AppStart() {
    }

    /** Starts the stand-in servers (once) and points the app at them; call after the Application exists. */
    public static StubServers servers() {
        try {
            StubServers.pointApp();
            return StubServers.startAll();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A fresh install: new process state (see {@link #restart()}) and the app's database opened
     *  anew in this test's data folder; then launches MainActivity against stand-in servers that
     *  start from the seed data, so a test does not see what an earlier one changed. */
    public static AppHost launch() {
        setStatic(SQLiteORMManager.class, "instance", null);
        SQLiteORMManager.init(TutorApp.getApplication());
        StubServers.stopAll();
        servers();
        return restart();
    }

    /**
     * The app started again in a new process of the same install: Robolectric keeps static fields
     * and the Application from one launch (and test) to the next, which a new process would not,
     * so the singletons that outlive an activity are dropped and the Application holds no student
     * and is logged out. Then launches MainActivity (the app stays pointed at the servers that
     * {@link #launch()} chose).
     */
    public static AppHost restart() {
        setStatic(ResultFailToSendManager.class, "instance", null);
        TutorApp app = TutorApp.getApplication();
        app.setUserInfo(null);
        app.setClassInfo(null);
        setField(app, "isLogin", false);
        return AppHost.launch(MainActivity.class);
    }

    private static void setStatic(Class<?> cls, String name, Object value) {
        setField(cls, name, value);
    }

    private static void setField(Object target, String name, Object value) {
        try {
            Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(target instanceof Class ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** From a fresh install: registers the organization, logs in the student of the class, closes
     *  the popups the home screen opens, and returns the host with MainActivity on top. */
    public static AppHost student(String code, String orgName, String className, String studentName, boolean keepLogin) {
        return student(code, orgName, className, studentName, keepLogin, () -> { });
    }

    /** The same, with server data other than the seed's: atServer runs on the fresh install's
     *  servers (seed data) before the app reads them. */
    public static AppHost student(String code, String orgName, String className, String studentName, boolean keepLogin,
                                  Runnable atServer) {
        AppHost host = launch();
        atServer.run();
        host.top(RegisterOrgActivity.class);
        host.type(R.id.edit_code, code).type(R.id.edit_name, orgName).tap(R.id.btn_register);
        login(host, className, studentName, keepLogin);
        return host;
    }

    /** On the login screen: picks the class and the student by their shown text and logs in. */
    public static void login(AppHost host, String className, String studentName, boolean keepLogin) {
        host.top(LoginActivity.class);
        host.pick(R.id.spinner_class, position((Spinner) host.view(R.id.spinner_class), className));
        host.pick(R.id.spinner_user, position((Spinner) host.view(R.id.spinner_user), studentName));
        if (host.view(R.id.btn_keep_login).isSelected() != keepLogin) host.tap(R.id.btn_keep_login);
        host.tap(R.id.btn_login);
        host.top(MainActivity.class);
        while (host.dialog() != null) host.back();
    }

    /** Position of the first item whose text starts with the given text. */
    public static int position(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).startsWith(text)) return i;
        }
        throw new AssertionError("no item " + text + " in the list");
    }
}
