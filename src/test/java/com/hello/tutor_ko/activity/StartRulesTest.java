/*
 * Tests of the refusals and fallbacks at start. They cover registration with a code that is too
 * short, unknown or mismatched, what the next start does with or without keep-login, and which
 * moves end the app. Refusals share assertErrorAndNothingRegistered. It expects the error text,
 * dismisses it, and checks that the registration screen is still on top with no organization
 * saved.
 */
package com.hello.tutor_ko.activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.login.LoginActivity;
import com.hello.tutor_ko.activity.login.RegisterOrgActivity;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.net.http.HttpRequesterBase;
import com.hello.tutor_ko.utils.Preferences;
import com.hello.tutor_ko.utils.StringKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import host.AppStart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The registration checks, the keep-login decision and the splash's result codes. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    private AppHost host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    private void register(String code, String name) {
        host.type(R.id.edit_code, code).type(R.id.edit_name, name).tap(R.id.btn_register);
    }

    /**
     * message is a string resource id, and its text is matched against what the screen shows.
     */
    private void assertErrorAndNothingRegistered(int message) {
        assertTrue(host.shows(TutorApp.getApplication().getString(message)));
        // Back dismisses the error popup and leaves the registration screen in place.
        host.back();
        host.top(RegisterOrgActivity.class);
        assertFalse(new Preferences().get("saved_org", false));
    }

    @Test
    public void codeShorterThanSixIsRefused() {
        host = AppStart.launch();
        // tutor has five characters, one short of six, and gets the same message as an unknown
        // code.
        register("tutor", StringKey.CONSTANT_TRIAL_ORG_NAME);
        assertErrorAndNothingRegistered(R.string.error_check_auth_code);
    }

    @Test
    public void unknownCodeIsRefused() {
        host = AppStart.launch();
        register("nosuch99", StringKey.CONSTANT_TRIAL_ORG_NAME);
        assertErrorAndNothingRegistered(R.string.error_check_auth_code);
    }

    @Test
    public void nameNotMatchingTheCodesOrganizationIsRefused() {
        host = AppStart.launch();
        // A real code paired with another organization's name gets a different message from a bad
        // code.
        register("hanbit22", StringKey.CONSTANT_TRIAL_ORG_NAME);
        assertErrorAndNothingRegistered(R.string.error_no_org_info);
    }

    @Test
    public void withoutKeepLoginTheNextStartAsksForTheLogin() {
        host = AppStart.student(StringKey.CONSTANT_TRIAL_AUTH_CODE, StringKey.CONSTANT_TRIAL_ORG_NAME, "체험반", "김하늘", false);
        host.close();
        // Without keep-login, a restart shows the login screen even though the organization is
        // still saved.
        host = AppStart.restart();
        host.top(LoginActivity.class);
    }

    @Test
    public void keptLoginThatFailsFallsBackToTheLoginScreen() {
        host = AppStart.student(StringKey.CONSTANT_TRIAL_AUTH_CODE, StringKey.CONSTANT_TRIAL_ORG_NAME, "체험반", "김하늘", true);
        host.close();
        HttpRequesterBase.TUTOR_SERVER_URL = "http://127.0.0.1:9";          // the server is gone
        host = AppStart.restart();
        host.top(LoginActivity.class);
    }

    @Test
    public void keptLoginOfAStudentTheServerNoLongerHoldsFallsBackToTheLoginScreen() {
        host = AppStart.student(StringKey.CONSTANT_TRIAL_AUTH_CODE, StringKey.CONSTANT_TRIAL_ORG_NAME, "체험반", "김하늘", true);
        host.close();
        Preferences pref = new Preferences();
        // The saved user is rewritten with an id the server does not hold, so the kept login is
        // refused on the restart.
        JsonObject user = JsonParser.parseString(pref.get("user_data", null)).getAsJsonObject();
        user.addProperty("userID", 999);
        pref.set("user_data", user.toString());
        host = AppStart.restart();
        host.top(LoginActivity.class);
    }

    @Test
    public void backOnTheLoginScreenEndsTheApp() {
        host = AppStart.launch();
        host.tap(R.id.btn_trial);
        host.back();
        // Back on the login screen ends the app instead of returning to registration.
        assertTrue(host.exited());
    }

    @Test
    public void failedLoginEndsTheAppInsteadOfShowingTheMainScreen() {
        host = AppStart.launch();
        host.tap(R.id.btn_trial);
        HttpRequesterBase.TUTOR_SERVER_URL = "http://127.0.0.1:9";          // the server is gone
        // The login fails, and the app exits instead of opening the main screen.
        host.tap(R.id.btn_login);
        assertTrue(host.exited());
    }

    @Test
    public void leavingRegistrationWithoutAnOrganizationEndsTheApp() {
        host = AppStart.launch();
        // Back before any organization is registered ends the app.
        host.back();
        assertTrue(host.exited());
    }
}
