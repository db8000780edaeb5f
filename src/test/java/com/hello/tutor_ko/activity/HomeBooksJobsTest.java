/*
 * Robolectric tests that drive the app through an AppHost from AppStart (launch or login, typing,
 * taps and list picks) against stub servers, then check the screen together with the server's
 * StubStore records or the local database. Each test keeps its host in one field, and close()
 * releases it afterwards. Several tests point the static HttpRequesterBase.TUTOR_SERVER_URL at an
 * unreachable address so a send fails. They put the saved value back before the next step that
 * must reach the stubs, because every requester reads this one shared field.
 */
package com.hello.tutor_ko.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.chapter.ChapterListActivity;
import com.hello.tutor_ko.activity.part.PartActivity;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.net.http.HttpRequesterBase;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.PostResultData;
import com.hello.tutor_ko.activity.learn.scenario.Scenario;
import com.hello.tutor_ko.utils.StringKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.widget.TwoWayView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import host.AppHost;
import host.AppStart;
import stubs.server.StubStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student's home screen, profile, books, chapters, parts and resent results. */
@RunWith(RobolectricTestRunner.class)
public class HomeBooksJobsTest {

    /**
     * Each test assigns its own host here; it is left null when a test fails before its login
     * finishes.
     */
    private AppHost host;

    @After
    public void close() {
        // The null check covers a test that threw before any host was created.
        if (host != null) host.close();
    }

    /**
     * Returns the StubStore of the servers AppStart runs: the same records that the app's requests
     * read and change.
     */
    private static StubStore store() {
        return AppStart.servers().store;
    }

    /** The server's record of a student of a class. */
    private static JsonObject student(int classId, int studentId) {
        // Scans the class roster for a matching student_id and throws AssertionError with the id,
        // so a missing student fails with a clear message rather than a NullPointerException.
        for (JsonElement e : store().usersInClass(classId)) {
            if (e.getAsJsonObject().get("student_id").getAsInt() == studentId) return e.getAsJsonObject();
        }
        throw new AssertionError("no student " + studentId);
    }

    /**
     * Casts the view to ImageView and asks Robolectric's shadow which resource the drawable was
     * built from, so the tests compare R.drawable ids instead of bitmaps.
     */
    private static int drawable(AppHost host, int id) {
        return shadowOf(((ImageView) host.view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Logs in with the trial auth code and organization name, in the class given by name, as the
     * given student, passing false through unchanged.
     */
    private AppHost trialStudent(String name) {
        return AppStart.student(StringKey.CONSTANT_TRIAL_AUTH_CODE, StringKey.CONSTANT_TRIAL_ORG_NAME, "체험반", name, false);
    }

    @Test
    public void dashboardShowsTheMonthFiguresOfTheServerTheLoginRewardAndTheSeasonEnd() {
        // A result in the server's posting shape: 7 speaking points and 3 + 2 = 5 coins, the
        // figures the dashboard assertions below expect.
        JsonObject result = new JsonObject();
        result.addProperty("student_id", 202);
        result.addProperty("partUID", "KOR1-C1-W");
        result.addProperty("type_id", 1);
        result.addProperty("speaking_point", 7);
        result.addProperty("accuracy_coin_point", 3);
        result.addProperty("repeat_coin_point", 2);
        result.addProperty("learning_result", 2);

        // A fresh install with nothing registered, so the register and login screens come first.
        host = AppStart.launch();
        store().postResult(result);                                   // on the fresh install's servers, before the login
        // Registers the organization by code and name, then picks the student by the spinner row
        // that holds that name.
        host.type(R.id.edit_code, "hanbit22").type(R.id.edit_name, "한빛어학원").tap(R.id.btn_register);
        host.pick(R.id.spinner_user, AppStart.position((android.widget.Spinner) host.view(R.id.spinner_user), "강도윤"));
        host.tap(R.id.btn_login);
        // last month (seed): a login (3 coins) and a result (2), behind 정유나's 6: silver
        assertEquals(R.drawable.img_tropy_last_silver, drawable(host, R.id.img_level_rank));
        assertEquals("5", host.text(R.id.txt_coin));
        // Confirming the month popup brings up the login-reward popup, whose coin text replaces
        // the 5.
        host.tap(R.id.btn_ok);
        assertEquals("3", host.text(R.id.txt_coin));                  // today's login reward (seed login_coin)
        host.tap(R.id.btn_confirm);

        assertEquals("강도윤", host.text(R.id.txt_name));
        assertEquals("8 coin", host.text(R.id.txt_total_coin));      // the result's 5 and the login's 3
        assertEquals("7 point", host.text(R.id.txt_total_point));
        assertEquals("1", host.text(R.id.txt_speech_rank));
        assertEquals("1", host.text(R.id.txt_login_count));
        assertEquals(R.drawable.img_tutee_001, drawable(host, R.id.img_profile));
    }

    @Test
    public void changesAvatarAndDisplayName() {
        host = trialStudent("이민준");                                // avatar 5: past the last tutee
        // The avatar editor opens on the student's current avatar, number 5.
        host.tap(R.id.btn_edit_profile_image);
        assertEquals(R.drawable.img_tutee_005, drawable(host, R.id.img_character));
        // btn_right steps one avatar past the last tutee, wrapping to index 0. The server stores
        // this as the [0] suffix of display_nm, and the profile shows img_tutee_001.
        host.tap(R.id.btn_right).tap(R.id.btn_ok);
        assertEquals("민준*[0]*", student(11, 102).get("display_nm").getAsString());
        assertEquals(R.drawable.img_tutee_001, drawable(host, R.id.img_profile));

        // A rename keeps the avatar index suffix that the server already holds.
        host.tap(R.id.btn_edit_profile_name).type(R.id.edit_name, "준").tap(R.id.btn_ok);
        assertEquals("준*[0]*", student(11, 102).get("display_nm").getAsString());
        assertEquals("준", host.text(R.id.txt_name));

        // a change that does not reach the server leaves nothing for the next change to send
        String server = HttpRequesterBase.TUTOR_SERVER_URL;
        HttpRequesterBase.TUTOR_SERVER_URL = "http://127.0.0.1:9";                   // offline
        // This rename is made while offline, so it never reaches the server.
        host.tap(R.id.btn_edit_profile_name).type(R.id.edit_name, "민").tap(R.id.btn_ok);
        HttpRequesterBase.TUTOR_SERVER_URL = server;
        host.tap(R.id.btn_edit_profile_image).tap(R.id.btn_right).tap(R.id.btn_ok);
        // The next online avatar change sends the last name the server took plus the new index 1,
        // so the failed rename is not carried along.
        assertEquals("준*[1]*", student(11, 102).get("display_nm").getAsString());
        HttpRequesterBase.TUTOR_SERVER_URL = "http://127.0.0.1:9";
        // An offline avatar step; the following online rename still sends index 1, the last index
        // the server accepted.
        host.tap(R.id.btn_edit_profile_image).tap(R.id.btn_right).tap(R.id.btn_ok);
        HttpRequesterBase.TUTOR_SERVER_URL = server;
        host.tap(R.id.btn_edit_profile_name).type(R.id.edit_name, "하").tap(R.id.btn_ok);
        assertEquals("하*[1]*", student(11, 102).get("display_nm").getAsString());
    }

    @Test
    public void lockedClassCannotChangeAvatarOrName() {
        // A class whose profile is locked: both editors open with their inputs and OK disabled.
        host = AppStart.student(StringKey.CONSTANT_TRIAL_AUTH_CODE, StringKey.CONSTANT_TRIAL_ORG_NAME, "심화반", "최지우", false);
        host.tap(R.id.btn_edit_profile_image);
        assertTrue(host.view(R.id.layout_lock).isShown());
        assertFalse(host.view(R.id.btn_ok).isEnabled());
        // The image popup has to be closed before the name editor can be opened.
        host.tap(R.id.btn_close);
        host.tap(R.id.btn_edit_profile_name);
        assertFalse(host.view(R.id.edit_name).isEnabled());
        assertFalse(host.view(R.id.btn_ok).isEnabled());
    }

    @Test
    public void setsTheParentPhoneNumber() {
        host = AppStart.student("hanbit22", "한빛어학원", "초급 A반", "정유나", false);
        // Opens the phone popup straight on the running MainActivity with a null argument; idle()
        // then runs the pending UI work so the field is filled.
        host.top(MainActivity.class).showInputPhoneNumberPopUp(null);
        host.idle();
        // The field starts with the masked number from the server record.
        assertEquals("010-2222-****", host.text(R.id.edit_phone_number));
        host.type(R.id.edit_phone_number, "010-9999-0000").tap(R.id.btn_ok);
        // The new number is expected in the server's student record, in the serialized local user
        // info, and with the member UID still set.
        assertEquals("010-9999-0000", student(21, 201).get("parent_tel").getAsString());
        assertEquals("010-9999-0000", BaseLocalModel.getUserInfoFromSerialize().getParentTel());
        assertNotNull(BaseLocalModel.getUserInfoFromSerialize().getMemberUID());
    }

    @Test
    public void listsTheClassBooksAndKeepsThemInTheDatabase() {
        host = trialStudent("김하늘");
        ListView list = (ListView) host.view(R.id.list_book);
        // Class 11 has two books; the first row is checked field by field.
        assertEquals(2, list.getCount());
        android.view.View row = list.getChildAt(0);
        assertEquals("기초 한국어 1", ((android.widget.TextView) row.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("한국어연구회", ((android.widget.TextView) row.findViewById(R.id.txt_writer)).getText().toString());
        assertEquals("헬로출판", ((android.widget.TextView) row.findViewById(R.id.txt_publishing)).getText().toString());
        assertEquals("2024", ((android.widget.TextView) row.findViewById(R.id.txt_last_update)).getText().toString());
        // Both books are also expected in the local database under class 11.
        assertEquals(2, new DatabaseController().getBooksOfClass(11).size());
    }

    @Test
    public void opensABookAndItsChapters() {
        host = trialStudent("김하늘");
        host.pick(R.id.list_book, 0);
        host.top(ChapterListActivity.class);
        assertEquals("기초 한국어 1", host.text(R.id.txt_title));
        ListView chapters = (ListView) host.view(R.id.list_chapter);
        assertEquals(2, chapters.getCount());
        // The chapters are found by their titles on screen.
        assertTrue(host.shows("1과 인사하기"));
        assertTrue(host.shows("2과 가족"));

        host.back().pick(R.id.list_book, 1);                          // the level book
        assertTrue(host.shows("레벨 3-1 과일"));
        // The second chapter of the level book is locked, so ChapterListActivity is expected to
        // stay on top.
        host.pick(R.id.list_chapter, 1);                              // locked until 3-1 is done
        host.top(ChapterListActivity.class);
    }

    @Test
    public void opensAChapterWithItsGoalPartsAndQuizChooser() {
        host = trialStudent("김하늘");
        // First book, then first chapter, leads to PartActivity.
        host.pick(R.id.list_book, 0).pick(R.id.list_chapter, 0);
        PartActivity part = host.top(PartActivity.class);
        assertEquals("1과 인사하기", part.getTitle().toString());
        assertFalse(host.text(R.id.txt_learn_goal).isEmpty());
        TwoWayView grid = (TwoWayView) host.view(R.id.grid_part);
        // The adapter holds six items: four parts, the quiz tile and the footer, so 6 − 1 = 5.
        assertEquals(5, grid.getAdapter().getItemCount() - 1);     // 4 parts, the quiz tile, the footer
        assertTrue(host.shows("Word") && host.shows("Basic") && host.shows("Dialogue") && host.shows("Reading"));
        // The word part's content groups have reached the database by the time the grid is shown.
        assertFalse(new DatabaseController().getContentGroups("KOR1-C1-W").isEmpty());

        // Index 4 is the quiz tile that follows the four parts; it opens a chooser in which all
        // three quiz buttons are enabled.
        host.pick(R.id.grid_part, 4);                                 // the quiz tile
        assertTrue(host.view(R.id.btn_speech).isEnabled());
        assertTrue(host.view(R.id.btn_word).isEnabled());
        assertTrue(host.view(R.id.btn_sentence).isEnabled());
    }

    @Test
    public void resultThatFailedToSendIsKeptUntilTheServerTakesIt() {
        host = trialStudent("김하늘");
        host.pick(R.id.list_book, 0).pick(R.id.list_chapter, 0);    // the parts come into the database
        // Builds a PREVIEW result for the word part with 9 points and learning result 2, and
        // stores it straight into the failed-to-send table.
        Part part = new DatabaseController().getPart("KOR1-C1-W");
        PostResultData result = new PostResultData(part, null, Scenario.ScenarioType.PREVIEW);
        result.setPoint(9);
        result.setLearnResult(2);
        DatabaseController db = new DatabaseController();
        db.addResultFailToSend(result);
        // Baseline tot_speak of student 101, which the retried result must raise by its 9 points.
        int spoken = store().myPage(101).getAsJsonArray("REPORT").get(0).getAsJsonObject().get("tot_speak").getAsInt();

        // The shadow AlarmManager lets the test fire the scheduled retry alarm by hand.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) TutorApp.getApplication().getSystemService(Context.ALARM_SERVICE));
        String server = HttpRequesterBase.TUTOR_SERVER_URL;
        HttpRequesterBase.TUTOR_SERVER_URL = "http://127.0.0.1:9";                   // offline
        // Fired while offline, the retry fails and the stored result remains (1).
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());                           // set by MainActivity
        host.idle();
        assertEquals(1, db.getAllResultFailToSend().size());

        HttpRequesterBase.TUTOR_SERVER_URL = server;
        // Fired again online: the table empties, and the server's tot_speak grows by exactly 9.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        host.idle();
        assertEquals(0, db.getAllResultFailToSend().size());
        assertEquals(spoken + 9, store().myPage(101).getAsJsonArray("REPORT").get(0).getAsJsonObject().get("tot_speak").getAsInt());
    }
}
