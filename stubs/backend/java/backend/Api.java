// Stand-in for the app's own backend API server (NativeApi's BASE_URL + /api and /recovery/), which can't be had here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/** The API's data, kept in memory, and its routes. One lock (this object) guards all of it. */
final class Api {
    /** Sends a socket.io event to every socket bound to a user. */
    interface Push {
        void send(String userId, String event, JsonObject data);
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its route text ("METHOD /path"), the groups of the last matched pattern, the caller. */
    static final class Req {
        final HttpServletRequest r;
        final HttpServletResponse rs;
        final String route;
        String[] g;
        JsonObject me;

        Req(HttpServletRequest r, HttpServletResponse rs) {
            this.r = r;
            this.rs = rs;
            this.route = r.getMethod() + " " + r.getRequestURI();
        }

        boolean is(String pattern) {
            Matcher m = Pattern.compile(pattern.replace("*", "([^/]+)")).matcher(route);
            if (!m.matches()) return false;
            g = new String[m.groupCount()];
            for (int i = 0; i < g.length; i++) g[i] = m.group(i + 1) == null ? "" : decode(m.group(i + 1));
            return true;
        }

        String p(String name) {
            String v = r.getParameter(name);
            return v == null ? "" : v.trim();
        }

        boolean has(String name) {
            return r.getParameter(name) != null;
        }

        String need(String name) {
            String v = p(name);
            if (v.isEmpty()) throw new Fail(400, name + " is required");
            return v;
        }
    }

    final Map<String, String[]> settings = RefData.settings();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>(), sessions = new HashMap<>(), socialUsers = new HashMap<>();
    final Map<String, TreeSet<Long>> slots = new HashMap<>();
    final Map<String, JsonObject> reservations = new LinkedHashMap<>(), chats = new LinkedHashMap<>();
    final Map<String, JsonObject> payments = new LinkedHashMap<>(), messagingStates = new HashMap<>();
    final Map<String, List<JsonObject>> notifications = new HashMap<>();
    /** Mails the real backend would send (confirmation, recovery) and chat messages, recorded. */
    final List<JsonObject> mails = new ArrayList<>(), messages = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Twitter twitter = new Twitter();
    private final List<Runnable> pushes = new ArrayList<>();
    Push push;
    private long seq;

    /** Serves one HTTP request; socket.io events it causes are sent after the lock is left. */
    void serve(HttpServletRequest r, HttpServletResponse rs) throws IOException {
        Req q = new Req(r, rs);
        Object body;
        List<Runnable> out;
        synchronized (this) {
            try {
                body = route(q);
            } catch (Fail f) {
                rs.setStatus(f.code);
                body = error(f.code, f.getMessage());
            } catch (Exception e) {
                rs.setStatus(400);
                body = error(400, "Bad request: " + e.getMessage());
            }
            out = new ArrayList<>(pushes);
            pushes.clear();
        }
        for (Runnable p : out) p.run();
        if (body instanceof byte[]) {
            rs.getOutputStream().write((byte[]) body);
            return;
        }
        rs.setContentType(body instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        rs.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** 401 answers use the nested form, every other error the flat one; the app reads both. */
    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        if (code == 401) {
            JsonObject d = new JsonObject();
            d.addProperty("message", message);
            d.addProperty("code", String.valueOf(code));
            o.add("error", d);
        } else {
            o.addProperty("error", message);
        }
        return o;
    }

    private Object route(Req q) throws Exception {
        Object tw = twitter.handle(q);
        if (tw != null) return tw;
        if (q.is("GET /uploads/*")) return file(q, files.get(q.g[0]));
        if (q.is("GET /flags/*\\.png")) return flag(q, q.g[0]);
        if (q.is("GET /api/ping")) return success(true);
        if (q.is("GET /api/languages")) {
            JsonArray a = new JsonArray();
            for (String[] l : RefData.LANGUAGES) a.add(obj("name", l[1], "code", l[0], "flag", "/flags/" + l[0] + ".png"));
            return a;
        }
        if (q.is("GET /api/countries")) {
            JsonArray a = new JsonArray();
            for (String c : RefData.COUNTRIES) a.add(obj("name", c));
            return a;
        }
        if (q.is("GET /api/topic/*")) return topics(q.g[0]);
        if (q.is("GET /api/settings")) {
            JsonArray a = new JsonArray();
            for (Map.Entry<String, String[]> e : settings.entrySet())
                a.add(obj("__v", 0, "_id", "setting-" + e.getKey(), "name", e.getKey(), "value", e.getValue()[0],
                        "description", e.getValue()[1]));
            return a;
        }
        if (q.is("POST /api/auth/signup")) {
            String email = q.need("email").toLowerCase(), password = q.need("password");
            if (byEmail(email) != null) throw new Fail(400, "This e-mail is already registered");
            JsonObject u = newUser(email, q.p("nickname"));
            passwords.put(id(u), password);
            mails.add(obj("to", email, "kind", "confirmation", "time", now()));
            return signIn(q, u);
        }
        if (q.is("POST /api/auth/signin")) {
            JsonObject u = byEmail(q.need("email").toLowerCase());
            if (u == null || !q.p("password").equals(passwords.get(id(u))))
                throw new Fail(401, "Wrong e-mail or password");
            return signIn(q, u);
        }
        if (q.is("POST /api/auth/(fb|google)")) return social(q, q.g[0] + ":" + q.need("token"));
        if (q.is("POST /api/auth/twitter")) {
            String tid = twitter.userIdOf(q.need("token"), q.p("token_secret"), q.p("user_id"));
            if (tid == null) throw new Fail(401, "Unknown Twitter token");
            return social(q, "twitter:" + tid);
        }
        if (q.is("POST /api/auth/is-email-exist")) return obj("exists", byEmail(q.need("email").toLowerCase()) != null);
        if (q.is("POST /recovery/?")) {
            String email = q.need("email").toLowerCase();
            if (byEmail(email) == null) throw new Fail(404, "No user with this e-mail");
            mails.add(obj("to", email, "kind", "recovery", "time", now()));
            return success(true);
        }

        String sess = sessionOf(q.r.getHeader("Cookie"));
        q.me = sess == null ? null : users.get(sessions.get(sess));
        if (q.me == null) throw new Fail(401, "Not signed in");
        String me = id(q.me);

        if (q.is("GET /api/me")) return person(q.me, true);
        if (q.is("PUT /api/me")) return saveProfile(q);
        if (q.is("POST /api/me/(image|background|introduction-video)")) {
            Part part = q.r.getPart("file");
            if (part == null) throw new Fail(400, "file is required");
            String name = part.getSubmittedFileName() == null ? "file" : part.getSubmittedFileName();
            String key = newId() + name.replaceAll("^.*?(\\.\\w+)?$", "$1");
            try (InputStream in = part.getInputStream()) {
                files.put(key, in.readAllBytes());
            }
            String field = q.g[0].equals("image") ? "image" : q.g[0].equals("background") ? "background" : "introduction_video";
            q.me.addProperty(field, "/uploads/" + key);
            return field.equals("introduction_video") ? success(true) : person(q.me, true);
        }
        if (q.is("GET /api/me/resend-confirmation-letter")) {
            mails.add(obj("to", q.me.get("email").getAsString(), "kind", "confirmation", "time", now()));
            return success(true);
        }
        if (q.is("POST /api/logout")) {
            sessions.remove(sess);
            return success(true);
        }
        if (q.is("GET /api/user/*")) return person(user(q.g[0]), q.g[0].equals(me));
        if (q.is("GET /api/teachers/*")) {
            JsonArray a = new JsonArray();
            for (JsonObject u : users.values())
                if (isTeacher(u) && u.get("activated").getAsBoolean() && u.get("language").getAsString().equalsIgnoreCase(q.g[0]))
                    a.add(person(u, false));
            return a;
        }
        if (q.is("GET /api/favorite")) {
            JsonArray a = new JsonArray();
            for (JsonElement f : q.me.getAsJsonArray("favorites")) a.add(person(user(f.getAsString()), false));
            return a;
        }
        if (q.is("(POST|DELETE) /api/favorite/*")) {
            JsonObject t = user(q.g[1]);
            JsonArray favs = q.me.getAsJsonArray("favorites");
            boolean had = favs.remove(t.get("_id"));
            if (q.g[0].equals("POST")) {
                favs.add(id(t));
                if (!had) notify(id(t), 3, me, 0);
            }
            return person(q.me, true);
        }
        if (q.is("POST /api/native/*/rate")) return rate(q, user(q.g[0]));

        if (q.is("(GET|PUT|POST) /api/me/accept-reservations-time(/delete)?")) {
            TreeSet<Long> s = slots.computeIfAbsent(me, k -> new TreeSet<>());
            if (q.route.startsWith("GET")) return slotsOf(me);
            List<Long> given = new ArrayList<>();
            for (String t : q.p("accept_reservations_time").replaceAll("[\\[\\]\"]", "").split(","))
                if (!t.trim().isEmpty()) given.add(Long.parseLong(t.trim()));
            if (q.route.startsWith("PUT")) s.clear();
            if (q.route.endsWith("/delete")) s.removeAll(given);
            else s.addAll(given);
            return q.route.startsWith("PUT") ? slotsOf(me) : success(true);
        }
        if (q.is("GET /api/user/*/accept-reservations-time")) return slotsOf(id(user(q.g[0])));
        if (q.is("GET /api/me/reservations")) return reservationsOf(me, false);
        if (q.is("GET /api/user/*/reservations")) return reservationsOf(id(user(q.g[0])), true);
        if (q.is("POST /api/reservation")) return book(q, user(q.need("teacherId")), Long.parseLong(q.need("time")));
        if (q.is("PUT /api/reservation/*")) {
            JsonObject r = reservations.get(q.g[0]);
            if (r == null) throw new Fail(404, "Reservation not found");
            if (!r.get("teacher").getAsString().equals(me)) throw new Fail(403, "Only the teacher can answer a reservation");
            int status = Integer.parseInt(q.need("status"));
            if (status != 1 && status != 2) throw new Fail(400, "status must be 1 or 2");
            r.addProperty("status", status);
            return success(true);
        }

        if (q.is("GET /api/notification")) {
            JsonArray a = new JsonArray();
            for (JsonObject n : notifications.getOrDefault(me, new ArrayList<>())) {
                JsonObject o = n.deepCopy();
                o.add("sender", brief(users.get(n.get("sender").getAsString())));
                a.add(o);
            }
            return a;
        }
        if (q.is("PUT /api/notification/read")) {
            List<String> ids = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(q.need("notifications")).getAsJsonArray()) ids.add(e.getAsString());
            notifications.getOrDefault(me, new ArrayList<>()).removeIf(n -> ids.contains(n.get("_id").getAsString()));
            return success(true);
        }

        if (q.is("POST /api/chat/missed-call/*")) {
            notify(id(user(q.g[0])), 1, me, 0);
            return success(true);
        }
        if (q.is("POST /api/chat/*")) return openChat(q.me, user(q.g[0]));
        if (q.is("DELETE /api/chat")) return closeChat(openChatOf(me));
        if (q.is("GET /api/call/ping")) return openChatOf(me);
        if (q.is("GET /api/chat/*")) {
            JsonObject c = chats.get(q.g[0]);
            if (c == null) throw new Fail(404, "Chat not found");
            return c;
        }

        if (q.is("POST /api/messaging/(message-sent|start-chat)")) {
            JsonObject to = user(q.need("id"));
            messages.add(obj("kind", q.g[0], "from", me, "to", id(to), "message", q.p("message"), "time", now()));
            if (q.g[0].equals("start-chat")) notify(id(to), 2, me, 0);
            return success(true);
        }
        if (q.is("POST /api/messaging/state")) return setMessagingState(q.me, user(q.need("id")), Integer.parseInt(q.need("state")));
        if (q.is("GET /api/messaging/state/*")) {
            JsonObject s = messagingStates.get(pairKey(me, id(user(q.g[0]))));
            return s != null ? s : obj("state", 0, "time", 0L);
        }

        if (q.is("POST /api/payment/charged/paypal")) {
            // Recorded as pending (status 0) until its status query verifies it with PayPal.
            JsonObject p = payment(me, "paypal", 0, 0, "payment");
            p.addProperty("payment_id", q.need("payment_id"));
            return p;
        }
        if (q.is("GET /api/payment/*")) {
            JsonObject p = payments.get(q.g[0]);
            if (p == null || !p.get("kind").getAsString().equals("payment") || !p.get("client").getAsString().equals(me))
                throw new Fail(404, "Payment not found");
            if (p.get("status").getAsInt() == 0) {
                double approved = BackendServer.testPayPalAmount;
                if (approved > 0) {
                    // A test plays PayPal approving the payment: the amount is charged to the balance.
                    p.addProperty("status", 1);
                    p.addProperty("amount", approved);
                    q.me.addProperty("balance", q.me.get("balance").getAsDouble() + approved);
                } else {
                    // PayPal can't be reached from here (billing), so the verification fails: nothing is charged.
                    p.addProperty("status", -1);
                    p.addProperty("error", "PayPal payment can't be verified by this server");
                }
            }
            return p;
        }
        if (q.is("POST /api/withdraw/paypal")) {
            double amount = Double.parseDouble(q.need("amount")), min = setting("minimal_withdraw_amount");
            String email = q.need("email");
            if (amount < min) throw new Fail(400, "The minimal withdraw amount is " + settings.get("minimal_withdraw_amount")[0]);
            if (amount > q.me.get("balance").getAsDouble()) throw new Fail(400, "Not enough balance");
            q.me.addProperty("balance", q.me.get("balance").getAsDouble() - amount);
            JsonObject p = payment(me, "paypal", 0, amount, "withdraw");
            p.addProperty("email", email);
            notify(me, 5, me, 0);
            return p;
        }
        throw new Fail(404, "Not found: " + q.route);
    }

    // ---- users and sessions

    private JsonObject newUser(String email, String nickname) {
        JsonObject u = new JsonObject();
        u.addProperty("_id", newId());
        // No introduction_video until one is uploaded: the app tells "no video" by its absence.
        for (String k : "email language rebtel_login image about interest location background native_experience".split(" "))
            u.addProperty(k, "");
        u.addProperty("email", email);
        u.addProperty("nickname", nickname);
        // The sign-up's only name is the one every screen shows.
        u.addProperty("fullname", nickname);
        u.addProperty("is_student", "true");
        u.addProperty("balance", setting("start_balance"));
        u.addProperty("free_minutes", setting("free_minutes"));
        u.addProperty("cost_per_minute", 0.0);
        u.addProperty("rating", 0.0);
        u.addProperty("status", 0);
        u.addProperty("activated", false);
        u.addProperty("waiting_for_review", false);
        u.addProperty("role_selected", false);
        u.addProperty("email_confirmed", false);
        u.addProperty("token", UUID.randomUUID().toString());
        u.addProperty("registration_tm", String.valueOf(now()));
        for (String k : "favorites rates messaging_allowed messaging_blocked".split(" ")) u.add(k, new JsonArray());
        users.put(id(u), u);
        return u;
    }

    private JsonObject signIn(Req q, JsonObject u) {
        String s = UUID.randomUUID().toString().replace("-", "");
        sessions.put(s, id(u));
        q.rs.setHeader("Set-Cookie", "sess=" + s + "; Path=/; HttpOnly");
        return person(u, true);
    }

    /** A social token (or Twitter account) maps to one user, created on first use. */
    private JsonObject social(Req q, String key) {
        String uid = socialUsers.get(key);
        JsonObject u = uid == null ? null : users.get(uid);
        if (u == null) {
            u = newUser("", "");
            u.addProperty("email_confirmed", true);
            socialUsers.put(key, id(u));
        }
        return signIn(q, u);
    }

    private static String sessionOf(String cookieHeader) {
        if (cookieHeader == null) return null;
        for (String c : cookieHeader.split(";"))
            if (c.trim().startsWith("sess=")) return c.trim().substring(5);
        return null;
    }

    /** Checks a socket's auth {token, _id}. */
    synchronized boolean tokenMatches(String userId, String token) {
        JsonObject u = users.get(userId);
        return u != null && u.get("token").getAsString().equals(token);
    }

    private JsonObject saveProfile(Req q) {
        JsonObject u = q.me;
        for (String k : "fullname language nickname rebtel_login about interest location native_experience introduction_video".split(" "))
            if (q.has(k)) u.addProperty(k, q.p(k));
        if (q.has("email") && !q.p("email").equalsIgnoreCase(u.get("email").getAsString())) {
            if (byEmail(q.p("email").toLowerCase()) != null) throw new Fail(400, "This e-mail is already registered");
            u.addProperty("email", q.p("email").toLowerCase());
            u.addProperty("email_confirmed", false);
        }
        if (q.has("is_student")) {
            u.addProperty("is_student", String.valueOf(Boolean.parseBoolean(q.p("is_student"))));
            u.addProperty("role_selected", true);
            // No one can review a teacher here, so a teacher profile is activated when saved.
            if (isTeacher(u)) u.addProperty("activated", true);
        }
        if (q.has("cost_per_minute")) u.addProperty("cost_per_minute", Double.parseDouble(q.p("cost_per_minute")));
        if (q.has("status")) u.addProperty("status", Integer.parseInt(q.p("status")));
        return person(u, true);
    }

    /** A user as the app reads it; "token" only on the own profile, rates with their users embedded. */
    private JsonObject person(JsonObject u, boolean self) {
        JsonObject o = brief(u);
        if (self) o.add("token", u.get("token"));
        JsonArray rates = new JsonArray();
        for (JsonElement e : u.getAsJsonArray("rates")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.add("user", brief(users.get(c.get("user").getAsString())));
            rates.add(c);
        }
        o.add("rates", rates);
        return o;
    }

    /** A user embedded in another object: no token, no rates. Online means signed in. */
    private JsonObject brief(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("token");
        o.add("rates", new JsonArray());
        o.addProperty("is_online", String.valueOf(sessions.containsValue(id(u))));
        return o;
    }

    private JsonObject user(String id) {
        JsonObject u = users.get(id);
        if (u == null) throw new Fail(404, "User not found");
        return u;
    }

    private JsonObject byEmail(String email) {
        for (JsonObject u : users.values()) if (u.get("email").getAsString().equals(email)) return u;
        return null;
    }

    private static boolean isTeacher(JsonObject u) {
        return "false".equals(u.get("is_student").getAsString());
    }

    private JsonObject rate(Req q, JsonObject t) {
        int rate = Integer.parseInt(q.need("rate"));
        if (rate < 1 || rate > 5) throw new Fail(400, "rate must be 1 to 5");
        JsonArray rates = t.getAsJsonArray("rates");
        rates.add(obj("_id", newId(), "user", id(q.me), "rate", rate, "comment", q.p("comment"), "created", String.valueOf(now())));
        double sum = 0;
        for (JsonElement e : rates) sum += e.getAsJsonObject().get("rate").getAsInt();
        t.addProperty("rating", sum / rates.size());
        notify(id(t), 4, id(q.me), rate);
        return person(t, false);
    }

    private void notify(String to, int type, String sender, double rating) {
        notifications.computeIfAbsent(to, k -> new ArrayList<>()).add(0,
                obj("_id", newId(), "type", type, "created", String.valueOf(now()), "sender", sender, "extra", obj("rating", rating)));
    }

    // ---- reservations

    private JsonObject slotsOf(String userId) {
        JsonArray a = new JsonArray();
        for (Long t : slots.getOrDefault(userId, new TreeSet<>())) a.add(String.valueOf(t));
        JsonObject o = new JsonObject();
        o.add("accept_reservations_time", a);
        return o;
    }

    private JsonObject book(Req q, JsonObject teacher, long time) {
        String t = id(teacher), topic = q.need("topic");
        if (!slots.getOrDefault(t, new TreeSet<>()).contains(time)) throw new Fail(400, "This time is not available");
        for (JsonObject r : reservations.values())
            if (r.get("teacher").getAsString().equals(t) && r.get("time").getAsLong() == time && r.get("status").getAsInt() != 2)
                throw new Fail(400, "This time is already reserved");
        JsonObject r = obj("_id", newId(), "teacher", t, "student", id(q.me), "time", time, "topic", topic, "status", 0);
        reservations.put(r.get("_id").getAsString(), r);
        return reservationFor(r, id(q.me));
    }

    /** A user's reservations; for a teacher's public list, declined ones (status 2) are left out. */
    private JsonObject reservationsOf(String userId, boolean asTeacher) {
        JsonArray a = new JsonArray();
        for (JsonObject r : reservations.values()) {
            boolean mine = r.get("teacher").getAsString().equals(userId) || !asTeacher && r.get("student").getAsString().equals(userId);
            if (mine && !(asTeacher && r.get("status").getAsInt() == 2)) a.add(reservationFor(r, userId));
        }
        JsonObject o = new JsonObject();
        o.add("reservations", a);
        return o;
    }

    /** "person" is the other party, seen from the given user. */
    private JsonObject reservationFor(JsonObject r, String viewer) {
        JsonObject o = r.deepCopy();
        String other = r.get("teacher").getAsString().equals(viewer) ? "student" : "teacher";
        o.add("person", brief(users.get(r.get(other).getAsString())));
        return o;
    }

    // ---- calls

    private JsonObject openChat(JsonObject caller, JsonObject callee) {
        for (JsonObject c : chats.values())
            if (c.get("end_tm").getAsString().isEmpty() && (involves(c, id(caller)) || involves(c, id(callee))))
                throw new Fail(409, "A call of this user is already open");
        JsonObject teacher = isTeacher(callee) || !isTeacher(caller) ? callee : caller;
        JsonObject student = teacher == callee ? caller : callee;
        double cost = teacher.get("cost_per_minute").getAsDouble() > 0 ? teacher.get("cost_per_minute").getAsDouble() : setting("cost_per_minute");
        if (student.get("free_minutes").getAsDouble() <= 0 && student.get("balance").getAsDouble() < setting("minimal_balance"))
            throw new Fail(402, "Not enough balance");
        String now = String.valueOf(now());
        JsonObject c = obj("_id", newId(), "from_user", id(caller), "to_user", id(callee), "teacher", id(teacher), "student", id(student),
                "teacher_percent", (int) setting("teacher_percent"), "minute_cost", cost, "speak_cost", 0.0, "speak_interval", 0.0,
                "start_tm", now, "end_tm", "", "status_tm", now, "status", "open");
        chats.put(c.get("_id").getAsString(), c);
        pushBoth(c, "chat-created");
        return c;
    }

    private JsonObject openChatOf(String userId) {
        for (JsonObject c : chats.values()) if (c.get("end_tm").getAsString().isEmpty() && involves(c, userId)) return c;
        throw new Fail(404, "Chat not found");
    }

    /** Closes a call and charges it: free minutes first, then balance; the teacher gets teacher_percent of the charge. */
    private JsonObject closeChat(JsonObject c) {
        long end = now();
        double minutes = (end - Long.parseLong(c.get("start_tm").getAsString())) / 60000.0;
        JsonObject s = users.get(c.get("student").getAsString()), t = users.get(c.get("teacher").getAsString());
        double free = Math.min(minutes, s.get("free_minutes").getAsDouble());
        double charge = (minutes - free) * c.get("minute_cost").getAsDouble();
        s.addProperty("free_minutes", s.get("free_minutes").getAsDouble() - free);
        s.addProperty("balance", s.get("balance").getAsDouble() - charge);
        t.addProperty("balance", t.get("balance").getAsDouble() + charge * c.get("teacher_percent").getAsInt() / 100);
        c.addProperty("speak_interval", minutes);
        c.addProperty("speak_cost", charge);
        c.addProperty("end_tm", String.valueOf(end));
        c.addProperty("status_tm", String.valueOf(end));
        c.addProperty("status", "closed");
        pushBoth(c, "chat-ended");
        return c;
    }

    private static boolean involves(JsonObject c, String userId) {
        return c.get("from_user").getAsString().equals(userId) || c.get("to_user").getAsString().equals(userId);
    }

    private void pushBoth(JsonObject chat, String event) {
        JsonObject data = new JsonObject();
        data.add("chat", chat.deepCopy());
        for (String k : new String[]{"from_user", "to_user"}) pushTo(chat.get(k).getAsString(), event, data);
    }

    private void pushTo(String userId, String event, JsonObject data) {
        if (push != null) pushes.add(() -> push.send(userId, event, data));
    }

    // ---- messaging

    /** 2 puts each user in the other's messaging_allowed, 3 in messaging_blocked (and bans the other). */
    private JsonObject setMessagingState(JsonObject me, JsonObject other, int state) {
        messagingStates.put(pairKey(id(me), id(other)), obj("state", state, "time", now()));
        for (JsonObject[] p : new JsonObject[][]{{me, other}, {other, me}}) {
            p[0].getAsJsonArray("messaging_allowed").remove(p[1].get("_id"));
            p[0].getAsJsonArray("messaging_blocked").remove(p[1].get("_id"));
            if (state == 2 || state == 3) p[0].getAsJsonArray(state == 2 ? "messaging_allowed" : "messaging_blocked").add(id(p[1]));
        }
        if (state == 3) pushTo(id(other), "chat-ban", obj("user", id(me)));
        return success(true);
    }

    private static String pairKey(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    // ---- payments

    private JsonObject payment(String client, String gateway, int status, double amount, String kind) {
        JsonObject p = obj("_id", newId(), "__v", "0", "client", client, "gateway", gateway, "status_tm", String.valueOf(now()),
                "error", "", "status", status, "amount", amount, "kind", kind);
        payments.put(p.get("_id").getAsString(), p);
        return p;
    }

    // ---- reference data and files

    private JsonArray topics(String language) {
        String name = null;
        for (String[] l : RefData.LANGUAGES) if (l[0].equalsIgnoreCase(language) || l[1].equalsIgnoreCase(language)) name = l[1];
        if (name == null) throw new Fail(404, "Language not found");
        JsonArray a = new JsonArray();
        List<String[]> cats = new ArrayList<>(Arrays.asList(RefData.TOPICS));
        cats.add(new String[]{"Culture", name + " music", name + " films", name + " holidays", name + "-speaking countries"});
        for (String[] c : cats) {
            JsonArray t = new JsonArray();
            for (int i = 1; i < c.length; i++) t.add(c[i]);
            JsonObject o = obj("category", c[0]);
            o.add("topics", t);
            a.add(o);
        }
        return a;
    }

    private Object file(Req q, byte[] data) {
        if (data == null) throw new Fail(404, "File not found");
        String type = URLConnection.guessContentTypeFromName(q.g[0]);
        if (type == null && q.g[0].endsWith(".mp4")) type = "video/mp4";
        q.rs.setContentType(type == null ? "application/octet-stream" : type);
        return data;
    }

    /** A plain placeholder flag: a solid colour per language code. */
    private Object flag(Req q, String code) throws IOException {
        byte[] png = files.get("flag-" + code);
        if (png == null) {
            BufferedImage img = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((code.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
            for (int x = 0; x < 48; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            files.put("flag-" + code, png = out.toByteArray());
        }
        q.rs.setContentType("image/png");
        return png;
    }

    // ---- helpers

    double setting(String name) {
        return Double.parseDouble(settings.get(name)[0]);
    }

    private static JsonObject success(boolean ok) {
        return obj("success", ok);
    }

    /** Builds an object from name, value pairs (String, Number, Boolean or JsonElement values). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, (String) v);
        }
        return o;
    }

    private static String id(JsonObject o) {
        return o.get("_id").getAsString();
    }

    private String newId() {
        return String.format("%024x", ++seq);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
