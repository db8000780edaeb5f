/*
 * Exercises the student's my page, its full month history and the older my page against the stub
 * server. Each test logs in a student through AppStart and reads the figures it expects straight
 * from the StubStore, so the assertions follow the store's data rather than fixed numbers. The
 * store helpers take the ids the store uses (class 11, students 101 and 102). The phone test
 * writes to the store and puts the old value back itself. Two scans map store data onto the
 * screen: phoneOf walks a class's users, and position walks the calendar grid.
 */
package com.hello.tutor_ko.activity.mypage;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hello.tutor_ko.R;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.net.protocol.tutor.model.MyPageInfoExt;
import com.hello.tutor_ko.utils.Preferences;
import com.hello.tutor_ko.utils.StringKey;
import com.hello.tutor_ko.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import host.AppStart;
import stubs.server.StubStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My page, the month's learning history, the older my page. */
@RunWith(RobolectricTestRunner.class)
public class MyPageJobsTest {

    private AppHost host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    /**
     * The StubStore behind the running stub servers, used both to read expected figures and to
     * change a student.
     */
    private StubStore store() {
        return AppStart.servers().store;
    }

    /**
     * Logs in with the trial auth code and organisation and the given class and student, opens my
     * page from the main button, and fails unless MyPageExtActivity ends up on top.
     */
    private AppHost myPage(String className, String student) {
        host = AppStart.student(StringKey.CONSTANT_TRIAL_AUTH_CODE, StringKey.CONSTANT_TRIAL_ORG_NAME, className, student, false);
        host.tap(R.id.btn_my_page);
        host.top(MyPageExtActivity.class);
        return host;
    }

    @Test
    public void myPageShowsTheServersFiguresGuidesAndEvent() {
        myPage("체험반", "이민준");
        // Student 102's my-page reply, whose first REPORT and SPEAK_PART_TYPE entries feed the
        // assertions below.
        JsonObject page = store().myPage(102);
        JsonObject report = page.getAsJsonArray("REPORT").get(0).getAsJsonObject();
        JsonObject parts = page.getAsJsonArray("SPEAK_PART_TYPE").get(0).getAsJsonObject();

        assertEquals(String.valueOf(report.get("month").getAsInt()), host.text(R.id.txt_month));
        // Coin and point figures are shown with a grouping separator, for example 12345 as 12,345,
        // so the expected text uses the %,d format.
        assertEquals(String.format("%,d", report.get("tot_coin").getAsInt()), host.text(R.id.txt_total_coin));
        assertEquals(String.format("%,d", report.get("month_coin_study").getAsInt()), host.text(R.id.txt_study_coin));
        assertEquals(String.format("%,d", parts.get("word").getAsInt()), host.text(R.id.txt_this_month_word_point));
        assertEquals(String.format("%,d", report.get("tot_speak").getAsInt()), host.text(R.id.txt_totla_speak_point));
        assertEquals(String.valueOf(report.get("month_login").getAsInt()), host.text(R.id.txt_this_month_login_count));
        assertEquals("코인 모으기", host.text(R.id.txt_event_title));   // the ongoing event beats the ended one
        assertTrue(host.text(R.id.txt_version).startsWith("현재 버전"));

        // the grade ladder: the avatar stands at my grade; the next grade's balloon tells the points needed
        int grade = MyPageInfoExt.Grade.getEnum(report.get("my_grade").getAsString()).getIdx();
        int[] profiles = {R.id.layout_profile_olive, R.id.layout_profile_aqua, R.id.layout_profile_rose,
                R.id.layout_profile_silver, R.id.layout_profile_gold};
        assertEquals(View.VISIBLE, host.view(profiles[grade]).getVisibility());
        // Gold, index 4, has no next grade, so the balloon check runs only below it.
        if (grade < 4) {
            int[] levels = {R.id.img_level_olive, R.id.img_level_aqua, R.id.img_level_rose, R.id.img_level_silver, R.id.img_level_gold};
            int[] balloons = {R.id.layout_balloon_olive, R.id.layout_balloon_aqua, R.id.layout_balloon_rose,
                    R.id.layout_balloon_silver, R.id.layout_balloon_gold};
            int[] next = {R.id.txt_next_oliver, R.id.txt_next_aqua, R.id.txt_next_rose, R.id.txt_next_silver, R.id.txt_next_gold};
            // Tapping the next grade's level icon shows its balloon, which holds the points still
            // needed with a leading plus sign.
            host.tap(levels[grade + 1]);
            assertEquals(View.VISIBLE, host.view(balloons[grade + 1]).getVisibility());
            assertEquals("+" + report.get("next_grade").getAsInt(), host.text(next[grade + 1]));
        }

        host.tap(R.id.btn_coin_speak_guide);
        assertNotNull(host.dialog());
        host.tap(R.id.btn_close);
        host.tap(R.id.btn_tutor_level_guide);
        // The level guide's bonus line is the guide_tutor_level6 string formatted with the app's
        // lvpass value.
        String bonus = TutorApp.getApplication().getString(R.string.guide_tutor_level6,
                TutorApp.getApplication().getAchieveInfo().getLvpass());
        assertEquals(bonus, host.text(R.id.txt_level_bonus));
        host.tap(R.id.btn_close);
        assertNull(host.dialog());
    }

    @Test
    public void parentPhoneIsSavedFromMyPage() {
        myPage("체험반", "김하늘");
        // The current parent number is kept first so the finally block can write it back whether
        // or not the assertions pass, leaving the store as it was found.
        String before = phoneOf(11, 101);
        try {
            host.tap(R.id.btn_edit_profile_phone);
            host.type(R.id.edit_phone_number, "01012345678");
            host.tap(R.id.btn_ok);
            // Confirming the dialog must store the typed number in the server record of student
            // 101.
            assertEquals("01012345678", phoneOf(11, 101));
        } finally {
            JsonObject restore = new JsonObject();
            restore.addProperty("student_id", 101);
            restore.addProperty("parent_tel", before);
            store().updateStudent(restore);
        }
    }

    /**
     * Walks the users of the class and returns the stored parent number of the matching student,
     * and fails the test when the student is absent.
     */
    private String phoneOf(int classId, int studentId) {
        for (JsonElement u : store().usersInClass(classId)) {
            if (u.getAsJsonObject().get("student_id").getAsInt() == studentId) {
                return u.getAsJsonObject().get("parent_tel").getAsString();
            }
        }
        throw new AssertionError("no student " + studentId);
    }

    @Test
    public void fullHistoryShowsTheMonthDayByDay() {
        myPage("체험반", "이민준");
        host.tap(R.id.layout_go_all_history);
        MyPageLearnDetailActivity detail = host.top(MyPageLearnDetailActivity.class);

        // the student logged in today, so today has an entry of this month's calendar
        Calendar today = Calendar.getInstance();
        JsonObject month = store().calendar(11, 102, TimeUtil.getMonthLearnStartFormat(today));
        // Matches today's entry by its -DD day suffix, for example -07 on the 7th; if several
        // entries matched, the last one would win.
        JsonObject day = null;
        for (JsonElement e : month.getAsJsonArray("CALENDAR_DATA")) {
            if (e.getAsJsonObject().get("start").getAsString().endsWith(String.format("-%02d", today.get(Calendar.DAY_OF_MONTH)))) {
                day = e.getAsJsonObject();
            }
        }
        // The login at the start of the test is what gives today an entry, so a null here means
        // today's data did not reach the store.
        assertNotNull(day);
        JsonObject state = month.getAsJsonArray("MONTH_STATE").get(0).getAsJsonObject();
        assertEquals(String.format("%,d", state.get("month_coin").getAsInt()), host.text(R.id.txt_month_coin));
        assertEquals(String.format("%,d", state.get("tot_speak").getAsInt()), host.text(R.id.txt_total_speak));

        GridView grid = (GridView) host.view(R.id.grid_calendar);
        // The grid includes cells from neighbouring months, so the cell is found by comparing
        // dates rather than by day number.
        int pos = position(grid, today);
        View cell = grid.getAdapter().getView(pos, null, grid);
        assertEquals(String.valueOf(day.get("coin").getAsInt()), ((TextView) cell.findViewById(R.id.txt_coin)).getText().toString());

        // performItemClick takes the child view, whose index is the adapter position minus the
        // first visible position.
        grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, 0);
        // Lets the click's work finish before the day panel is read.
        host.idle();
        assertEquals(TimeUtil.getMonthLearnTitleFormat(today), host.text(R.id.txt_day_title));
        assertEquals(String.format("%,d", day.get("speak").getAsInt()), host.text(R.id.txt_day_speak));
        assertEquals(String.valueOf(day.get("login").getAsInt()), host.text(R.id.txt_day_login));

        // the previous month comes from the server for that month
        host.tap(R.id.btn_prev_month);
        Calendar prev = (Calendar) today.clone();
        prev.add(Calendar.MONTH, -1);
        // Calendar.MONTH counts from 0, so 1 is added for the label; in January the previous month
        // is December and shows as 12월.
        assertEquals((prev.get(Calendar.MONTH) + 1) + "월", host.text(R.id.txt_month));
        JsonObject prevState = store().calendar(11, 102, TimeUtil.getMonthLearnStartFormat(prev))
                .getAsJsonArray("MONTH_STATE").get(0).getAsJsonObject();
        assertEquals(String.format("%,d", prevState.get("month_coin").getAsInt()), host.text(R.id.txt_month_coin));
        // Moving to another month hides the day panel that the click opened.
        assertEquals(View.GONE, detail.findViewById(R.id.layout_day).getVisibility());
    }

    /**
     * Returns the first grid position whose Date has the same month and day of month; the year is
     * not compared. Fails when no cell matches.
     */
    private static int position(GridView grid, Calendar day) {
        for (int i = 0; i < grid.getCount(); i++) {
            Calendar c = Calendar.getInstance();
            c.setTime((Date) grid.getItemAtPosition(i));
            if (c.get(Calendar.MONTH) == day.get(Calendar.MONTH) && c.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)) {
                return i;
            }
        }
        throw new AssertionError("no cell for the day");
    }

    @Test
    public void olderMyPageShowsTheWeeksCoinsUnderTheirDaysAndTheGrades() {
        host = AppStart.student(StringKey.CONSTANT_TRIAL_AUTH_CODE, StringKey.CONSTANT_TRIAL_ORG_NAME, "체험반", "이민준", false);
        // The older page is started with an explicit intent from the top activity, and idle lets
        // it come up before it is looked up.
        host.top().startActivity(new Intent(host.top(), MyPageActivity.class));
        host.idle();
        MyPageActivity page = host.top(MyPageActivity.class);
        int week = 0;
        // The week total is the sum of all day values in the first WEEK_COIN object, and it must
        // appear inside the guide_my_this_week_coin text.
        for (java.util.Map.Entry<String, JsonElement> d : store().myPageOld(11, 102).getAsJsonArray("WEEK_COIN")
                .get(0).getAsJsonObject().entrySet()) {
            week += d.getValue().getAsInt();
        }
        assertEquals(page.getString(R.string.guide_my_this_week_coin, week), host.text(R.id.txt_week_coin));
        // the chart's labels run in the order of the day values: today's coins sit under today's name
        String[] labels = page.getResources().getStringArray(R.array.week_name_myinfo);
        // DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes the label array; the label
        // there must be today's short English weekday name.
        assertEquals(new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date()),
                labels[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
        // the student's own grade stands among the five, each telling its head count
        int shown = 0;
        for (int id : new int[]{R.id.layout_profile_gold, R.id.layout_profile_silver, R.id.layout_profile_rose,
                R.id.layout_profile_aqua, R.id.layout_profile_olive}) {
            if (host.view(id).getVisibility() == View.VISIBLE) shown++;
        }
        // Exactly one of the five grade profiles is visible, the student's own.
        assertEquals(1, shown);
        assertTrue(host.text(R.id.txt_gold).endsWith(page.getString(R.string.title_people)));
    }
}
