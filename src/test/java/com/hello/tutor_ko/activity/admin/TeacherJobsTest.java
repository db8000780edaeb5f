/*
 * End-to-end tests of the teacher's side. They cover login with its remembered id, the class and
 * student reports with their tabs, sorting and pull-to-refresh, and the class lock. They also
 * cover level status, learning progress by chapter, events and the class list. Screens are driven
 * through AppHost while the expected figures are read from the stub servers' StubStore, so the
 * tests follow the seed instead of hard-coded numbers. List rows are built by calling the screen's
 * own adapter, which also reaches rows outside the visible area. Tests that change server data
 * call StubServers.stopAll in finally so that the next test gets the seed again.
 */
package com.hello.tutor_ko.activity.admin;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.admin.learnstate.ReportChapterLearnUserListActivity;
import com.hello.tutor_ko.activity.login.LoginActivity;
import com.hello.tutor_ko.activity.mypage.MyPageExtActivity;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.ClassInfo;
import com.hello.tutor_ko.utils.Preferences;
import com.hello.tutor_ko.utils.StringKey;
import com.hello.tutor_ko.utils.TimeUtil;
import com.hello.tutor_ko.widget.NonSwipeAbleViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import host.AppStart;
import stubs.server.StubServers;
import stubs.server.StubStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's login, reports, levels, class lock, learning progress, events and class list. */
@RunWith(RobolectricTestRunner.class)
public class TeacherJobsTest {

    private AppHost host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    private static StubStore store() {
        return AppStart.servers().store;
    }

    private static String string(int id) {
        return TutorApp.getApplication().getString(id);
    }

    /** A device registered to the trial organization, on the student login screen. */
    private void loginScreen() {
        host = AppStart.launch();
        host.tap(R.id.btn_trial);
        host.top(LoginActivity.class);
    }

    private void teacherLogin(String id, String password) {
        host.type(R.id.edit_id, id).type(R.id.edit_password, password).tap(R.id.btn_login);
    }

    /**
     * Teacher login with the seed's valid id and password, ending on the class report.
     */
    private void classReport() {
        loginScreen();
        host.tap(R.id.btn_admin_login);
        teacherLogin("teacher", "1234");
        host.top(ReportClassListActivity.class);
    }

    /** A row of the list of a tab (the tabs' lists share one id), drawn by the screen's adapter. */
    private View row(int tab, int list, int pos) {
        // The tab's layout is searched first because every tab's list has the same id, so a plain
        // lookup could land on another tab's list.
        return row((ListView) host.top().findViewById(tab).findViewById(list), pos);
    }

    private static View row(ListView list, int pos) {
        // Header rows come first in the adapter, so the position is shifted by their count: with
        // one header, pos 0 asks the adapter for item 1.
        return list.getAdapter().getView(pos + list.getHeaderViewsCount(), null, list);
    }

    private String text(int tab, int pos, int id) {
        // Always reads the list with id R.id.list inside the given tab.
        return ((TextView) row(tab, R.id.list, pos).findViewById(id)).getText().toString();
    }

    private void tapRow(int tab, int list, int pos) {
        // performClick runs the row's own click listener, and idle lets any activity it starts
        // come up.
        row(tab, list, pos).performClick();
        host.idle();
    }

    private static JsonObject at(JsonArray a, int i) {
        return a.get(i).getAsJsonObject();
    }

    @Test
    public void teacherLogsInWithALongEnoughIdAndIsRemembered() {
        loginScreen();
        host.tap(R.id.btn_admin_login);
        host.top(LoginTeacherActivity.class);
        // With both fields empty, login is disabled.
        assertFalse(host.view(R.id.btn_login).isEnabled());

        // tea is three characters long and gets the id-length message.
        teacherLogin("tea", "1234");
        assertTrue(host.shows(string(R.string.guide_input_id_length)));
        host.tapText(string(R.string.core_popup_ok));
        teacherLogin("teacher", "0000");
        assertTrue(host.shows(string(R.string.guide_failed_login)));
        host.tapText(string(R.string.core_popup_ok));
        // A wrong password leaves the teacher on the login screen once the popup is closed.
        host.top(LoginTeacherActivity.class);

        teacherLogin("teacher", "1234");
        host.top(ReportClassListActivity.class);
        assertEquals(StringKey.CONSTANT_TRIAL_ORG_NAME, host.text(R.id.toolbar_title));

        // next time the ID is offered; with keep-login the reports open at once
        host.back();
        host.tap(R.id.btn_admin_login);
        AutoCompleteTextView id = (AutoCompleteTextView) host.view(R.id.edit_id);
        // The id that logged in successfully is offered as the first suggestion.
        assertEquals("teacher", id.getAdapter().getItem(0));
        host.tap(R.id.btn_keep_login);
        teacherLogin("teacher", "1234");
        assertEquals("yes", new Preferences().get("keep_login_admin", ""));
        host.back();
        // With keep_login_admin set, the admin button opens the reports without the login screen.
        host.tap(R.id.btn_admin_login);
        host.top(ReportClassListActivity.class);
    }

    @Test
    public void teacherOfAnotherOrganizationIsRefused() {
        loginScreen();
        host.tap(R.id.btn_admin_login);
        teacherLogin("hanbit", "hb2024");   // a teacher of 한빛어학원, on a device of the trial organization
        assertTrue(host.shows(string(R.string.guide_failed_login)));
        host.tapText(string(R.string.core_popup_ok));
        host.top(LoginTeacherActivity.class);
        // The refused login clears the password field.
        assertEquals("", host.text(R.id.edit_password));
        // Passes whether no id list was ever saved or the saved list lacks the refused id.
        assertTrue(BaseLocalModel.loadList("teacher_list") == null || !BaseLocalModel.loadList("teacher_list").contains("hanbit"));
    }

    @Test
    public void classReportHasTabsSortsRefreshesAndOpensAClass() {
        classReport();
        // The arguments 1 and 2 give the coin tab's expected rows in order; the speech and grade
        // tabs below use 1 and 1, and 1 and 0.
        JsonArray coin = store().reportClasses(1, 2);
        assertEquals(View.VISIBLE, host.view(R.id.layout_coin).getVisibility());
        for (int i = 0; i < coin.size(); i++) {
            assertEquals(at(coin, i).get("class_nm").getAsString(), text(R.id.layout_coin, i, R.id.txt_name));
            // Totals are shown with grouping commas, so 12345 appears as 12,345.
            assertEquals(String.format("%,d", at(coin, i).get("total_sum_point").getAsInt()), text(R.id.layout_coin, i, R.id.txt_total));
        }

        // names ascending, numbers descending
        host.view(R.id.layout_coin).findViewById(R.id.txt_header_name).performClick();
        host.idle();
        assertEquals("심화반", text(R.id.layout_coin, 0, R.id.txt_name));
        host.view(R.id.layout_coin).findViewById(R.id.txt_header_this_month).performClick();
        host.idle();
        // Only the first two rows are compared; number() strips the commas before parsing.
        assertTrue(number(text(R.id.layout_coin, 0, R.id.txt_this_month)) >= number(text(R.id.layout_coin, 1, R.id.txt_this_month)));
        // A positive top value shows the descending order is not just a run of zeros.
        assertTrue(number(text(R.id.layout_coin, 0, R.id.txt_this_month)) > 0);

        host.tap(R.id.btn_speech);
        // Switching tabs hides the layout of the tab that was shown before.
        assertEquals(View.GONE, host.view(R.id.layout_coin).getVisibility());
        JsonArray speech = store().reportClasses(1, 1);
        assertEquals(String.format("%,d", at(speech, 0).get("total_sum_point").getAsInt()), text(R.id.layout_speech, 0, R.id.txt_total));
        host.tap(R.id.btn_grade);
        JsonArray grade = store().reportClasses(1, 0);
        assertEquals(String.valueOf(at(grade, 0).get("olive").getAsInt()), text(R.id.layout_grade, 0, R.id.txt_olive));

        // pulling the list down asks again: a class locked meanwhile shows the closed lock
        host.tap(R.id.btn_coin);
        try {
            // Locks class 11 on the server only, so the app can learn of it only through the pull;
            // finally unlocks it for later checks.
            store().lockClass(11, 1);
            pull((ListView) host.view(R.id.layout_coin).findViewById(R.id.list));
            // The trial class may sit in row 0 or row 1 depending on the sort chosen above.
            int row = "체험반".equals(text(R.id.layout_coin, 0, R.id.txt_name)) ? 0 : 1;
            ImageView lock = (ImageView) row(R.id.layout_coin, R.id.list, row).findViewById(R.id.img_lock);
            assertEquals(R.drawable.img_info_lock_close, shadowOf(lock.getDrawable()).getCreatedFromResId());
        } finally {
            store().lockClass(11, 0);
        }

        String first = text(R.id.layout_coin, 0, R.id.txt_name);
        tapRow(R.id.layout_coin, R.id.list, 0);
        host.top(ReportUserListActivity.class);
        assertEquals(first, host.text(R.id.toolbar_title));
    }

    private static int number(String shown) {
        return Integer.parseInt(shown.replace(",", ""));
    }

    private void pull(ListView list) {
        // A downward drag from y = 10: three moves to 310, 610 and 910, 20 ms apart, then release
        // at 910 after 100 ms, which the list takes as a pull to refresh.
        long t = SystemClock.uptimeMillis();
        float y = 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 3; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 10, y + 300 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + 900, 0));
        // Lets the refreshed report arrive before the rows are read.
        host.idle();
    }

    @Test
    public void studentsOfAClassByCoinSpeechAndLevel() {
        classReport();
        // Finds the trial class by name, since the sort decides its row.
        int coinRow = "체험반".equals(text(R.id.layout_coin, 0, R.id.txt_name)) ? 0 : 1;
        tapRow(R.id.layout_coin, R.id.list, coinRow);
        host.top(ReportUserListActivity.class);

        // true gives the rows the coin tab should show, false those of the speech tab.
        JsonArray coin = store().reportStudents(11, true);
        assertEquals(at(coin, 0).get("student_nm").getAsString(), text(R.id.layout_coin, 0, R.id.txt_name));
        assertEquals("1", text(R.id.layout_coin, 0, R.id.txt_rank));
        assertEquals(String.format("%,d", at(coin, 0).get("total_sum_point").getAsInt()), text(R.id.layout_coin, 0, R.id.txt_total));

        host.tap(R.id.btn_speech);
        JsonArray speech = store().reportStudents(11, false);
        assertEquals(at(speech, 0).get("student_nm").getAsString(), text(R.id.layout_speech, 0, R.id.txt_name));

        try {
            // 박서연 passes the first E3 chapter: its three quizzes (types 6, 7, 8)
            for (int type = 6; type <= 8; type++) {
                JsonObject result = new JsonObject();
                result.addProperty("student_id", 103);
                result.addProperty("partUID", "LV3-C1-Q");
                result.addProperty("type_id", type);
                result.addProperty("learning_result", 1);
                // Each post must get an answer from the store.
                assertNotNull(store().postResult(result));
            }
            host.tap(R.id.btn_level_status);
            boolean seen = false;
            // Every student of the coin list is checked: only the one who posted shows 1 in the E3
            // column, and that student must be among them.
            for (int i = 0; i < coin.size(); i++) {
                String name = text(R.id.layout_level, i, R.id.txt_name);
                assertEquals("박서연".equals(name) ? "1" : "0", text(R.id.layout_level, i, R.id.txt_e3));
                seen |= "박서연".equals(name);
            }
            assertTrue(seen);
            host.view(R.id.layout_level).findViewById(R.id.txt_header_e3).performClick();   // most passed first
            host.idle();
            assertEquals("박서연", text(R.id.layout_level, 0, R.id.txt_name));
        } finally {
            StubServers.stopAll();   // the next test gets the seed's data again
        }
    }

    @Test
    public void lockPopupLocksAndUnlocksTheClassAndItsStudentsHonourIt() {
        // The whole test runs inside try, because the lock changes server state that the finally
        // block resets.
        try {
            classReport();
            int coinRow = "체험반".equals(text(R.id.layout_coin, 0, R.id.txt_name)) ? 0 : 1;
            tapRow(R.id.layout_coin, R.id.list, coinRow);

            host.tap(R.id.btn_lock);
            // Each round opens the popup, toggles the lock and confirms: locked, then unlocked,
            // then locked again for the student check.
            assertFalse(host.view(R.id.btn_lock).isSelected());
            host.tap(R.id.btn_lock).tap(R.id.btn_confirm);
            // lockOf reads the server's class list, so the confirm must already have reached the
            // server.
            assertEquals(1, lockOf(11));
            host.tap(R.id.btn_lock);
            assertTrue(host.view(R.id.btn_lock).isSelected());
            host.tap(R.id.btn_lock).tap(R.id.btn_confirm);
            assertEquals(0, lockOf(11));
            host.tap(R.id.btn_lock).tap(R.id.btn_lock).tap(R.id.btn_confirm);
            assertEquals(1, lockOf(11));

            // a student of the class logging in now may not edit the parent phone
            host.close();
            // A fresh start and a student login pick up the class's lock from the server.
            host = AppStart.restart();
            AppStart.login(host, "체험반", "김하늘", false);
            host.tap(R.id.btn_my_page);
            host.top(MyPageExtActivity.class);
            host.tap(R.id.btn_edit_profile_phone);
            // The locked class keeps its student from editing the parent phone.
            assertFalse(host.view(R.id.edit_phone_number).isEnabled());
        } finally {
            StubServers.stopAll();
        }
    }

    private static int lockOf(int classId) {
        // Scans the server's class list; an unknown class fails the test.
        for (JsonElement c : store().classList(1)) {
            if (c.getAsJsonObject().get("class_id").getAsInt() == classId) {
                return c.getAsJsonObject().get("student_display_lock").getAsInt();
            }
        }
        throw new AssertionError("no class " + classId);
    }

    @Test
    public void learningProgressByBookChapterAndStudent() {
        classReport();
        int coinRow = "체험반".equals(text(R.id.layout_coin, 0, R.id.txt_name)) ? 0 : 1;
        tapRow(R.id.layout_coin, R.id.list, coinRow);
        host.tap(R.id.btn_learn_status);
        tapRow(R.id.layout_learn, R.id.list, 0);   // 기초 한국어 1

        host.top(ReportChapterListActivity.class);
        assertEquals("체험반 학습현황", host.text(R.id.toolbar_title));
        assertEquals("기초 한국어 1", host.text(R.id.txt_title));
        // The book has two chapters.
        assertEquals(2, ((ListView) host.view(R.id.list_chapter)).getAdapter().getCount());
        host.pick(R.id.list_chapter, 0);

        host.top(ReportChapterLearnUserListActivity.class);
        assertEquals("1과 인사하기", host.text(R.id.txt_lesson_name));
        // 이민준 finished the chapter's words, 김하늘 has not started
        assertTrue(cell("민준", R.id.img_status_w).isSelected());
        assertFalse(cell("하늘", R.id.img_status_w).isSelected());

        host.tap(R.id.btn_arrow_right);
        // The arrow moves the pager on by one chapter, from 0 to 1.
        assertEquals(1, ((NonSwipeAbleViewPager) host.view(R.id.pager_chapter)).getCurrentItem());
        assertFalse(cell("민준", R.id.img_status_w).isSelected());   // chapter 2 not studied

        host.tap(R.id.btn_info);
        // The info button opens a dialog, which is closed again.
        assertNotNull(host.dialog());
        host.tap(R.id.btn_close);
    }

    /** A part cell of a student's first row in the chapter's student list (shown by display name). */
    private View cell(String student, int id) {
        // Rows show display names, so the name is matched as a substring and the first matching
        // row is used.
        ListView list = (ListView) host.view(R.id.list_user);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = row(list, i);
            if (((TextView) v.findViewById(R.id.txt_name)).getText().toString().contains(student)) {
                return v.findViewById(id);
            }
        }
        throw new AssertionError("no student " + student);
    }

    @Test
    public void eventsAndAnEventsClassRankingSorted() {
        classReport();
        host.tap(R.id.btn_event);
        host.top(EventListActivity.class);
        assertEquals("코인 모으기", ((TextView) row((ListView) host.view(R.id.list_now_event), 0)
                .findViewById(R.id.txt_event_title)).getText().toString());
        assertEquals("겨울 말하기 대회", ((TextView) row((ListView) host.view(R.id.list_past_event), 0)
                .findViewById(R.id.txt_event_title)).getText().toString());

        host.pick(R.id.list_now_event, 0);
        host.top(EventDetailActivity.class);
        assertEquals("코인 모으기", ((TextView) host.view(R.id.layout_event_detail).findViewById(R.id.txt_event_title)).getText().toString());
        JsonArray classes = store().eventClasses(1, 2);
        ListView list = (ListView) host.view(R.id.list_class);
        // The list carries header views, so the wrapped adapter is read to count and fetch only
        // the data rows.
        android.widget.ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(classes.size(), rows.getCount());

        // Sorting by coin must put the class with the highest coin_sum_point first; that maximum
        // is computed from the store.
        host.tap(R.id.txt_header_coin);
        int best = 0;
        for (int i = 0; i < classes.size(); i++) {
            best = Math.max(best, at(classes, i).get("coin_sum_point").getAsInt());
        }
        assertEquals(best, ((ClassInfo.EventClass) rows.getItem(0)).coin_sum_point);
        // Sorting by class name puts the same class first as the name sort of the class report.
        host.tap(R.id.txt_header_class);
        assertEquals("심화반", ((ClassInfo.EventClass) rows.getItem(0)).class_nm);
    }

    @Test
    public void classListOpensStudentsAndAStudentsWeeklyCharts() {
        loginScreen();
        // Started directly by intent from the login screen, with no teacher login before it.
        host.top().startActivity(new Intent(host.top(), ClassListActivity.class));
        host.idle();
        host.top(ClassListActivity.class);
        JsonArray classes = store().classList(1);
        int total = 0;
        for (JsonElement c : classes) total += c.getAsJsonObject().get("total_coin").getAsInt();
        // The shown figure is the integer average of total_coin over the classes: 250 and 101 give
        // 351 / 2 = 175.
        assertEquals(String.format("%,d", total / classes.size()), host.text(R.id.txt_total_coin));

        host.pick(R.id.list_class, 0);
        host.top(UserListActivity.class);
        String className = at(classes, 0).get("class_nm").getAsString();
        assertEquals(className, host.text(R.id.toolbar_title));
        // The first class row is expected to be class 11, whose users fill this list.
        assertEquals(store().usersInClass(11).size(), ((ListView) host.view(R.id.list_class)).getAdapter().getCount());

        host.pick(R.id.list_class, 0);
        host.top(UserDetailActivity.class);
        String name = host.text(R.id.txt_name);
        int id = 0;
        for (JsonElement u : store().usersInClass(11)) {
            JsonObject o = u.getAsJsonObject();
            String shown = o.get("display_nm").getAsString();
            // The detail screen may show either the real name or the start of the display name, so
            // both are matched to find the student id.
            if (name.equals(o.get("student_nm").getAsString()) || (!shown.isEmpty() && shown.startsWith(name))) {
                id = o.get("student_id").getAsInt();
            }
        }
        int week = 0;
        // The first object of THIS_WEEK_COIN maps keys to coin counts, and the shown weekly figure
        // is their sum.
        for (java.util.Map.Entry<String, JsonElement> d : store().reportStudent(id).getAsJsonArray("THIS_WEEK_COIN")
                .get(0).getAsJsonObject().entrySet()) {
            week += d.getValue().getAsInt();
        }
        assertEquals(String.format("%,d", week), host.text(R.id.txt_this_week_coin));
        assertEquals(TimeUtil.getReportThisWeekPeriodFormat(), host.text(R.id.txt_coin_period));

        host.tap(R.id.layout_last_week_coin);
        // Choosing last week deselects this week and switches the period label to last week's
        // range.
        assertTrue(host.view(R.id.layout_last_week_coin).isSelected());
        assertFalse(host.view(R.id.layout_this_week_coin).isSelected());
        assertEquals(TimeUtil.getReportLastWeekPeriodFormat(), host.text(R.id.txt_coin_period));
    }
}
