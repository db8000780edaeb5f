/*
 * Stand-in for the data behind the tutor, contents and chat servers the app talks to (organizations,
 * classes, students, teachers, books/chapters/parts/content groups, tips, events, notices, learn
 * results, translation glossary). Loaded from stubs/seed.json and kept in memory while it runs; every
 * reply below is computed from the request and this store. StubServers does the HTTP/TTS side.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

public class StubStore {

    static final String[] GRADES = {"gold", "silver", "rose", "aqua", "olive"};   // point_grade_1..5
    static final String[] WEEK = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    static final ZoneId ZONE = ZoneId.systemDefault();

    /** One posted learn result (S10 body), stamped with the time it arrived. */
    static class Result {
        int studentId, classId, typeId, speak, coin, learn;
        String bookUID, chapterUID, partUID, partType, groupUID;
        long time;
        LocalDate day() { return Instant.ofEpochMilli(time).atZone(ZONE).toLocalDate(); }
        /** The coins a day's first login earned (no part, no speech). */
        boolean login() { return "login".equals(partType); }
    }

    final JsonObject seed;
    final Map<Integer, JsonObject> orgs = new LinkedHashMap<>();
    final Map<Integer, JsonObject> classes = new LinkedHashMap<>();
    final Map<Integer, JsonObject> students = new LinkedHashMap<>();
    final Map<String, JsonObject> books = new LinkedHashMap<>();
    final Map<String, JsonObject> chapters = new LinkedHashMap<>();
    final Map<String, JsonObject> parts = new LinkedHashMap<>();
    final Map<String, JsonArray> groups = new HashMap<>();          // partUID -> content groups
    final Map<String, JsonObject> tips = new LinkedHashMap<>();
    final Map<String, String> images = new HashMap<>();             // "book/x.png" -> name
    final List<Result> results = new ArrayList<>();
    final Map<Integer, TreeSet<LocalDate>> logins = new HashMap<>();
    final Map<String, Long> refreshTokens = new HashMap<>();
    final Map<String, JsonObject> chatMembers = new LinkedHashMap<>();
    final List<JsonObject> chatMessages = new ArrayList<>();

    public StubStore(String seedJson) {
        seed = JsonParser.parseString(seedJson).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("orgs")) orgs.put(i(e, "org_id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("classes")) classes.put(i(e, "class_id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("students")) students.put(i(e, "student_id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("tips")) tips.put(s(e, "tipUID"), e.getAsJsonObject());
        for (JsonElement be : seed.getAsJsonArray("books")) {
            JsonObject book = be.getAsJsonObject().deepCopy();
            JsonArray chs = (JsonArray) book.remove("chapters");
            String bookUID = s(book, "bookUID");
            books.put(bookUID, book);
            images.put("book/" + s(book, "coverImage"), bookUID);
            int cs = 0;
            for (JsonElement ce : chs) {
                JsonObject ch = ce.getAsJsonObject();
                JsonArray ps = (JsonArray) ch.remove("parts");
                ch.addProperty("bookUID", bookUID);
                ch.addProperty("sequence", ++cs);
                chapters.put(s(ch, "chapterUID"), ch);
                int idx = 0;
                for (JsonElement pe : ps) {
                    JsonObject p = pe.getAsJsonObject();
                    JsonArray gs = (JsonArray) p.remove("groups");
                    p.addProperty("chapterUID", s(ch, "chapterUID"));
                    p.addProperty("bookUID", bookUID);
                    p.addProperty("idx", ++idx);
                    parts.put(s(p, "partUID"), p);
                    int gseq = 0;
                    long cidx = 0;
                    for (JsonElement ge : gs) {
                        JsonObject g = ge.getAsJsonObject();
                        // from 0: the app uses a group's sequence as its index (dialogue retry, tips by item)
                        g.addProperty("sequence", gseq++);
                        for (JsonElement c : g.getAsJsonArray("contents")) {
                            c.getAsJsonObject().addProperty("idx", ++cidx);
                            if ("image".equals(s(c, "contentType")))
                                images.put("content/" + s(c, "sourceContent"), s(p, "partUID"));
                        }
                    }
                    groups.put(s(p, "partUID"), gs);
                }
            }
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("results")) {
            JsonObject r = e.getAsJsonObject();
            addResult(r, seedTime(r, now));
        }
        for (JsonElement e : seed.getAsJsonArray("logins")) addLogin(i(e, "student_id"), seedTime(e, now));
    }

    /** A seeded record's time: days_ago before now, or noon of day month_day of the month months_ago before this one. */
    static long seedTime(JsonElement r, long now) {
        if (i(r, "months_ago") == 0) return now - i(r, "days_ago") * 86400000L;
        return LocalDate.now(ZONE).minusMonths(i(r, "months_ago")).withDayOfMonth(i(r, "month_day"))
                .atTime(12, 0).atZone(ZONE).toInstant().toEpochMilli();
    }

    // ------------------------------------------------------------------ small JSON helpers
    static int i(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsInt();
    }
    static String s(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) {
            Object v = kv[n + 1];
            o.add((String) kv[n], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }
    static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }
    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k));
        return o;
    }
    static String utc(long ms) {
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
                .withZone(ZoneId.of("UTC")).format(Instant.ofEpochMilli(ms));
    }

    // ------------------------------------------------------------------ token
    /** POST /oauth/token: a password grant needs the client's seed credentials, a refresh grant a refresh token we issued. */
    public synchronized JsonObject token(Map<String, String> form) {
        JsonObject client = seed.getAsJsonObject("client");
        String grant = form.get("grant_type");
        boolean ok;
        if ("password".equals(grant)) {
            ok = s(client, "client_id").equals(form.get("client_id")) && s(client, "client_secret").equals(form.get("client_secret"))
                    && s(client, "userName").equals(form.get("userName")) && s(client, "password").equals(form.get("password"));
        } else if ("refresh_token".equals(grant)) {
            Long exp = refreshTokens.remove(form.get("refresh_token"));
            ok = exp != null && exp > System.currentTimeMillis();
        } else ok = false;
        if (!ok) return null;
        long now = System.currentTimeMillis();
        int expiresIn = i(client, "expires_in");
        String refresh = UUID.randomUUID().toString();
        refreshTokens.put(refresh, now + 30L * 86400000L);
        return obj("value", UUID.randomUUID().toString(), "expiration", now + expiresIn * 1000L, "tokenType", "bearer",
                "scope", "read write", "additionalInformation", "{}", "expiresIn", expiresIn, "expired", false,
                "refreshToken", obj("value", refresh, "expiration", now + 30L * 86400000L));
    }

    // ------------------------------------------------------------------ organization, teacher, classes, students
    public synchronized JsonObject orgByAuthCode(String code) {
        for (JsonObject o : orgs.values())
            if (s(o, "auth_code").equalsIgnoreCase(code)) return o;
        return null;
    }

    public synchronized JsonObject orgById(int id) { return orgs.get(id); }

    /** The teacher account whose id and password match, as AdminInfo reads it; null when either is wrong. */
    public synchronized JsonObject teacher(String id, String password) {
        for (JsonElement t : seed.getAsJsonArray("teachers"))
            if (s(t, "id").equals(id) && s(t, "password").equals(password))
                return obj("manager_id", id, "mng_nm", s(t, "mng_nm"), "org_id", i(t, "org_id"),
                        "org_nm", s(orgs.get(i(t, "org_id")), "org_nm"));
        return null;
    }

    List<JsonObject> classesOf(int orgId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : classes.values()) if (i(c, "org_id") == orgId) l.add(c);
        return l;
    }

    List<JsonObject> studentsOf(int classId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject st : students.values()) if (i(st, "class_id") == classId) l.add(st);
        return l;
    }

    /** ClassInfo (S3): the class with its students' coin and speech figures summed. */
    public synchronized JsonObject classInfo(JsonObject c) {
        int id = i(c, "class_id");
        LocalDate today = LocalDate.now(ZONE), week = weekStart(today);
        return obj("org_id", i(c, "org_id"), "class_id", id, "class_nm", s(c, "class_nm"), "type_id", i(c, "type_id"),
                "student_display_lock", i(c, "student_display_lock"),
                "total_coin", sum(r -> r.classId == id, r -> r.coin),
                "this_week_coin", sum(r -> r.classId == id && !r.day().isBefore(week), r -> r.coin),
                "last_week_coin", sum(r -> r.classId == id && r.day().isBefore(week) && !r.day().isBefore(week.minusDays(7)), r -> r.coin),
                "total_speak", sum(r -> r.classId == id, r -> r.speak));
    }

    public synchronized JsonArray classList(int orgId) {
        JsonArray a = new JsonArray();
        for (JsonObject c : classesOf(orgId)) a.add(classInfo(c));
        return a;
    }

    /** UserInfo (S25) of one student, figures computed from the stored results. */
    public synchronized JsonObject user(JsonObject st) {
        int id = i(st, "student_id");
        JsonObject c = classes.get(i(st, "class_id"));
        LocalDate week = weekStart(LocalDate.now(ZONE));
        JsonObject u = pick(st, "student_id", "student_nm", "display_nm", "type_id", "area", "org_id", "class_id",
                "grade_id", "birth_dt", "mng_nm", "parent_tel");
        u.addProperty("org_nm", s(orgs.get(i(c, "org_id")), "org_nm"));
        u.addProperty("class_nm", s(c, "class_nm"));
        u.addProperty("student_display_lock", i(c, "student_display_lock"));
        u.addProperty("total_coin", sum(r -> r.studentId == id, r -> r.coin));
        u.addProperty("this_week_coin", sum(r -> r.studentId == id && !r.day().isBefore(week), r -> r.coin));
        u.addProperty("last_week_coin", sum(r -> r.studentId == id && r.day().isBefore(week) && !r.day().isBefore(week.minusDays(7)), r -> r.coin));
        u.addProperty("total_speak", sum(r -> r.studentId == id, r -> r.speak));
        u.addProperty("ranking_point", rankingPoint(id));
        return u;
    }

    int rankingPoint(int studentId) {
        return sum(r -> r.studentId == studentId, r -> r.speak) + i(students.get(studentId), "bonus_point");
    }

    public synchronized JsonArray usersInClass(int classId) {
        JsonArray a = new JsonArray();
        for (JsonObject st : studentsOf(classId)) a.add(user(st));
        return a;
    }

    /** Records a login day; the day's first login earns the seed's login_coin, kept as a result with partType "login". */
    boolean addLogin(int studentId, long time) {
        if (!logins.computeIfAbsent(studentId, k -> new TreeSet<>()).add(Instant.ofEpochMilli(time).atZone(ZONE).toLocalDate()))
            return false;
        Result r = new Result();
        r.studentId = studentId;
        r.classId = i(students.get(studentId), "class_id");
        r.coin = i(seed, "login_coin");
        r.partType = "login";
        r.partUID = r.chapterUID = r.bookUID = "";
        r.time = time;
        results.add(r);
        return true;
    }

    /** Login reply (S2): the student, today's login achievement and the achievement settings (quiz minimums, score
     *  marks, level-pass bonus) of the seed. The first login of a month after logins in an earlier one ends that
     *  season: its grade (0 gold … 4 olive) and coins. */
    public synchronized JsonObject login(int studentId) {
        JsonObject st = students.get(studentId);
        if (st == null) return null;
        TreeSet<LocalDate> days = logins.computeIfAbsent(studentId, k -> new TreeSet<>());
        LocalDate season = days.isEmpty() || !days.last().isBefore(LocalDate.now(ZONE).withDayOfMonth(1)) ? null : days.last();
        boolean first = addLogin(studentId, System.currentTimeMillis());
        return obj("DATA", arr(user(st)),
                // achieve_login 0: the app shows today's login popup
                "ACHIEVE", arr(obj("achieve_login", first ? 0 : 1, "achieve_coin", first ? i(seed, "login_coin") : 0,
                        "season_end", season != null ? 1 : 0,
                        "season_level", season != null ? java.util.Arrays.asList(GRADES).indexOf(grade(studentId, season)) : 0,
                        "season_coin", season != null ? monthCoin(studentId, season) : 0)),
                "ACHIEVE_LIST", arr(seed.getAsJsonObject("achieve")));
    }

    /** PUT /api/manager/student/: display name (with the avatar in it) and parent phone are kept. */
    public synchronized boolean updateStudent(JsonObject body) {
        JsonObject st = body.has("student_id") ? students.get(i(body, "student_id")) : null;
        if (st == null) return false;
        for (String k : new String[]{"display_nm", "parent_tel", "area", "birth_dt", "mng_nm"})
            if (body.has(k) && !body.get(k).isJsonNull()) st.add(k, body.get(k));
        return true;
    }

    public synchronized boolean lockClass(int classId, int lock) {
        JsonObject c = classes.get(classId);
        if (c == null) return false;
        c.addProperty("student_display_lock", lock);
        return true;
    }

    public synchronized boolean addPoint(int studentId, int point) {
        JsonObject st = students.get(studentId);
        if (st == null) return false;
        st.addProperty("bonus_point", i(st, "bonus_point") + point);
        return true;
    }

    // ------------------------------------------------------------------ learn results
    synchronized Result addResult(JsonObject b, long time) {
        // quiz results carry no part, only the chapter
        JsonObject st = students.get(i(b, "student_id"));
        JsonObject p = parts.get(s(b, "partUID"));
        JsonObject ch = chapters.get(p != null ? s(p, "chapterUID") : s(b, "chapterUID"));
        if (st == null || ch == null) return null;
        Result r = new Result();
        r.studentId = i(st, "student_id");
        r.classId = i(st, "class_id");
        r.typeId = i(b, "type_id");
        r.speak = i(b, "speaking_point");
        r.coin = i(b, "accuracy_coin_point") + i(b, "repeat_coin_point");
        r.learn = i(b, "learning_result");
        r.partUID = p != null ? s(p, "partUID") : "";
        r.chapterUID = s(ch, "chapterUID");
        r.bookUID = s(ch, "bookUID");
        r.partType = p != null ? s(p, "part_type") : s(b, "part_type");
        r.groupUID = s(b, "groupUID");
        r.time = time;
        results.add(r);
        return r;
    }

    /** POST /api/device/study/result[2]/: stores the result; LEVEL says whether it completed a level chapter. */
    public synchronized JsonObject postResult(JsonObject body) {
        JsonObject p = parts.get(s(body, "partUID"));
        int before = levelFinish(i(body, "student_id"), p != null ? s(p, "chapterUID") : s(body, "chapterUID"));
        Result r = addResult(body, System.currentTimeMillis());
        if (r == null) return null;
        boolean pass = isLevel(r) && before < 3 && levelFinish(r.studentId, r.chapterUID) == 3;
        // the level pass earns the achieve_level_pass bonus coins the app's popup shows
        if (pass) addResult(obj("student_id", r.studentId, "chapterUID", r.chapterUID, "part_type", "levelpass",
                "accuracy_coin_point", i(seed.getAsJsonObject("achieve"), "achieve_level_pass")), r.time);
        return obj("DATA", "SUCCESS", "LEVEL", pass ? "levelpass" : "none", "get_point", r.speak, "get_coin", r.coin);
    }

    boolean isLevel(Result r) { return !r.login() && "level".equals(s(books.get(r.bookUID), "bookType")); }

    int sum(Predicate<Result> p, ToIntFunction<Result> f) {
        int n = 0;
        for (Result r : results) if (p.test(r)) n += f.applyAsInt(r);
        return n;
    }
    int count(Predicate<Result> p) { return sum(p, r -> 1); }

    /** The Monday of the Monday-Sunday week the app shows (TimeUtil); day values still run SUN..SAT. */
    static LocalDate weekStart(LocalDate d) { return d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)); }

    /** Part progress: distinct completed scenarios, capped where the app reads "done"; -1 when never studied. */
    int partFinish(int studentId, String partUID) {
        JsonObject p = parts.get(partUID);
        TreeSet<Integer> done = new TreeSet<>();
        boolean any = false;
        for (Result r : results)
            if (r.studentId == studentId && r.partUID.equals(partUID)) {
                any = true;
                if (r.learn > 0) done.add(r.typeId);
            }
        if (!any) return -1;
        String t = s(p, "part_type");
        int max = "word".equals(t) || "basic".equals(t) ? 1 : "dialogue".equals(t) ? 2 : 3;
        return Math.min(done.size(), max);
    }

    boolean partDone(int studentId, String partUID) {
        String t = s(parts.get(partUID), "part_type");
        int max = "word".equals(t) || "basic".equals(t) ? 1 : "dialogue".equals(t) ? 2 : 3;
        return partFinish(studentId, partUID) == max;
    }

    /** Level chapter progress: distinct quiz scenarios (6,7,8) completed in it. */
    int levelFinish(int studentId, String chapterUID) {
        TreeSet<Integer> done = new TreeSet<>();
        for (Result r : results)
            if (r.studentId == studentId && r.chapterUID.equals(chapterUID) && r.typeId >= 6 && r.typeId <= 8 && r.learn > 0)
                done.add(r.typeId);
        return done.size();
    }

    int levelPassed(int studentId, String bookUID) {
        int n = 0;
        for (JsonObject ch : chapters.values())
            if ("level".equals(s(books.get(s(ch, "bookUID")), "bookType")) && (bookUID == null || bookUID.equals(s(ch, "bookUID")))
                    && levelFinish(studentId, s(ch, "chapterUID")) == 3) n++;
        return n;
    }

    /** complete/ing of a set of parts: absent when none studied, ing = parts studied, complete = 1 when all are done. */
    void progress(JsonObject into, int studentId, Predicate<JsonObject> partFilter) {
        int ing = 0, all = 0, done = 0;
        for (JsonObject p : parts.values())
            if (partFilter.test(p) && !"quiz".equals(s(p, "part_type"))) {
                all++;
                if (partFinish(studentId, s(p, "partUID")) >= 0) ing++;
                if (partDone(studentId, s(p, "partUID"))) done++;
            }
        if (ing > 0) {
            into.addProperty("ing", ing);
            into.addProperty("complete", done == all ? 1 : 0);
        }
    }

    // ------------------------------------------------------------------ books, chapters, parts, contents
    /** S14 (makeBook keys). */
    public synchronized JsonObject book(String bookUID) {
        JsonObject b = books.get(bookUID);
        if (b == null) return null;
        JsonObject o = pick(b, "bookUID", "bookCode", "bookType", "title", "description", "writerID", "writerName",
                "publishingName", "creationDate", "lastUpdate", "sourceLanguage", "translateLanguage", "coverImage");
        o.addProperty("bookmap_id", new ArrayList<>(books.keySet()).indexOf(bookUID) + 1);
        return o;
    }

    public synchronized JsonArray allBooks() {
        JsonArray a = new JsonArray();
        for (String uid : books.keySet()) a.add(book(uid));
        return a;
    }

    /** S13 (makeBookForClass keys) with the student's progress, or the class's when studentId is 0. */
    JsonObject classBook(String bookUID, int classId, int studentId) {
        JsonObject b = books.get(bookUID);
        JsonObject o = pick(b, "bookUID", "bookCode", "bookType", "title", "description", "writerID", "creationDate",
                "lastUpdate", "coverImage", "levelGrade");
        o.addProperty("writer", s(b, "writerName"));
        o.addProperty("publisher", s(b, "publishingName"));
        o.addProperty("originLanguage", s(b, "sourceLanguage"));
        o.addProperty("targetLanguage", s(b, "translateLanguage"));
        o.addProperty("class_id", classId);
        o.addProperty("bookmap_id", new ArrayList<>(books.keySet()).indexOf(bookUID) + 1);
        if (studentId != 0) progress(o, studentId, p -> bookUID.equals(s(p, "bookUID")));
        return o;
    }

    public synchronized JsonArray classBooks(int classId, int studentId) {
        JsonObject c = classes.get(classId);
        JsonArray a = new JsonArray();
        if (c != null) for (JsonElement uid : c.getAsJsonArray("books")) a.add(classBook(uid.getAsString(), classId, studentId));
        return a;
    }

    List<JsonObject> chaptersOf(String bookUID) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject ch : chapters.values()) if (bookUID.equals(s(ch, "bookUID"))) l.add(ch);
        return l;
    }

    JsonObject chapter(JsonObject ch) {
        return pick(ch, "chapterUID", "bookUID", "title", "description", "sequence", "lastUpdate");
    }

    /** GetChapterList (S16): chapters with the student's complete/ing. */
    public synchronized JsonObject chapterList(String bookUID, int studentId) {
        if (!books.containsKey(bookUID)) return null;
        JsonArray list = new JsonArray();
        for (JsonObject ch : chaptersOf(bookUID)) {
            JsonObject o = chapter(ch);
            progress(o, studentId, p -> s(ch, "chapterUID").equals(s(p, "chapterUID")));
            list.add(o);
        }
        return obj("CHAPTER_LIST", list, "BOOK_INFO", arr(pick(books.get(bookUID), "bookUID", "description")));
    }

    /** GetLevelChapterList (S17): finish = quiz types done, given for chapters that are open (first, or after a passed one). */
    public synchronized JsonObject levelChapterList(String bookUID, int studentId) {
        JsonObject b = books.get(bookUID);
        if (b == null) return null;
        JsonArray list = new JsonArray();
        boolean open = true;
        for (JsonObject ch : chaptersOf(bookUID)) {
            JsonObject o = chapter(ch);
            int finish = levelFinish(studentId, s(ch, "chapterUID"));
            if (open) o.addProperty("finish", finish);
            open = finish == 3;
            list.add(o);
        }
        return obj("LEVEL_LIST", list, "BOOK_INFO", arr(pick(b, "bookUID", "description", "levelGrade")));
    }

    public synchronized JsonArray levelQuizStatus(String chapterUID, int studentId) {
        TreeMap<Integer, Integer> st = new TreeMap<>();
        for (Result r : results)
            if (r.studentId == studentId && r.chapterUID.equals(chapterUID) && r.typeId >= 6 && r.typeId <= 8)
                st.merge(r.typeId, r.learn > 0 ? 1 : 0, Math::max);
        JsonArray a = new JsonArray();
        st.forEach((t, f) -> a.add(obj("chapterUID", chapterUID, "type_id", t, "finish", f)));
        return a;
    }

    /** GetPartList (S19). */
    public synchronized JsonObject partList(String chapterUID, int studentId) {
        JsonObject ch = chapters.get(chapterUID);
        if (ch == null) return null;
        JsonArray list = new JsonArray();
        for (JsonObject p : parts.values())
            if (chapterUID.equals(s(p, "chapterUID"))) {
                JsonObject o = pick(p, "chapterUID", "partUID", "part_type", "title", "idx");
                o.addProperty("lastUpdate", s(ch, "lastUpdate"));
                int f = partFinish(studentId, s(p, "partUID"));
                if (f >= 0) o.addProperty("finish", f);
                list.add(o);
            }
        return obj("CHAPTER_INO", arr(pick(ch, "description")), "PART_LIST", list);
    }

    public synchronized JsonArray contents(String partUID) { return groups.get(partUID); }

    public synchronized JsonObject tip(String tipUID) { return tips.get(tipUID); }

    /** GetBookMap (S11): every group of the book, in order. */
    public synchronized JsonArray bookMap(String bookUID) {
        JsonArray a = new JsonArray();
        for (JsonObject p : parts.values())
            if (bookUID.equals(s(p, "bookUID")) && groups.containsKey(s(p, "partUID")))
                for (JsonElement g : groups.get(s(p, "partUID")))
                    a.add(obj("chapterUID", s(p, "chapterUID"), "partUID", s(p, "partUID"), "groupUID", s(g, "groupUID"),
                            "part_type", s(p, "part_type"), "idx", i(g, "sequence")));
        return a;
    }

    /** GetUserLearnBookMap (S12): what the student has studied. */
    public synchronized JsonArray userLearnMap(int studentId) {
        JsonArray a = new JsonArray();
        for (Result r : results)
            if (r.studentId == studentId && !r.login())
                a.add(obj("type_id", r.typeId, "bookUID", r.bookUID, "chapterUID", r.chapterUID, "partUID", r.partUID,
                        "part_type", r.partType, "groupUID", r.groupUID, "content_idx", 0));
        return a;
    }

    public synchronized boolean isImage(String path) { return images.containsKey(path); }

    // ------------------------------------------------------------------ my page and reports
    /** Students of a class ordered by a figure, highest first. */
    List<JsonObject> ranked(int classId, ToIntFunction<JsonObject> figure) {
        List<JsonObject> l = studentsOf(classId);
        l.sort((x, y) -> Integer.compare(figure.applyAsInt(y), figure.applyAsInt(x)));
        return l;
    }

    int monthCoin(int studentId) { return monthCoin(studentId, LocalDate.now(ZONE)); }

    /** Coins of the calendar month (a season) holding the given day. */
    int monthCoin(int studentId, LocalDate inMonth) {
        YearMonth m = YearMonth.from(inMonth);
        return sum(r -> r.studentId == studentId && YearMonth.from(r.day()).equals(m), r -> r.coin);
    }

    String grade(int studentId) { return grade(studentId, LocalDate.now(ZONE)); }

    /** Grade by the class ranking of a month's coins, cut by the point_grade_N percents (gold first). */
    String grade(int studentId, LocalDate inMonth) {
        if (monthCoin(studentId, inMonth) == 0) return GRADES[GRADES.length - 1];
        int classId = i(students.get(studentId), "class_id");
        List<JsonObject> l = ranked(classId, st -> monthCoin(i(st, "student_id"), inMonth));
        int pos = 0;
        while (i(l.get(pos), "student_id") != studentId) pos++;
        JsonObject pg = seed.getAsJsonObject("point_grade");
        int upto = 0;
        for (int g = 0; g < GRADES.length; g++) {
            upto += Math.max(1, Math.round(l.size() * i(pg, "point_grade_" + (g + 1)) / 100f));
            if (pos < upto) return GRADES[g];
        }
        return GRADES[GRADES.length - 1];
    }

    JsonObject gradeCount(List<JsonObject> sts) {
        JsonObject o = obj("olive", 0, "aqua", 0, "rose", 0, "silver", 0, "gold", 0);
        for (JsonObject st : sts) {
            String g = grade(i(st, "student_id"));
            o.addProperty(g, o.get(g).getAsInt() + 1);
        }
        return o;
    }

    JsonArray speakRank(int classId, Predicate<Result> when, String sumKey, String rankKey) {
        JsonArray a = new JsonArray();
        int n = 0;
        for (JsonObject st : ranked(classId, x -> sum(when.and(r -> r.studentId == i(x, "student_id")), r -> r.speak))) {
            int id = i(st, "student_id");
            a.add(obj(sumKey, sum(when.and(r -> r.studentId == id), r -> r.speak), "student_id", id, rankKey, ++n));
        }
        return a;
    }

    /** MyPageInfoExt (S5) for GetMyPageInfoExt and GetMainPageInfo. */
    public synchronized JsonObject myPage(int studentId) {
        JsonObject st = students.get(studentId);
        if (st == null) return null;
        int classId = i(st, "class_id");
        LocalDate today = LocalDate.now(ZONE), month = today.withDayOfMonth(1);
        Predicate<Result> mine = r -> r.studentId == studentId, thisMonth = r -> !r.day().isBefore(month);
        String grade = grade(studentId);
        List<JsonObject> l = ranked(classId, x -> monthCoin(i(x, "student_id")));
        int pos = l.indexOf(st);
        int mc = monthCoin(studentId);
        int logins = (int) this.logins.getOrDefault(studentId, new TreeSet<>()).stream().filter(d -> !d.isBefore(month)).count();
        JsonObject partType = obj("student_id", studentId);
        for (String t : new String[]{"word", "basic", "dialogue", "reading"})
            partType.addProperty(t, sum(mine.and(thisMonth).and(r -> t.equals(r.partType)), r -> r.speak));
        return obj("CLASS_SPEAK_RANK_YESTERDAY", speakRank(classId, r -> r.day().equals(today.minusDays(1)), "sum_point", "rank_num"),
                "REPORT", arr(obj("month_coin", mc, "month_coin_login", sum(mine.and(thisMonth).and(Result::login), r -> r.coin),
                        "month_coin_study", sum(mine.and(thisMonth).and(r -> !isLevel(r) && !r.login()), r -> r.coin),
                        "month_coin_level", sum(mine.and(thisMonth).and(this::isLevel), r -> r.coin),
                        "next_grade", pos > 0 ? monthCoin(i(l.get(pos - 1), "student_id")) - mc : 0, "my_grade", grade,
                        "tot_coin", sum(mine, r -> r.coin), "tot_speak", sum(mine, r -> r.speak),
                        "month", today.getMonthValue(), "month_login", logins)),
                "LEVEL_STATE", levelState(classId, studentId),
                "SPEAK_PART_TYPE", arr(partType),
                "CLASS_GRADE_COUNT", arr(gradeCount(studentsOf(classId))),
                "CLASS_SPEAK_RANK", speakRank(classId, thisMonth, "student_sum", "ranknum"));
    }

    /** S6 for GetMyPageInfo (whole body). */
    public synchronized JsonObject myPageOld(int classId, int studentId) {
        if (!students.containsKey(studentId)) return null;
        LocalDate today = LocalDate.now(ZONE), week = weekStart(today);
        JsonObject weekCoin = new JsonObject();
        for (int d = 0; d < 7; d++) {
            LocalDate day = week.plusDays((d + 6) % 7);
            weekCoin.addProperty(WEEK[d], sum(r -> r.studentId == studentId && r.day().equals(day), r -> r.coin));
        }
        JsonArray rank = new JsonArray();
        int n = 0;
        for (JsonObject st : ranked(classId, x -> rankingPoint(i(x, "student_id"))))
            rank.add(obj("student_id", i(st, "student_id"), "student_name", s(st, "student_nm"),
                    "ranking_point", rankingPoint(i(st, "student_id")), "row_num", ++n));
        long toMonthEnd = today.plusMonths(1).withDayOfMonth(1).atStartOfDay(ZONE).toInstant().toEpochMilli() - System.currentTimeMillis();
        return obj("WEEK_COIN", arr(weekCoin),
                "TOT_POINT_COIN", arr(obj("sum_point", rankingPoint(studentId), "sum_coin", sum(r -> r.studentId == studentId, r -> r.coin))),
                "TODAY_GET", arr(obj("today_count", count(r -> r.studentId == studentId && !r.login() && r.day().equals(today)),
                        "today_ranking_point", sum(r -> r.studentId == studentId && r.day().equals(today), r -> r.speak),
                        "today_coin_point", sum(r -> r.studentId == studentId && r.day().equals(today), r -> r.coin))),
                "REMAIN_DATE", arr(obj("remain_day", toMonthEnd / 86400000L, "remain_time", (toMonthEnd / 3600000L) % 24)),
                "POINT_GRADE_SET", arr(seed.getAsJsonObject("point_grade")),
                "CLASS_TOT_POINT", rank);
    }

    /** GetReportUserInfo: coins and speech per weekday of this week and last week. */
    public synchronized JsonObject reportStudent(int studentId) {
        if (!students.containsKey(studentId)) return null;
        LocalDate week = weekStart(LocalDate.now(ZONE));
        JsonObject o = new JsonObject();
        String[][] keys = {{"THIS_WEEK_COIN", "LAST_WEEK_COIN"}, {"THIS_WEEK_SPEAK", "LAST_WEEK_SPEAK"}};
        for (int k = 0; k < 2; k++)
            for (int w = 0; w < 2; w++) {
                JsonObject days = new JsonObject();
                for (int d = 0; d < 7; d++) {
                    LocalDate day = week.minusDays(7L * w).plusDays((d + 6) % 7);
                    days.addProperty(WEEK[d], sum(r -> r.studentId == studentId && r.day().equals(day), k == 0 ? r -> r.coin : r -> r.speak));
                }
                o.add(keys[k][w], arr(days));
            }
        return o;
    }

    /** GetReportUserListInClass (S4), all in one element. */
    public synchronized JsonObject reportClass(int classId) {
        if (!classes.containsKey(classId)) return null;
        JsonArray users = usersInClass(classId);
        int total = 0;
        for (JsonElement u : users) total += i(u, "total_coin");
        return obj("CLASS_TOTAL_AVG", arr(obj("total_coin_avg", users.size() == 0 ? 0 : total / users.size())),
                "STUDENT_LIST", users, "POINT_GRADE_SET", arr(seed.getAsJsonObject("point_grade")));
    }

    /** ReportInfo sums (S22) over the results a filter picks, speech or coins. */
    JsonObject sums(JsonObject into, Predicate<Result> who, boolean coin) {
        LocalDate today = LocalDate.now(ZONE), week = weekStart(today), month = today.withDayOfMonth(1);
        ToIntFunction<Result> f = coin ? r -> r.coin : r -> r.speak;
        into.addProperty("this_month_sum", sum(who.and(r -> !r.day().isBefore(month)), f));
        into.addProperty("total_sum_point", sum(who, f));
        into.addProperty("this_week_sum", sum(who.and(r -> !r.day().isBefore(week)), f));
        into.addProperty("last_week_sum", sum(who.and(r -> r.day().isBefore(week) && !r.day().isBefore(week.minusDays(7))), f));
        return into;
    }

    /** Teacher report per class: publishType 0 = grade counts, 1 = speech, 2 = coins. */
    public synchronized JsonArray reportClasses(int orgId, int publishType) {
        JsonArray a = new JsonArray();
        for (JsonObject c : classesOf(orgId)) {
            int id = i(c, "class_id");
            JsonObject o = obj("class_id", id, "class_nm", s(c, "class_nm"), "student_display_lock", i(c, "student_display_lock"));
            if (publishType == 0) o = merge(o, gradeCount(studentsOf(id)));
            else sums(o, r -> r.classId == id, publishType == 2);
            a.add(o);
        }
        return a;
    }

    static JsonObject merge(JsonObject a, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) a.add(e.getKey(), e.getValue());
        return a;
    }

    /** Teacher report per student of a class: coins (with grade) or speech, ranked. */
    public synchronized JsonArray reportStudents(int classId, boolean coin) {
        JsonArray a = new JsonArray();
        int n = 0;
        for (JsonObject st : ranked(classId, x -> sum(r -> r.studentId == i(x, "student_id"), coin ? r -> r.coin : r -> r.speak))) {
            int id = i(st, "student_id");
            JsonObject o = obj("class_id", classId, "class_nm", s(classes.get(classId), "class_nm"), "student_id", id,
                    "student_nm", s(st, "student_nm"), "student_display_lock", i(classes.get(classId), "student_display_lock"),
                    "grade", grade(id), "ranknum", ++n);
            a.add(sums(o, r -> r.studentId == id, coin));
        }
        return a;
    }

    /** S23 rows: per student and level grade, the level chapters passed and the chapter being worked on. */
    public synchronized JsonArray levelState(int classId, int onlyStudent) {
        JsonArray a = new JsonArray();
        JsonObject c = classes.get(classId);
        if (c == null) return a;
        for (JsonObject st : studentsOf(classId)) {
            int id = i(st, "student_id");
            if (onlyStudent != 0 && id != onlyStudent) continue;
            for (JsonElement uid : c.getAsJsonArray("books")) {
                JsonObject b = books.get(uid.getAsString());
                if (!"level".equals(s(b, "bookType"))) continue;
                List<JsonObject> chs = chaptersOf(s(b, "bookUID"));
                int passed = levelPassed(id, s(b, "bookUID"));
                JsonObject cur = chs.get(Math.min(passed, chs.size() - 1));
                a.add(obj("complete_cnt", passed, "idx", i(cur, "sequence"), "levelGrade", i(b, "levelGrade"), "student_id", id,
                        "finish", passed == chs.size() ? 1 : 0, "title", s(cur, "title"), "chapterUID", s(cur, "chapterUID"),
                        "bookUID", s(b, "bookUID")));
            }
        }
        return a;
    }

    /** GetReportChapterListForClass (S21). */
    public synchronized JsonObject reportChapters(String bookUID) {
        JsonObject b = books.get(bookUID);
        if (b == null) return null;
        JsonArray list = new JsonArray();
        for (JsonObject ch : chaptersOf(bookUID)) list.add(chapter(ch));
        JsonObject info = pick(b, "bookUID", "title", "description", "coverImage");
        info.addProperty("writer", s(b, "writerName"));
        info.addProperty("publisher", s(b, "publishingName"));
        return obj("CHAPTER_LIST", list, "BOOK_INFO", arr(info));
    }

    /** S24: part layout of a chapter and, for every student of the class, a row per part. */
    public synchronized JsonObject learnState(int classId, String chapterUID) {
        if (!chapters.containsKey(chapterUID) || !classes.containsKey(classId)) return null;
        LinkedHashMap<String, JsonObject> len = new LinkedHashMap<>();
        List<JsonObject> ps = new ArrayList<>();
        for (JsonObject p : parts.values())
            if (chapterUID.equals(s(p, "chapterUID"))) {
                ps.add(p);
                JsonObject l = len.computeIfAbsent(s(p, "part_type"), t -> obj("row_len", 0, "idx", i(p, "idx"),
                        "partUID", s(p, "partUID"), "part_type", t));
                l.addProperty("row_len", i(l, "row_len") + 1);
            }
        JsonArray study = new JsonArray();
        for (JsonObject st : studentsOf(classId))
            for (JsonObject p : ps)
                study.add(obj("finish", stateFinish(i(st, "student_id"), p), "title", s(p, "title"),
                        "partUID", s(p, "partUID"), "idx", i(p, "idx"), "part_type", s(p, "part_type"),
                        "chapterUID", chapterUID, "bookUID", s(p, "bookUID"), "student_id", i(st, "student_id"),
                        "student_nm", s(st, "student_nm")));
        JsonArray lens = new JsonArray();
        len.values().forEach(lens::add);
        return obj("PART_LEN", lens, "PART_STUDY", study);
    }

    /** A part's finish in the learn-state report: -1 (not started) without a result; a quiz part counts its chapter's quizzes. */
    int stateFinish(int studentId, JsonObject p) {
        if (!"quiz".equals(s(p, "part_type"))) return partFinish(studentId, s(p, "partUID"));
        return count(r -> r.studentId == studentId && r.chapterUID.equals(s(p, "chapterUID")) && r.typeId >= 6 && r.typeId <= 8) == 0
                ? -1 : levelFinish(studentId, s(p, "chapterUID"));
    }

    /** S28 calendar of one month (curDate yyyyMM or yyyy-MM...). */
    public synchronized JsonObject calendar(int classId, int studentId, String curDate) {
        if (!students.containsKey(studentId)) return null;
        String digits = curDate.replaceAll("\\D", "");
        LocalDate month = digits.length() >= 6 ? LocalDate.of(Integer.parseInt(digits.substring(0, 4)), Integer.parseInt(digits.substring(4, 6)), 1)
                : LocalDate.now(ZONE).withDayOfMonth(1);
        JsonArray days = new JsonArray();
        TreeSet<LocalDate> in = logins.getOrDefault(studentId, new TreeSet<>());
        for (LocalDate d = month; d.getMonth() == month.getMonth(); d = d.plusDays(1)) {
            LocalDate day = d;
            Predicate<Result> p = r -> r.studentId == studentId && r.day().equals(day);
            if (count(p) == 0 && !in.contains(day)) continue;
            JsonObject o = obj("start", day.toString(), "coin_login", sum(p.and(Result::login), r -> r.coin), "login", in.contains(day) ? 1 : 0,
                    "coin_study", sum(p.and(r -> !isLevel(r) && !r.login()), r -> r.coin), "coin_level", sum(p.and(this::isLevel), r -> r.coin),
                    "speak", sum(p, r -> r.speak), "coin", sum(p, r -> r.coin));
            for (String t : new String[]{"word", "basic", "dialogue", "reading"})
                o.addProperty("speak_" + t, sum(p.and(r -> t.equals(r.partType)), r -> r.speak));
            days.add(o);
        }
        Predicate<Result> inMonth = r -> r.studentId == studentId && r.day().getMonth() == month.getMonth() && r.day().getYear() == month.getYear();
        JsonArray rank = new JsonArray();
        int n = 0;
        for (JsonObject st : ranked(classId, x -> rankingPoint(i(x, "student_id"))))
            rank.add(obj("ranknum", ++n, "student_id", i(st, "student_id"), "student_sum", rankingPoint(i(st, "student_id"))));
        return obj("MONTH_STATE", arr(obj("tot_speak", sum(r -> r.studentId == studentId, r -> r.speak),
                        "tot_coin", sum(r -> r.studentId == studentId, r -> r.coin), "month", month.getMonthValue(),
                        "month_coin", sum(inMonth, r -> r.coin), "month_login", (int) in.stream().filter(d -> d.getMonth() == month.getMonth()).count(),
                        "my_grade", grade(studentId))),
                "CALENDAR_DATA", days, "CLASS_RANK_LIST", rank);
    }

    // ------------------------------------------------------------------ notices, distribution, events
    public synchronized JsonObject notice(int orgId) {
        JsonArray msgs = new JsonArray();
        for (JsonElement n : seed.getAsJsonArray("notices"))
            if (i(n, "org_id") == 0 || i(n, "org_id") == orgId) msgs.add(n);
        JsonObject o = obj("APP_LATEST_VERSION", arr(seed.getAsJsonObject("app_version")));
        if (msgs.size() > 0) o.add("APP_MESSAGE_LIST", msgs);
        return o;
    }

    public JsonObject distribution() { return seed.getAsJsonObject("distribution"); }

    JsonObject event(int orgId, int eventId) {
        for (JsonElement e : seed.getAsJsonArray("events"))
            if (i(e, "org_id") == orgId && i(e, "event_id") == eventId) return e.getAsJsonObject();
        return null;
    }

    /** NOW_EVENT / PAST_EVENT of an organization by today's date, highest id first. */
    public synchronized JsonObject events(int orgId) {
        JsonArray now = new JsonArray(), past = new JsonArray();
        String today = LocalDate.now(ZONE).toString();
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("events")) if (i(e, "org_id") == orgId) l.add(e.getAsJsonObject());
        l.sort((x, y) -> i(y, "event_id") - i(x, "event_id"));
        for (JsonObject e : l) {
            if (s(e, "event_edate").compareTo(today) < 0) past.add(e);
            else if (s(e, "event_sdate").compareTo(today) <= 0) now.add(e);
        }
        return obj("NOW_EVENT", now, "PAST_EVENT", past);
    }

    Predicate<Result> during(JsonObject ev) {
        LocalDate from = LocalDate.parse(s(ev, "event_sdate")), to = LocalDate.parse(s(ev, "event_edate"));
        return r -> !r.day().isBefore(from) && !r.day().isAfter(to);
    }

    /** Event standings per class of the organization. */
    public synchronized JsonArray eventClasses(int orgId, int eventId) {
        JsonObject ev = event(orgId, eventId);
        JsonArray a = new JsonArray();
        if (ev == null) return a;
        Predicate<Result> in = during(ev);
        for (JsonObject c : classesOf(orgId)) {
            int id = i(c, "class_id");
            a.add(obj("class_id", id, "class_nm", s(c, "class_nm"),
                    "speak_sum_point", sum(in.and(r -> r.classId == id), r -> r.speak),
                    "coin_sum_point", sum(in.and(r -> r.classId == id), r -> r.coin)));
        }
        return a;
    }

    /** Event standings per student of one class. */
    public synchronized JsonArray eventStudents(int classId, int eventId) {
        JsonObject c = classes.get(classId);
        JsonArray a = new JsonArray();
        JsonObject ev = c == null ? null : event(i(c, "org_id"), eventId);
        if (ev == null) return a;
        Predicate<Result> in = during(ev);
        for (JsonObject st : studentsOf(classId)) {
            int id = i(st, "student_id");
            a.add(obj("class_id", classId, "class_nm", s(c, "class_nm"), "student_id", id, "student_nm", s(st, "student_nm"),
                    "speak_sum_point", sum(in.and(r -> r.studentId == id), r -> r.speak),
                    "coin_sum_point", sum(in.and(r -> r.studentId == id), r -> r.coin)));
        }
        return a;
    }

    // ------------------------------------------------------------------ chat server: parents, translation, speller, voice
    /** RequestChatAuth: one member per country code and phone number. */
    public synchronized String chatMember(String country, String phone, String name) {
        if (phone == null || phone.isEmpty() || !phone.chars().allMatch(Character::isDigit)) return null;
        String uid = "parent-" + country + "-" + phone;
        chatMembers.put(uid, obj("countryCode", country, "phoneNumber", phone, "name", name));
        return uid;
    }

    public synchronized boolean chatMessage(String memberUID, Map<String, String> fields, long audioBytes) {
        if (!chatMembers.containsKey(memberUID)) return false;
        JsonObject m = obj("memberUID", memberUID, "audio_bytes", audioBytes);
        fields.forEach(m::addProperty);
        chatMessages.add(m);
        return true;
    }

    static String[] splitWord(String token) {
        int end = token.length();
        while (end > 0 && ".,!?~\"'()".indexOf(token.charAt(end - 1)) >= 0) end--;
        return new String[]{token.substring(0, end), token.substring(end)};
    }

    /** Word-by-word translation from the glossary (longest entry of up to 3 words first); words it lacks stay as written. */
    public synchronized String translate(String from, String to, String text) {
        String[] tokens = text.trim().split("\\s+");
        StringBuilder out = new StringBuilder();
        for (int n = 0; n < tokens.length; ) {
            String t = null, tail = "";
            int used = 1;
            for (int k = Math.min(3, tokens.length - n); k >= 1 && t == null; k--) {
                String[] w = splitWord(String.join(" ", java.util.Arrays.copyOfRange(tokens, n, n + k)));
                for (JsonElement g : seed.getAsJsonArray("glossary"))
                    if (s(g, from) != null && s(g, to) != null && s(g, from).equalsIgnoreCase(w[0])) {
                        t = s(g, to); tail = w[1]; used = k;
                        break;
                    }
            }
            if (t == null) t = tokens[n];
            if (out.length() > 0 && !t.isEmpty()) out.append(' ');
            out.append(t).append(tail);
            n += used;
        }
        return out.toString();
    }

    /** Speller (S30): one segment per word the glossary lists as a misspelling, at its KSC5601 byte offset. */
    public synchronized JsonArray spell(String lang, String text) {
        JsonArray a = new JsonArray();
        Charset ksc = Charset.forName("KSC5601");
        int pos = 0;
        while (pos < text.length()) {
            if (Character.isWhitespace(text.charAt(pos))) { pos++; continue; }
            int end = pos;
            while (end < text.length() && !Character.isWhitespace(text.charAt(end))) end++;
            String word = splitWord(text.substring(pos, end))[0];
            for (JsonElement g : seed.getAsJsonArray("glossary"))
                if (s(g, lang) != null && g.getAsJsonObject().has("misspelled"))
                    for (JsonElement m : g.getAsJsonObject().getAsJsonArray("misspelled"))
                        if (m.getAsString().equals(word))
                            a.add(obj("isSpelled", true, "sourceContent", word, "spelledContent", s(g, lang),
                                    "spelledDescription", "'" + word + "' → '" + s(g, lang) + "'", "spelledReason", 2,
                                    "spelledPosition", text.substring(0, pos).getBytes(ksc).length));
            pos = end;
        }
        return a;
    }

    static String readSeed(java.nio.file.Path p) throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(p), StandardCharsets.UTF_8);
    }
}
