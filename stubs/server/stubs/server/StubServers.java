/*
 * Stand-in for the back end the app talks to: the tutor, contents and chat HTTP servers, the static
 * file server (book covers, content images) and the TTS socket server (Pttsnet BUFFER exchange).
 * All on 127.0.0.1; data from StubStore (stubs/seed.json).
 *
 * Use from a Robolectric host or test, after the Application has been created (TutorApp.initialize()
 * calls HttpRequesterBase.setDebugServer, which resets the server fields):
 *     StubServers servers = StubServers.startAll();   // once per class loader, free ports
 *     StubServers.pointApp();                         // HttpRequesterBase URLs and TTS host/port -> 127.0.0.1
 * On its own: java ... stubs.server.StubServers [tutorPort contentsPort chatPort staticPort ttsPort]
 * (0 or no argument = a free port; the seed file is -Dstubs.seed=..., default stubs/seed.json).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hello.tutor_ko.net.http.HttpRequesterBase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServers {

    public static final String HOST = "127.0.0.1";
    private static StubServers running;

    public final StubStore store;
    public final int tutorPort, contentsPort, chatPort, staticPort, ttsPort;
    private final List<HttpServer> http = new ArrayList<>();
    private final ServerSocket tts;

    /** A reply: HTTP status and body. */
    static class Reply {
        final int status;
        final byte[] body;
        final String type;
        Reply(int status, byte[] body, String type) { this.status = status; this.body = body; this.type = type; }
        static Reply json(int status, JsonElement e) {
            return new Reply(status, e.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        }
    }

    interface Route { Reply route(String method, List<String> seg, HttpExchange ex, byte[] body) throws Exception; }

    public StubServers(StubStore store, int tutor, int contents, int chat, int statics, int ttsPort) throws IOException {
        this.store = store;
        tutorPort = serve(tutor, this::tutor);
        contentsPort = serve(contents, this::contents);
        chatPort = serve(chat, this::chat);
        staticPort = serve(statics, this::statics);
        tts = new ServerSocket(ttsPort, 50, InetAddress.getByName(HOST));
        this.ttsPort = tts.getLocalPort();
        Thread t = new Thread(this::ttsLoop, "stub-tts");
        t.setDaemon(true);
        t.start();
    }

    /** Starts all servers on free ports, once per class loader, and returns them. */
    public static synchronized StubServers startAll() throws IOException {
        if (running == null)
            running = new StubServers(new StubStore(StubStore.readSeed(Paths.get(System.getProperty("stubs.seed", "stubs/seed.json")))), 0, 0, 0, 0, 0);
        return running;
    }

    public static synchronized void stopAll() {
        if (running == null) return;
        for (HttpServer s : running.http) s.stop(0);
        try { running.tts.close(); } catch (IOException ignored) { }
        running = null;
    }

    /**
     * Points the app at the running servers: the nine server fields of HttpRequesterBase and its TTS
     * host/port (read by DTTSManager).
     */
    public static synchronized void pointApp() throws Exception {
        StubServers s = startAll();
        String statics = "http://" + HOST + ":" + s.staticPort;
        HttpRequesterBase.TUTOR_SERVER_URL = "http://" + HOST + ":" + s.tutorPort;
        HttpRequesterBase.CONTENTS_SERVER_URL = "http://" + HOST + ":" + s.contentsPort;
        HttpRequesterBase.CHAT_SERVER_URL = "http://" + HOST + ":" + s.chatPort;
        HttpRequesterBase.CONTENTS_STATIC_SEVER_URL = statics;
        HttpRequesterBase.TUTOR_STATIC_SEVER_URL = statics + "/static";
        HttpRequesterBase.TUTOR_STATIC_DATA_SERVER_URL = statics + "/static/data/";
        HttpRequesterBase.CONTENTS_STATIC_DATA_SERVER_URL = statics + "/static/data/";
        HttpRequesterBase.CHAT_STATIC_SEVER_URL = statics + "/images";
        HttpRequesterBase.CHAT_STATIC_DATA_SERVER_URL = statics + "/data";
        HttpRequesterBase.URL_TTS_SERVER = HOST;
        HttpRequesterBase.PORT_TTS_SERVER = String.valueOf(s.ttsPort);
    }

    public static void main(String[] args) throws Exception {
        int[] p = new int[5];
        for (int n = 0; n < args.length && n < 5; n++) p[n] = Integer.parseInt(args[n]);
        StubServers s = new StubServers(new StubStore(StubStore.readSeed(Paths.get(System.getProperty("stubs.seed", "stubs/seed.json")))),
                p[0], p[1], p[2], p[3], p[4]);
        System.out.println("tutor http://" + HOST + ":" + s.tutorPort + "  contents http://" + HOST + ":" + s.contentsPort
                + "  chat http://" + HOST + ":" + s.chatPort + "  static http://" + HOST + ":" + s.staticPort + "  tts " + HOST + ":" + s.ttsPort);
    }

    // ------------------------------------------------------------------ HTTP plumbing
    private int serve(int port, Route route) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        server.createContext("/", ex -> handle(ex, route));
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; }));
        server.start();
        http.add(server);
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex, Route route) throws IOException {
        Reply reply;
        try {
            // The app encodes the path as a form (URLEncoder): split on '/', then decode each segment.
            List<String> seg = new ArrayList<>();
            for (String part : ex.getRequestURI().getRawPath().split("/"))
                if (!part.isEmpty()) seg.add(URLDecoder.decode(part, "UTF-8"));
            // Bodies come chunked (setChunkedStreamingMode); the JDK server de-chunks them.
            byte[] body = ex.getRequestBody().readAllBytes();
            reply = route.route(ex.getRequestMethod(), seg, ex, body);
            if (reply == null) reply = Reply.json(404, StubStore.obj("message", "no route " + ex.getRequestURI()));
        } catch (Exception e) {
            reply = Reply.json(400, StubStore.obj("message", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
    }

    /** The wildcard values when seg matches pattern ("a/*\/b"), else null. */
    static String[] match(List<String> seg, String pattern) {
        String[] p = pattern.split("/");
        if (p.length != seg.size()) return null;
        List<String> w = new ArrayList<>();
        for (int n = 0; n < p.length; n++) {
            if (p[n].equals("*")) w.add(seg.get(n));
            else if (!p[n].equals(seg.get(n))) return null;
        }
        return w.toArray(new String[0]);
    }

    static int n(String s) { return Integer.parseInt(s.trim()); }

    /** URL-encoded form body "a=b&c=d" in UTF-8. */
    static Map<String, String> form(byte[] body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static JsonObject jsonBody(byte[] body) {
        return body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // tutor replies: lists and objects under DATA, status replies as DATA "SUCCESS"
    static Reply list(JsonArray a) { return Reply.json(200, StubStore.obj("DATA", a)); }
    static Reply one(JsonObject o) { return list(o == null ? new JsonArray() : StubStore.arr(o)); }
    static Reply status(boolean ok) { return Reply.json(ok ? 200 : 400, StubStore.obj("DATA", ok ? "SUCCESS" : "FAIL")); }
    // contents and chat replies
    static Reply envelope(JsonElement data) {
        return Reply.json(200, StubStore.obj("responseCode", 200, "attr", new JsonObject(), "data", data));
    }
    static Reply error(int code, String msg) {
        return Reply.json(code, StubStore.obj("responseCode", code, "attr", new JsonObject(), "errorMessage", msg, "debugMessage", msg));
    }

    // ------------------------------------------------------------------ tutor server
    private Reply tutor(String method, List<String> seg, HttpExchange ex, byte[] body) {
        StubStore st = store;
        String[] m;
        boolean get = method.equals("GET");
        if (method.equals("POST") && match(seg, "oauth/token") != null) {
            JsonObject token = st.token(form(body));
            // 400/401 here would make the app ask again forever: refuse with 403.
            return token != null ? Reply.json(200, token) : Reply.json(403, StubStore.obj("error", "invalid_grant"));
        }
        if (get && match(seg, "api/book") != null) return envelope(st.allBooks());     // read by HttpRequesterContents
        if (get && (m = match(seg, "api/device/org/class/student/*/login")) != null) {
            JsonObject login = st.login(n(m[0]));
            return login != null ? Reply.json(200, login) : list(new JsonArray());
        }
        if (get && (m = match(seg, "api/device/org/class/student/point/*")) != null) {
            JsonObject s = st.students.get(n(m[0]));
            return one(s == null ? null : StubStore.pick(st.user(s), "student_id", "ranking_point", "total_coin"));
        }
        if (get && (m = match(seg, "api/device/org/class/*/student")) != null) return list(st.usersInClass(n(m[0])));
        if (get && (m = match(seg, "api/device/org/*/class")) != null) return list(st.classList(n(m[0])));
        if (get && (m = match(seg, "api/device/org/*")) != null) return one(st.orgByAuthCode(m[0]));
        if (get && (m = match(seg, "api/manager/org/*")) != null) return one(st.orgById(n(m[0])));
        if (get && (m = match(seg, "api/manager/login/*/*")) != null) return one(st.teacher(m[0], m[1]));
        if (get && (m = match(seg, "api/manager/class/*")) != null) {
            JsonObject c = st.classes.get(n(m[0]));
            return one(c == null ? null : st.classInfo(c));
        }
        if (get && match(seg, "api/manager/point/distribution") != null) return one(st.distribution());
        if (method.equals("POST") && match(seg, "api/manager/point") != null) {
            JsonObject b = jsonBody(body);
            return status(b != null && st.addPoint(StubStore.i(b, "student_id"), StubStore.i(b, "point")));
        }
        if (method.equals("PUT") && match(seg, "api/manager/student") != null) {
            JsonObject b = jsonBody(body);
            return status(b != null && st.updateStudent(b));
        }
        if (method.equals("PUT") && match(seg, "api/device/class/lock") != null) {
            JsonObject b = jsonBody(body);
            return status(b != null && st.lockClass(StubStore.i(b, "class_id"), StubStore.i(b, "student_display_lock")));
        }
        if (method.equals("POST") && (match(seg, "api/device/study/result2") != null || match(seg, "api/device/study/result") != null)) {
            JsonObject b = jsonBody(body), r = b == null ? null : st.postResult(b);
            return r != null ? Reply.json(200, r) : status(false);
        }
        if (!get) return null;
        if ((m = match(seg, "api/device/report/student/*")) != null) return one(st.reportStudent(n(m[0])));
        if ((m = match(seg, "api/device/report/org/*")) != null) return list(st.classList(n(m[0])));
        if ((m = match(seg, "api/device/report/class/*")) != null) return one(st.reportClass(n(m[0])));
        if ((m = match(seg, "api/device/class/report/main/*/*")) != null) return one(st.myPage(n(m[1])));
        if ((m = match(seg, "api/device/class/report/mypage/*/*/*")) != null) return one(st.myPage(n(m[2])));
        if ((m = match(seg, "api/device/study/my/book/*/*")) != null) return list(st.userLearnMap(n(m[1])));
        if ((m = match(seg, "api/device/study/my/*/*")) != null) {             // read whole, no DATA
            JsonObject o = st.myPageOld(n(m[0]), n(m[1]));
            return Reply.json(200, o == null ? new JsonObject() : o);
        }
        if ((m = match(seg, "api/device/message/*/*/*")) != null) return one(st.notice(n(m[0])));
        if ((m = match(seg, "api/device/book/*")) != null) return list(st.bookMap(m[0]));
        // same shapes under class/book: the literal "contents" first, then by segment count
        if ((m = match(seg, "api/device/class/book/contents/*")) != null) {
            JsonArray g = st.contents(m[0]);
            return list(g == null ? new JsonArray() : g);
        }
        if ((m = match(seg, "api/device/class/book/*")) != null) return list(st.classBooks(n(m[0]), 0));
        if ((m = match(seg, "api/device/class/book/*/*")) != null) return list(st.classBooks(n(m[0]), n(m[1])));
        if ((m = match(seg, "api/device/class/book/*/*/*")) != null) return one(st.chapterList(m[0], n(m[2])));
        if ((m = match(seg, "api/device/class/book/*/*/*/*")) != null) return one(st.partList(m[1], n(m[3])));
        if ((m = match(seg, "api/device/class/levelbook/quiz/type/*/*/*")) != null) return list(st.levelQuizStatus(m[0], n(m[2])));
        if ((m = match(seg, "api/device/class/levelbook/*/*/*")) != null) return one(st.levelChapterList(m[0], n(m[2])));
        if ((m = match(seg, "api/device/class/bookchapter/*")) != null) return one(st.reportChapters(m[0]));
        if ((m = match(seg, "api/device/teacher/report/class/grade/*")) != null) return list(st.reportClasses(n(m[0]), 0));
        if ((m = match(seg, "api/device/teacher/report/class/point/*/*")) != null) return list(st.reportClasses(n(m[0]), n(m[1])));
        if ((m = match(seg, "api/device/teacher/report/student/grade/*")) != null) return list(st.reportStudents(n(m[0]), true));
        if ((m = match(seg, "api/device/teacher/report/student/speak/*")) != null) return list(st.reportStudents(n(m[0]), false));
        if ((m = match(seg, "api/device/teacher/report/student/level/state/*")) != null) return list(st.levelState(n(m[0]), 0));
        if ((m = match(seg, "api/device/teacher/report/student/study/state/*/*/*/*")) != null) return one(st.learnState(n(m[1]), m[3]));
        if ((m = match(seg, "api/device/student/calendar/state/*/*/*")) != null) return one(st.calendar(n(m[0]), n(m[1]), m[2]));
        if ((m = match(seg, "api/device/student/level/state/view/*/*")) != null) return list(st.levelState(n(m[0]), n(m[1])));
        if ((m = match(seg, "api/device/event/state/org/*/*")) != null) return list(st.eventClasses(n(m[0]), n(m[1])));
        if ((m = match(seg, "api/device/event/state/class/*/*")) != null) return list(st.eventStudents(n(m[0]), n(m[1])));
        if ((m = match(seg, "api/device/event/*")) != null) return one(st.events(n(m[0])));
        return null;
    }

    // ------------------------------------------------------------------ contents server
    private Reply contents(String method, List<String> seg, HttpExchange ex, byte[] body) {
        String[] m;
        if (!method.equals("GET")) return null;
        if ((m = match(seg, "api/book/info/*")) != null) {
            JsonObject b = store.book(m[0]);
            return b != null ? envelope(StubStore.arr(b)) : error(404, "no book " + m[0]);
        }
        if ((m = match(seg, "api/tip/*")) != null) {
            JsonObject t = store.tip(m[0]);
            return t != null ? envelope(StubStore.arr(t)) : error(404, "no tip " + m[0]);
        }
        if ((m = match(seg, "api/auth/book/*/*/*")) != null) {
            JsonObject c = store.chapterList(m[2], n(m[1]));
            return c != null ? envelope(c.get("CHAPTER_LIST")) : error(404, "no book " + m[2]);
        }
        return null;
    }

    // ------------------------------------------------------------------ chat server
    private Reply chat(String method, List<String> seg, HttpExchange ex, byte[] body) {
        String[] m;
        if (!method.equals("POST")) return null;
        if (match(seg, "member/tutor/parent") != null) {
            Map<String, String> f = form(body);
            String uid = store.chatMember(f.get("countryCode"), f.get("phoneNumber"), f.get("name"));
            return uid != null ? envelope(StubStore.arr(StubStore.obj("memberUID", uid))) : error(400, "phoneNumber");
        }
        if ((m = match(seg, "translator/*/*")) != null) {
            String text = form(body).get("content");
            return text != null ? envelope(StubStore.arr(StubStore.obj("content", store.translate(m[0], m[1], text)))) : error(400, "content");
        }
        if ((m = match(seg, "speller/*")) != null) {
            String text = form(body).get("content");
            return text != null ? envelope(store.spell(m[0], text)) : error(400, "content");
        }
        if ((m = match(seg, "chat/tutor/result/*")) != null) {
            Map<String, String> fields = new LinkedHashMap<>();
            long audio = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body, fields);
            return store.chatMessage(m[0], fields, audio) ? envelope(new JsonArray()) : error(404, "no member " + m[0]);
        }
        return null;
    }

    /** Reads a multipart/form-data body: text fields into fields, returns the size of the file parts. */
    static long multipart(String contentType, byte[] body, Map<String, String> fields) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return 0;
        String boundary = "--" + contentType.substring(b + 9).trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);   // byte for byte
        long audio = 0;
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head), value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            java.util.regex.Matcher nm = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!nm.find()) continue;
            if (headers.contains("filename=")) audio += value.length();
            else fields.put(nm.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return audio;
    }

    // ------------------------------------------------------------------ static files
    private Reply statics(String method, List<String> seg, HttpExchange ex, byte[] body) {
        String path = String.join("/", seg);
        if (!method.equals("GET") || !store.isImage(path)) return null;
        // Each image path the store knows gets a one-colour PNG made here from the path, 60x80
        // under book/ and 48x48 otherwise, unlike a static file server, which sends the stored
        // file's bytes, so every cover and content image shows as a plain block.
        return new Reply(200, png(path), "image/png");
    }

    /** A small solid PNG whose colour comes from the path. */
    static byte[] png(String path) {
        int w = path.startsWith("book/") ? 60 : 48, h = path.startsWith("book/") ? 80 : 48;
        int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int o = y * (1 + w * 3) + 1 + x * 3;
                raw[o] = (byte) (rgb >> 16); raw[o + 1] = (byte) (rgb >> 8); raw[o + 2] = (byte) rgb;
            }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(o, "IDAT", z.toByteArray());
            chunk(o, "IEND", new byte[0]);
        } catch (IOException impossible) {
            throw new IllegalStateException(impossible);
        }
        return out.toByteArray();
    }

    static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        o.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }

    // ------------------------------------------------------------------ TTS socket server
    private void ttsLoop() {
        while (!tts.isClosed()) {
            try {
                Socket s = tts.accept();
                Thread t = new Thread(() -> ttsSession(s), "stub-tts-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /**
     * One BUFFER exchange: "BUFFER lang spk fmt pitch speed volume -1 -1 -1 -1 nflag ctype charset N size offset",
     * "+OK 0", N bytes of text, then "+OK len" and a 16 kHz 16-bit mono WAV.
     */
    private void ttsSession(Socket s) {
        try (Socket sock = s; InputStream in = sock.getInputStream(); OutputStream out = sock.getOutputStream()) {
            String[] f = readLine(in).trim().split("\\s+");
            if (f.length != 17 || !f[0].equals("BUFFER")) {
                out.write("-ERR unsupported command\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            if (n(f[3]) != 0x221) {
                out.write("-ERR only PTTSNET_FMT16K_16BIT_WAVE\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("+OK 0\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            byte[] text = in.readNBytes(n(f[14]));
            String str = new String(text, n(f[13]) == 1 ? StandardCharsets.UTF_8 : java.nio.charset.Charset.forName("KSC5601"));
            byte[] wav = wav(str, n(f[2]), n(f[5]));
            out.write(("+OK " + wav.length + "\n").getBytes(StandardCharsets.US_ASCII));
            out.write(wav);
            out.flush();
            while (in.read() >= 0) { }   // the client closes
        } catch (IOException | RuntimeException ignored) {
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) if (c != '\r') b.write(c);
        return b.toString(StandardCharsets.US_ASCII.name());
    }

    /** 90 ms of tone per character (silence for spaces) at 100 speed; the pitch follows the speaker. */
    static byte[] wav(String text, int speaker, int speed) {
        // The reply is a sine tone, never speech, unlike a TTS server, which synthesizes the text:
        // the text only sets the length, e.g. 3 characters at speed 100 give 3 × 1440 = 4320
        // samples.
        int rate = 16000, perChar = rate * 90 / 1000 * 100 / (speed > 0 ? speed : 100);
        int samples = perChar * Math.max(1, text.codePointCount(0, text.length()));
        double hz = 180 + 40 * speaker;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        int[] cps = text.codePoints().toArray();
        for (int n = 0; n < samples; n++) {
            int c = cps.length == 0 ? ' ' : cps[Math.min(n / perChar, cps.length - 1)];
            b.putShort(Character.isWhitespace(c) ? 0 : (short) (3000 * Math.sin(2 * Math.PI * hz * n / rate)));
        }
        return b.array();
    }
}
