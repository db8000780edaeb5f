/*
 * Tests how HttpRequesterTutor handles status codes and DATA bodies, using a real HttpServer on a
 * loopback port. Before each test the requester's static TUTOR_SERVER_URL is pointed at that
 * server. Each test queues canned status and body replies per path and sends one protocol request.
 * It then pumps the Robolectric main looper until the listener has logged the expected callbacks
 * in events. The handler also records each request path with its Authorization header, so the
 * token test can inspect the replayed call.
 */
package com.hello.tutor_ko.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hello.tutor_ko.application.AppTestSupport;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.net.protocol.tutor.GetClassList;
import com.hello.tutor_ko.net.protocol.tutor.PutClassInfoLock;
import com.hello.tutor_ko.net.protocol.tutor.PutPhoneNumber;
import com.hello.tutor_ko.net.protocol.tutor.model.ClassInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the Tutor requester reads the server's status and DATA, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTutorTest {

    /**
     * Path the server expects for GetClassList; requestClasses passes org 7, which matches the 7
     * in this path.
     */
    private static final String CLASSES = "/api/device/org/7/class/";

    private HttpServer server;
    /** Replies per path, served in order: {status, body}. */
    private final Map<String, ArrayDeque<Object[]>> replies = new HashMap<>();
    /**
     * Synchronized because the server's dispatch thread appends here while the test thread reads
     * the list.
     */
    private final List<String> authorizations = Collections.synchronizedList(new ArrayList<String>());

    /** Callbacks in arrival order, e.g. "response 200", "fail 401". */
    private final List<String> events = new ArrayList<>();
    /**
     * Last object passed to onResponse; tests cast it to whatever the protocol's parser builds,
     * such as an ArrayList of ClassInfo or a Boolean.
     */
    private Object data;

    private final HttpResponseListener<Object> listener = new HttpResponseListener<Object>() {
        @Override
        public void onResponse(int code, JSONObject attr, Object response) {
            events.add("response " + code);
            data = response;
        }

        @Override
        public void onResponseError(int code, JSONObject attr, String errorMessage, String debugMessage) {
            events.add("error " + code);
        }

        @Override
        public void onRequestFail(int code, String body) {
            // Includes the body, so an empty DATA list shows up as "fail 200 no_data".
            events.add("fail " + code + " " + body);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, and backlog 0 uses the system default, so parallel
        // runs do not collide.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        // This field is static, so it is rewritten before every test to match the fresh server's
        // port.
        HttpRequesterBase.TUTOR_SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @BeforeClass
    public static void freshProcess() throws Exception {
        // Also resets state before the first test, so a token left by an earlier class cannot make
        // the token test's assertNull fail.
        AppTestSupport.resetProcessState();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        AppTestSupport.resetProcessState();
    }

    private void reply(String path, int status, String body) {
        synchronized (replies) {
            // Replies queue in call order per path, so two replies on CLASSES are served first the
            // 401 and then the 200.
            replies.computeIfAbsent(path, k -> new ArrayDeque<>()).add(new Object[] {status, body});
        }
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        // Drains the request body before replying.
        exchange.getRequestBody().readAllBytes();
        authorizations.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
        Object[] next;
        synchronized (replies) {
            ArrayDeque<Object[]> queue = replies.get(exchange.getRequestURI().getPath());
            // A path with no queued reply, or whose queue is used up, gets 404 with "{}" instead
            // of throwing.
            next = queue == null || queue.isEmpty() ? new Object[] {404, "{}"} : queue.poll();
        }
        byte[] body = ((String) next[1]).getBytes(StandardCharsets.UTF_8);
        // Sent on every reply, including the 401 that starts the token exchange.
        exchange.getResponseHeaders().add("WWW-Authenticate", "Bearer");
        exchange.sendResponseHeaders((Integer) next[0], body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the main looper until `count` callbacks have arrived. */
    private void awaitEvents(int count) throws InterruptedException {
        // Ten-second deadline; if callbacks are still missing, the assert below prints the ones
        // that did arrive.
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            // Listener callbacks run only when the paused main looper is idled; the short sleep
            // gives the network thread time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("callbacks: " + events, count, events.size());
    }

    @SuppressWarnings("unchecked")
    private void requestClasses() {
        // Raw cast, because the protocol constructors take a typed listener while this one is
        // HttpResponseListener<Object>.
        new HttpRequesterTutor().request(new GetClassList(7, (HttpResponseListener) listener));
    }

    @Test
    public void dataArrayGivesOneItemPerElement() throws Exception {
        reply(CLASSES, 200, "{\"DATA\":[{\"class_id\":1,\"class_nm\":\"A\"},{\"class_id\":2,\"class_nm\":\"B\"}]}");
        requestClasses();
        awaitEvents(1);
        assertEquals("response 200", events.get(0));
        // The two-element DATA array becomes a two-item list, in the same order as the JSON.
        ArrayList<ClassInfo> classes = (ArrayList<ClassInfo>) data;
        assertEquals(2, classes.size());
        assertEquals("B", classes.get(1).getClassName());
    }

    @Test
    public void emptyDataListIsAFailure() throws Exception {
        reply(CLASSES, 200, "{\"DATA\":[]}");
        requestClasses();
        awaitEvents(1);
        // A 200 reply with an empty DATA list still goes to onRequestFail, not onResponse.
        assertEquals("fail 200 no_data", events.get(0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void dataSuccessHandsTheWholeBodyToTheParser() throws Exception {
        reply("/api/device/class/lock/", 200, "{\"DATA\":\"SUCCESS\"}");
        new HttpRequesterTutor().request(new PutClassInfoLock(3, true, (HttpResponseListener) listener));
        awaitEvents(1);
        assertEquals("response 200", events.get(0));
        // The parser turns the body {"DATA":"SUCCESS"} into Boolean.TRUE.
        assertEquals(Boolean.TRUE, data);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aBodyThatCannotBeWrittenIsAFailure() throws Exception {
        reply("/api/manager/student/", 200, "{\"DATA\":\"SUCCESS\"}");
        // a student record without area, birth date or manager: the body cannot be built
        TutorApp.getApplication().setUserInfo(new UserInfo(new JSONObject("{\"student_id\":5,\"student_nm\":\"A\"}")));
        new HttpRequesterTutor().request(new PutPhoneNumber("010-1234-5678", (HttpResponseListener) listener));
        awaitEvents(1);
        // Only the prefix is checked, because the failure code and body are not fixed here.
        assertTrue(events.get(0), events.get(0).startsWith("fail "));
    }

    @Test
    public void unauthorizedGetsATokenAndReplaysTheRequest() throws Exception {
        assertNull(TutorApp.getApplication().getTokenTutor());
        // The order of these three replies is the expected sequence: CLASSES gets 401, then
        // /oauth/token issues tok-1, then the replayed CLASSES gets 200.
        reply(CLASSES, 401, "{\"error\":\"invalid_token\"}");
        reply("/oauth/token", 200, "{\"value\":\"tok-1\",\"expiration\":" + System.currentTimeMillis()
                + ",\"tokenType\":\"bearer\",\"refreshToken\":{\"value\":\"ref-1\",\"expiration\":0}}");
        reply(CLASSES, 200, "{\"DATA\":[{\"class_id\":1,\"class_nm\":\"A\"}]}");

        requestClasses();
        awaitEvents(2);

        // The 401 is still reported to the listener, before the replayed response arrives.
        assertTrue(events.get(0), events.get(0).startsWith("fail 401"));
        assertEquals("response 200", events.get(1));
        assertEquals(1, ((ArrayList<?>) data).size());
        assertEquals("tok-1", TutorApp.getApplication().getTokenTutor().getValue());
        // The replayed request carries the new token's signature.
        String replayed = authorizations.get(authorizations.size() - 1);
        // The last recorded request must be the replayed CLASSES call, with an Authorization value
        // starting "Signing nonce=".
        assertTrue(replayed, replayed.startsWith(CLASSES + " Signing nonce="));
    }
}
