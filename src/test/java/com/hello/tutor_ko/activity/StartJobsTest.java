/*
 * End-to-end tests of how the app starts. They cover the splash with its update and notice popups,
 * and registering an organization by code and name or by the trial button. They also cover
 * organization logout, student login with and without keep-login, the hidden logout and exiting
 * the app. Each test drives the screens through AppHost, and some close the host and restart the
 * app to check what persists in Preferences across starts. The @After hook closes the last host,
 * even after a failure.
 */
package com.hello.tutor_ko.activity;

import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.login.LoginActivity;
import com.hello.tutor_ko.activity.login.RegisterOrgActivity;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.net.http.HttpRequesterBase;
import com.hello.tutor_ko.utils.Preferences;
import com.hello.tutor_ko.utils.StringKey;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import host.AppHost;
import host.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts, registers an organization, logs a student in and out, and exits. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private AppHost host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    /**
     * Fills in the code and the name on the registration screen and submits them in one chain.
     */
    private void register(String code, String name) {
        host.type(R.id.edit_code, code).type(R.id.edit_name, name).tap(R.id.btn_register);
    }

    @Test
    public void splashShowsVersionUpdateThenNoticesThenLogin() {
        host = AppStart.launch();
        register("hanbit22", "한빛어학원");
        // Closing and restarting makes the splash run again, this time with an organization
        // already registered.
        host.close();

        // the device runs an older build than the server's, and lets the app show popups over apps
        TutorApp app = TutorApp.getApplication();
        // The package info is changed in place before the restart, so the splash reads the older
        // version name.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "0.9.0";
        ShadowSettings.setCanDrawOverlays(true);
        host = AppStart.restart();

        // live() reaches the splash even after the flow has moved on; its label puts ver. in front
        // of the version name.
        assertEquals("ver.0.9.0", ((TextView) host.live(SplashActivity.class).findViewById(R.id.txt_version)).getText().toString());
        assertTrue(host.shows(app.getString(R.string.core_popup_update_title)));
        // Declining the update must lead on to the notice and then to the login screen.
        host.tapText(app.getString(R.string.core_popup_later));   // update popup: not now
        assertTrue(host.shows("봄 학기 안내"));                         // the organization's notice
        host.tapText(app.getString(R.string.core_popup_ok));
        host.top(LoginActivity.class);
    }

    @Test
    public void registersOrganizationByCodeAndName() {
        host = AppStart.launch();
        register("hanbit22", "한빛어학원");
        host.top(LoginActivity.class);
        assertEquals("한빛어학원", host.text(R.id.txt_org_name));
        // With a default of false, the assertion passes only if true was really written.
        assertTrue(new Preferences().get("saved_org", false));
    }

    @Test
    public void trialButtonRegistersTheTrialOrganization() {
        host = AppStart.launch();
        host.tap(R.id.btn_trial);
        host.top(LoginActivity.class);
        assertEquals(StringKey.CONSTANT_TRIAL_ORG_NAME, host.text(R.id.txt_org_name));
    }

    @Test
    public void logsOrganizationOutFromLoginAndRegistersAnother() {
        host = AppStart.launch();
        host.tap(R.id.btn_trial);
        host.tap(R.id.btn_org_reg);
        host.top(RegisterOrgActivity.class);
        assertEquals(StringKey.CONSTANT_TRIAL_ORG_NAME, host.text(R.id.txt_org_name));
        host.tap(R.id.btn_register);                                  // organization logout
        // With a default of true, the assertion passes only if the flag was written as false.
        assertFalse(new Preferences().get("saved_org", true));
        // The logout reopens the input fields so that another organization can be entered.
        assertTrue(host.view(R.id.layout_input).isShown());
        register("hanbit22", "한빛어학원");
        host.top(LoginActivity.class);
        assertEquals("한빛어학원", host.text(R.id.txt_org_name));
    }

    @Test
    public void studentLogsInAndTheMainScreenShowsThem() {
        host = AppStart.student(StringKey.CONSTANT_TRIAL_AUTH_CODE, StringKey.CONSTANT_TRIAL_ORG_NAME, "체험반", "김하늘", true);
        assertEquals("하늘", host.text(R.id.txt_name));
        assertEquals(StringKey.CONSTANT_TRIAL_ORG_NAME, host.text(R.id.txt_org));
        assertEquals("체험반", host.text(R.id.txt_class));
        // Keep-login is stored as the string yes.
        assertEquals("yes", new Preferences().get("keep_login", null));
        assertEquals(101, TutorApp.getApplication().getUserInfo().getUserID());
    }

    @Test
    public void keepLoginLogsInAgainWithoutTheLoginScreen() {
        host = AppStart.student(StringKey.CONSTANT_TRIAL_AUTH_CODE, StringKey.CONSTANT_TRIAL_ORG_NAME, "체험반", "김하늘", true);
        host.close();
        HttpRequesterBase.CHAT_SERVER_URL = "http://127.0.0.1:9";    // only the login can tell the app its student
        host = AppStart.restart();
        // The restart must never launch the login screen, not merely move past it.
        assertFalse(host.started().contains("LoginActivity"));
        host.top(MainActivity.class);
        assertEquals("하늘", host.text(R.id.txt_name));
        assertEquals(101, TutorApp.getApplication().getUserInfo().getUserID());
        assertEquals(11, TutorApp.getApplication().getClassInfo().getClassID());
        // the server's fresh reply counts: today's login reward was given at the first login
        assertEquals(1, TutorApp.getApplication().getUserInfo().getIsAchieveLogin());
        // No popup is left open after the silent login.
        assertNull(host.dialog());
    }

    @Test
    public void hiddenLogoutReturnsToLoginAndTheExitPopupClosesTheApp() {
        host = AppStart.student(StringKey.CONSTANT_TRIAL_AUTH_CODE, StringKey.CONSTANT_TRIAL_ORG_NAME, "체험반", "김하늘", false);
        // Eight touches on the name make up the hidden logout gesture.
        host.touch(R.id.txt_name, 8);
        while (host.dialog() != null) host.back();                    // the name popup the taps open
        // The logout starts the splash a second time.
        assertEquals(2, Collections.frequency(host.started(), "SplashActivity"));
        host.top(LoginActivity.class);
        assertFalse(TutorApp.getApplication().isLogin());

        // After logging in again, btn_finish opens the exit popup, and its close button ends the
        // app.
        AppStart.login(host, "체험반", "김하늘", false);
        host.tap(R.id.btn_finish);
        host.tap(R.id.btn_close);
        assertTrue(host.exited());
    }
}
