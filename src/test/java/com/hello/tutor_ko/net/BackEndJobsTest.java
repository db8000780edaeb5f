/*
 * Tests that call DataManager, HttpRequesterTutor and the protocol classes directly, without
 * screens, against stub servers. Each request reports to a Reply, which records which of the three
 * listener callbacks fired and with what code. await pumps the main looper until that event
 * arrives and compares it with the expected one. The stubs are restarted before every test so each
 * test starts from seed data, and process state is reset before the class and after each test.
 * login saves the user locally and sets it on the app.
 */
package com.hello.tutor_ko.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hello.tutor_ko.activity.learn.scenario.Scenario;
import com.hello.tutor_ko.application.AppTestSupport;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.database.model.Book;
import com.hello.tutor_ko.database.model.Chapter;
import com.hello.tutor_ko.database.model.ContentGroup;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.net.http.HttpRequesterTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.GetChapterList;
import com.hello.tutor_ko.net.protocol.GetContentList;
import com.hello.tutor_ko.net.protocol.GetPartList;
import com.hello.tutor_ko.net.protocol.report.GetReportUserListLearnStateDetail;
import com.hello.tutor_ko.net.protocol.report.model.ReportLearnState;
import com.hello.tutor_ko.net.protocol.tutor.GetBookListForClass;
import com.hello.tutor_ko.net.protocol.tutor.GetReportUserListInClass;
import com.hello.tutor_ko.net.protocol.tutor.model.AdminInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.ClassInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.MyPageInfoExt;
import com.hello.tutor_ko.net.protocol.tutor.model.PostResultData;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServers;

/** The app's requesters and protocol classes against the stand-in back end (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class BackEndJobsTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own DataManager.
     */
    private final DataManager data = new DataManager();

    /** Keeps the one callback a request gets. */
    static class Reply<T> implements HttpResponseListener<T> {
        /**
         * event is volatile because the callback may set it on another thread while await polls.
         * onResponse writes value before event, so once await sees the event, the value is visible
         * too.
         */
        volatile String event;
        T value;

        @Override
        public void onResponse(int code, JSONObject attr, T response) { value = response; event = "response " + code; }

        @Override
        public void onResponseError(int code, JSONObject attr, String message, String debug) { event = "error " + code; }

        /**
         * The body is part of the event so a test can match a failure exactly, for example "fail
         * 200 no_data".
         */
        @Override
        public void onRequestFail(int code, String body) { event = "fail " + code + " " + body; }
    }

    /** Runs the main looper until the reply is in, checks which callback it was, returns its value. */
    static <T> T await(Reply<T> reply, String event) throws InterruptedException {
        // With no callback after 10 s the loop ends, and the assertion then fails on a null event.
        long end = System.currentTimeMillis() + 10000;
        while (reply.event == null && System.currentTimeMillis() < end) {
            // Running the main looper executes callbacks posted to it; the short sleep lets
            // request threads make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(event, reply.event);
        return reply.value;
    }

    @BeforeClass
    public static void freshProcess() throws Exception {
        // Clears state that other test classes may have left in the process.
        AppTestSupport.resetProcessState();
    }

    @Before
    public void pointAppAtStubs() throws Exception {
        StubServers.stopAll();   // each test starts from the seed data
        // Points the app's request URLs at the freshly started stubs.
        StubServers.pointApp();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    private UserInfo login(int userID) throws InterruptedException {
        Reply<UserInfo> user = new Reply<>();
        data.login(userID, user);
        UserInfo info = await(user, "response 200");
        // Saves the user locally and makes it the app's current user.
        info.save();
        TutorApp.getApplication().setUserInfo(info);
        return info;
    }

    /** The first class of an organization, as the server lists them. */
    private ClassInfo firstClass(int orgID) throws InterruptedException {
        Reply<ArrayList<ClassInfo>> classes = new Reply<>();
        data.loadClasses(orgID, classes);
        // get(0) throws when the organization has no class.
        return await(classes, "response 200").get(0);
    }

    private ArrayList<Part> parts(String book, String chapter, UserInfo user) throws InterruptedException {
        // The listener type is raw ArrayList to match GetPartList, so the result is cast
        // unchecked.
        Reply<ArrayList> parts = new Reply<>();
        new HttpRequesterTutor().request(new GetPartList(book, chapter, user.getClassID(), user.getUserID(), parts));
        return (ArrayList<Part>) await(parts, "response 200");
    }

    @Test
    public void studentPicksClassAndNameAndLogsIn_teacherNeedsThePassword() throws Exception {
        ClassInfo first = firstClass(1);
        Reply<ArrayList<UserInfo>> users = new Reply<>();
        data.loadUsersInClass(first.getClassID(), users);
        UserInfo picked = await(users, "response 200").get(0);

        UserInfo user = login(picked.getUserID());
        assertEquals(picked.getUserName(), user.getUserName());
        assertEquals(first.getClassID(), user.getClassID());
        // The seed gives this student a display name and avatar index 2.
        assertEquals("하늘", user.getDisplayName());
        assertEquals(2, user.getAvatarIndex());

        Reply<AdminInfo> wrong = new Reply<>();
        data.loginTeacher("teacher", "0000", wrong);
        // The wrong password ends in onRequestFail with code 200 and body no_data, not in
        // onResponseError.
        await(wrong, "fail 200 no_data");
        Reply<AdminInfo> teacher = new Reply<>();
        data.loginTeacher("teacher", "1234", teacher);
        // The teacher belongs to organization 1.
        assertEquals(1, await(teacher, "response 200").getOrgID());
    }

    @Test
    public void booksChaptersPartsAndContentsOfAClass() throws Exception {
        UserInfo user = login(101);
        Reply<ArrayList<Book>> books = new Reply<>();
        new HttpRequesterTutor().request(new GetBookListForClass(user.getClassID(), user.getUserID(), books));
        ArrayList<Book> list = await(books, "response 200");
        // The class's books come in order: the default book first, the level book second.
        assertEquals(Book.BookType.DEFAULT, list.get(0).getBookType());
        assertEquals(Book.BookType.LEVEL, list.get(1).getBookType());

        Book book = list.get(0);
        Reply<ArrayList<Chapter>> chapters = new Reply<>();
        new HttpRequesterTutor().request(new GetChapterList(book.getBookID(), user.getClassID(), user.getUserID(), chapters));
        Chapter chapter = await(chapters, "response 200").get(0);

        ArrayList<Part> parts = parts(book.getBookID(), chapter.getChapterID(), user);
        Part.PartType[] types = new Part.PartType[parts.size()];
        for (int i = 0; i < types.length; i++) types[i] = parts.get(i).getPartType();
        assertArrayEquals(new Part.PartType[] {Part.PartType.WORD, Part.PartType.BASIC, Part.PartType.Dialogue, Part.PartType.Reading}, types);

        Reply<ArrayList> groups = new Reply<>();
        // The basic part's first content carries the same ### placeholder in both languages.
        new HttpRequesterTutor().request(new GetContentList(parts.get(1).getPartUID(), groups));
        ContentGroup group = (ContentGroup) await(groups, "response 200").get(0);
        assertEquals("I am a ###.", group.getContents().get(0).getSourceContent());
        assertEquals("저는 ###입니다.", group.getContents().get(0).getTranslateContent());
    }

    @Test
    public void theTeachersLearnStateSaysNotStartedWhereAStudentHasNoResult() throws Exception {
        Reply<ReportLearnState> state = new Reply<>();
        new HttpRequesterTutor().request(new GetReportUserListLearnStateDetail(1, 11, "BK-KOR1", "KOR1-C1", state));
        ReportLearnState report = await(state, "response 200");
        // parts in order: word, basic, dialogue, reading
        assertEquals(-1, report.mapStudent.get(101).get(0).finish);   // no result at all
        assertEquals(1, report.mapStudent.get(102).get(0).finish);    // words learned
        assertEquals(-1, report.mapStudent.get(102).get(2).finish);   // dialogue never studied
    }

    @Test
    public void aPostedResultShowsInMyPageTheClassReportAndThePartList() throws Exception {
        UserInfo user = login(103);
        Reply<MyPageInfoExt> before = new Reply<>();
        data.getMyPageInfoExt(user.getOrgID(), user.getClassID(), user.getUserID(), before);
        MyPageInfoExt page = await(before, "response 200");

        // Index 2 is the dialogue part, which starts unlearned (0).
        Part dialogue = parts("BK-KOR1", "KOR1-C1", user).get(2);
        assertEquals(0, dialogue.getLearnStatus());
        // An EXERCISE result with 4 points and 3 + 2 = 5 coins; my page is expected to grow by
        // exactly these amounts.
        PostResultData result = new PostResultData(dialogue, null, null, Scenario.ScenarioType.EXERCISE, 1);
        result.setPoint(4);
        result.setAccuracyCoin(3);
        result.setLearnCoin(2);
        Reply<PostResultData.ResultResponse> sent = new Reply<>();
        // sendResultToTutor takes a one-argument callback; the lambda forwards the answer to the
        // Reply as a 200 response so await works unchanged.
        data.sendResultToTutor(result, answer -> sent.onResponse(200, null, (PostResultData.ResultResponse) answer));
        assertTrue(await(sent, "response 200").isSuccess);

        Reply<MyPageInfoExt> after = new Reply<>();
        data.getMyPageInfoExt(user.getOrgID(), user.getClassID(), user.getUserID(), after);
        MyPageInfoExt now = await(after, "response 200");
        assertEquals(page.getTot_coin() + 5, now.getTot_coin());
        assertEquals(page.getTot_speak() + 4, now.getTot_speak());

        Reply<ArrayList<UserInfo>> report = new Reply<>();
        // The class report of the organization's first class must list this student with the same
        // coin total as my page.
        data.loadReportUsersInClass(firstClass(user.getOrgID()), report);
        UserInfo inReport = null;
        for (UserInfo u : await(report, "response 200")) if (u.getUserID() == user.getUserID()) inReport = u;
        assertEquals(now.getTot_coin(), inReport.getTotalCoin());

        // After the post, the part list reports the dialogue part as learned (1).
        assertEquals(1, parts("BK-KOR1", "KOR1-C1", user).get(2).getLearnStatus());
    }

    @Test
    public void classAveragesStayWhenTheReportComesOneKeyAnElement() throws Exception {
        ClassInfo whole = firstClass(1);
        Reply<ArrayList<UserInfo>> users = new Reply<>();
        data.loadReportUsersInClass(whole, users);
        await(users, "response 200");
        assertTrue(whole.getThisWeekCoin() > 0 && whole.getTotalSpeech() > 0);

        // the same reply with the class average, the student list and the grade set in one element each
        JSONObject reply = new JSONObject(StubServers.startAll().store.reportClass(whole.getClassID()).toString());
        JSONArray elements = new JSONArray();
        for (Iterator<String> keys = reply.keys(); keys.hasNext(); ) {
            String key = keys.next();
            elements.put(new JSONObject().put(key, reply.get(key)));
        }
        ClassInfo split = firstClass(1);
        // Feeds that array straight to the protocol's onResponse, without a network call; the
        // split ClassInfo must get the same weekly coins and total speech as the whole reply.
        new GetReportUserListInClass(split, new Reply<ArrayList<UserInfo>>()).onResponse(200, null, elements);
        assertEquals(whole.getThisWeekCoin(), split.getThisWeekCoin());
        assertEquals(whole.getLastWeekCoin(), split.getLastWeekCoin());
        assertEquals(whole.getTotalSpeech(), split.getTotalSpeech());
    }
}
