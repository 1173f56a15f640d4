/*
 * Stand-in for every server the app talks to, on this machine only (the real hosts can't be had here).
 * One com.sun.net.httpserver server on localhost (port 8089 by default) with the base paths the app's settings use:
 *   /identity  the sign-in server (IdentityStandIn)         /api/v2    the event API
 *   /exhibitor the exhibitor API                            /chat      the chat REST API
 *   /recommend the recommendation API                       /files     plain files (config and assets zip, map
 *                                                                      tiles, downtime "OSF" file, React bundles,
 *                                                                      images, documents, web pages)
 * plus the chat WebSocket (ChatSocketServer, wss://localhost:8090/chat). State lives in memory (EventState), loaded
 * from seed-event.json at each start (its OtherEvents can be picked and set up, with empty data dumps); posts, answers, leads, messages and so on are stored and come back in later
 * feeds, dumps and lists. API answers use the envelope {IsSuccess, Message, ErrorCode, Value, Confirmation}; errors
 * come with an HTTP 4xx and the same envelope (IsSuccess false, the API's ErrorCode).
 * Authentication: identity mode sends "Authorization: Bearer <access token>" (checked; a missing, unknown or
 * expired token gets 401). Legacy OAuth 1.0a requests (oauth_* query parameters, no Authorization header) are
 * accepted WITHOUT checking the signature; the caller is the user whose id or global user id is oauth_token.
 * The start command and the tests use start()/stop() and the public hooks below. The route table is in routes().
 */
package me.welretor.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static me.welretor.stubs.server.EventState.copy;
import static me.welretor.stubs.server.EventState.disable;
import static me.welretor.stubs.server.EventState.disabled;
import static me.welretor.stubs.server.EventState.obj;
import static me.welretor.stubs.server.EventState.str;
import static me.welretor.stubs.server.EventState.touch;
import static me.welretor.stubs.server.EventState.tree;

/**
 * Serves every request from one in-memory EventState. handle sends /identity/ paths to
 * IdentityStandIn, and /files/ paths to files(), which builds PNGs, PDFs, the assets zip and the
 * downtime JSON on the fly; everything else goes to api(). api() answers 503 while isDown() holds,
 * lowercases query keys and finds the caller from a Bearer token or the oauth_token parameter. It
 * then walks the routes of the matching base in the order routes() registered them: the first
 * whose pattern and method both match runs, and a path that matches only under another method gets
 * 405 rather than 404. Route handlers, identity requests and file building run inside synchronized
 * (state), so they share EventState and the uploads map through that one lock. start() must run
 * before any hook, since state, identity, linkedIn and chat stay null until then, and each start()
 * builds a new EventState and clears the uploads and downtime settings.
 */
public final class StandInServer {

    public static final int DEFAULT_HTTP_PORT = 8089;
    public static final int DEFAULT_WEBSOCKET_PORT = 8090;
    /** Password of stubs/server/chat-keystore.jks (the WebSocket's certificate; also the test JVM's trust store). */
    public static final String KEYSTORE_PASSWORD = ChatSocketServer.KEYSTORE_PASSWORD;

    private final int httpPort;
    private final int webSocketPort;
    private HttpServer http;
    private ExecutorService pool;
    private ChatSocketServer chat;
    private EventState state;
    private IdentityStandIn identity;
    private LinkedInStandIn linkedIn;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private String downtimeStatus = "ok";
    private String downtimeMessage = "";
    private JsonObject expectedDowntime;
    private long expectedDowntimeFrom;
    private long expectedDowntimeUntil;
    private final Map<String, List<Route>> routes = new HashMap<>();

    public StandInServer() {
        this(DEFAULT_HTTP_PORT, DEFAULT_WEBSOCKET_PORT);
    }

    public StandInServer(int httpPort, int webSocketPort) {
        this.httpPort = httpPort;
        this.webSocketPort = webSocketPort;
        routes();
    }

    /** Loads the seed event afresh, builds the assets zip and starts the HTTP server and the chat WebSocket. */
    public synchronized StandInServer start() throws IOException {
        state = new EventState(getBaseUrl() + "/files");
        identity = new IdentityStandIn(state);
        uploads.clear();
        downtimeStatus = "ok";
        downtimeMessage = "";
        expectedDowntime = null;
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        linkedIn = new LinkedInStandIn();
        http.createContext("/linkedin/", linkedIn);
        http.start();
        try {
            chat = new ChatSocketServer(webSocketPort);
        } catch (GeneralSecurityException e) {
            stop();
            throw new IOException("chat keystore: " + e, e);
        }
        chat.startAndWait();
        return this;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
        if (pool != null) pool.shutdownNow();
        pool = null;
        if (chat != null) {
            try {
                chat.stop();
            } catch (IOException | InterruptedException e) {
                // closing anyway
            }
        }
        chat = null;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_WEBSOCKET_PORT;
        StandInServer server = new StandInServer(port, wsPort).start();
        System.out.println("Stand-in servers on " + server.getBaseUrl() + " and wss://localhost:" + wsPort + "/chat");
        System.out.println("Seed users: ada@example.com/ada-password, grace@example.com/grace-password (exhibitor staff), alan@example.com/alan-password");
        Thread.currentThread().join();
    }

    // ---- hooks for the start command and the tests ----

    public String getBaseUrl() {
        return "http://localhost:" + httpPort;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public int getWebSocketPort() {
        return webSocketPort;
    }

    /** Path of the keystore the chat WebSocket presents; pass it as -Djavax.net.ssl.trustStore. */
    public static String getKeystorePath() {
        return ChatSocketServer.keystoreFile().getAbsolutePath();
    }

    /** The latest magic-link code "sent" to that email, or null. */
    public String getMagicLinkCode(String email) {
        return identity.magicLinkCode(email);
    }

    /** Makes every access token issued so far expired (refresh tokens stay good). */
    public void expireAccessTokens() {
        identity.expireAccessTokens();
    }

    /** Expires one access token, or revokes one refresh token (a later refresh then fails with invalid_grant). */
    public void expireToken(String token) {
        identity.expireToken(token);
    }

    /** How many updates were shared on the LinkedIn stand-in. */
    public int getLinkedInShareCount() {
        return linkedIn.shareCount();
    }

    /** How many password-reset mails the identity server "sent" to that email. */
    public int getPasswordResetCount(String email) {
        return identity.passwordResets.getOrDefault(email.toLowerCase(Locale.US), 0);
    }

    /**
     * Sets the downtime file's unexpected status: "ok" (the default), "error" or "purge-all", with its message. While
     * it is not "ok" the event API is down (see isDown).
     */
    public synchronized void setDowntime(String status, String message) {
        downtimeStatus = status;
        downtimeMessage = message;
    }

    /**
     * Announces an expected downtime window in the downtime file (millis since the epoch); during the window the
     * event API is down (see isDown).
     */
    public synchronized void setExpectedDowntime(long from, long until, String message) {
        expectedDowntime = obj("DownPeriod", obj("From", EventState.v2(from), "Until", EventState.v2(until)),
                "Message", obj("Default", message));
        expectedDowntimeFrom = from;
        expectedDowntimeUntil = until;
    }

    /**
     * Whether the event API is down: the downtime status is not "ok", or an expected downtime is on. A server that
     * is down answers 503 with a plain page, not the API's envelope (the app then reads the downtime file).
     */
    private synchronized boolean isDown() {
        long now = System.currentTimeMillis();
        return !"ok".equals(downtimeStatus)
                || expectedDowntime != null && expectedDowntimeFrom <= now && now < expectedDowntimeUntil;
    }

    /** Sets one of the seed event's Configuration.Settings (e.g. ENABLE_OFFLINE_FILES_DOWNLOAD to "true"). */
    public void setEventSetting(String name, String value) {
        synchronized (state) {
            state.event().getAsJsonObject("Configuration").getAsJsonObject("Settings").addProperty(name, value);
            touch(state.event());
        }
    }

    /**
     * Adds an entry at the end of the seed event's grid (it shows in the More menu); {files} in the URL is the files
     * base. Without an Android URL, the entry is one for the other platforms.
     */
    public void addGridEntry(String title, String icon, String androidUrl) {
        synchronized (state) {
            state.event().getAsJsonObject("Configuration").getAsJsonArray("Grid").add(obj("Icon", icon, "Title", title,
                    "Url", obj("Android", androidUrl == null ? null : androidUrl.replace("{files}", getBaseUrl() + "/files"))));
            touch(state.event());
        }
    }

    /** A copy of the raw records of one collection (e.g. "Leads", "ChatMessages", "ItemMessages", "Activities"). */
    public JsonArray getRecords(String collection) {
        synchronized (state) {
            return new JsonParser().parse(EventState.GSON.toJson(state.arr(collection))).getAsJsonArray();
        }
    }

    /** The user ids that hold an open chat socket and have sent their Token. */
    public java.util.Set<String> getChatSocketUsers() {
        return chat.connectedUsers();
    }

    // ---- dispatch ----

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String regex, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    /** An API error: the HTTP status and the envelope's ErrorCode and Message. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final class Req {
        final String method;
        final String[] g;
        final Map<String, String> q;
        final byte[] body;
        final HttpExchange ex;
        final JsonObject user;
        JsonElement confirmation = JsonNull.INSTANCE;
        JsonElement supplement;

        Req(HttpExchange ex, String[] g, Map<String, String> q, byte[] body, JsonObject user) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.g = g;
            this.q = q;
            this.body = body;
            this.user = user;
        }

        String q(String key) {
            return q.get(key.toLowerCase(Locale.US));
        }

        JsonObject json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.isEmpty()) return new JsonObject();
            try {
                JsonElement e = new JsonParser().parse(s);
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // answered below
            }
            throw new ApiError(400, 400, "The body is not a JSON object");
        }

        JsonObject me() {
            if (user == null) throw new ApiError(400, 1405, "This request needs a user of the event");
            return user;
        }

        String meId() {
            return str(me(), "Id");
        }

        /** A path user id, with "me" for the caller. */
        String uid(String segment) {
            return "me".equals(segment) ? meId() : segment;
        }

        long since() {
            return EventState.time(q("modifiedsince"));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/identity/")) {
                synchronized (state) {
                    identity.handle(ex, trim(path.substring("/identity/".length())));
                }
            } else if (path.startsWith("/files/")) {
                files(ex, path.substring("/files/".length()));
            } else {
                api(ex, path);
            }
        } catch (RuntimeException | IOException e) {
            try {
                envelope(ex, 500, false, 500, "Stand-in server failure: " + e, JsonNull.INSTANCE, JsonNull.INSTANCE, null);
            } catch (IOException | RuntimeException ignored) {
                // the exchange is gone
            }
        }
    }

    private static String trim(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private void api(HttpExchange ex, String path) throws IOException {
        String base = null;
        for (String b : routes.keySet()) if (path.equals(b) || path.startsWith(b + "/")) base = b;
        if (base == null) {
            envelope(ex, 404, false, 404, "No such service: " + path, JsonNull.INSTANCE, JsonNull.INSTANCE, null);
            return;
        }
        if (isDown()) {
            IdentityStandIn.send(ex, 503, "text/html; charset=utf-8", "<html><body><h1>Service unavailable</h1></body></html>");
            return;
        }
        String rest = trim(path.substring(base.length()));
        Map<String, String> q = new HashMap<>();
        Map<String, String> raw = new HashMap<>();
        IdentityStandIn.parseForm(ex.getRequestURI().getRawQuery(), raw);
        for (Map.Entry<String, String> e : raw.entrySet()) q.put(e.getKey().toLowerCase(Locale.US), e.getValue());
        byte[] body = EventState.readAll(ex.getRequestBody());

        JsonObject user;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        synchronized (state) {
            if (auth != null && auth.regionMatches(true, 0, "Bearer", 0, 6)) {
                String token = auth.substring(6).trim();
                IdentityStandIn.Session s = identity.session(token);
                if (s == null) {
                    boolean expired = identity.isExpired(token);
                    ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"welretor\", error=\"invalid_token\"");
                    envelope(ex, 401, false, expired ? 2501 : 2500, expired ? "The access token has expired" : "The access token is missing or invalid",
                            JsonNull.INSTANCE, JsonNull.INSTANCE, null);
                    return;
                }
                user = s.email == null ? null : state.userByEmail(s.email);
            } else if (q.containsKey("oauth_consumer_key") || q.containsKey("oauth_token")) {
                user = state.user(q.get("oauth_token"));  // legacy OAuth 1.0a: signature not checked
            } else {
                ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"welretor\"");
                envelope(ex, 401, false, 2500, "The access token is missing", JsonNull.INSTANCE, JsonNull.INSTANCE, null);
                return;
            }
            if (user == null && base.equals("/chat")) user = state.user(ex.getRequestHeaders().getFirst("X-CHAT-CHANNEL"));

            boolean pathKnown = false;
            for (Route route : routes.get(base)) {
                Matcher m = route.pattern.matcher(rest);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!route.method.equals(ex.getRequestMethod())) continue;
                String[] g = new String[m.groupCount() + 1];
                for (int i = 0; i <= m.groupCount(); i++) g[i] = m.group(i);
                Req r = new Req(ex, g, q, body, user);
                try {
                    Object value = route.handler.handle(r);
                    envelope(ex, 200, true, 0, null, tree(value), r.confirmation, r.supplement);
                } catch (ApiError e) {
                    envelope(ex, e.status, false, e.code, e.getMessage(), JsonNull.INSTANCE, JsonNull.INSTANCE, null);
                } catch (Exception e) {
                    envelope(ex, 500, false, 500, "Stand-in server failure: " + e, JsonNull.INSTANCE, JsonNull.INSTANCE, null);
                }
                return;
            }
            envelope(ex, pathKnown ? 405 : 404, false, pathKnown ? 405 : 404,
                    (pathKnown ? "Method not allowed: " : "No such route: ") + ex.getRequestMethod() + " " + path,
                    JsonNull.INSTANCE, JsonNull.INSTANCE, null);
        }
    }

    private static void envelope(HttpExchange ex, int status, boolean ok, int code, String message, JsonElement value,
                                 JsonElement confirmation, JsonElement supplement) throws IOException {
        JsonObject o = obj("IsSuccess", ok, "Message", message, "ErrorCode", code, "Value", value,
                "Confirmation", confirmation, "CacheFileName", null, "IsStubbed", false);
        if (supplement != null) o.add("Supplement", supplement);
        IdentityStandIn.send(ex, status, "application/json; charset=utf-8", EventState.GSON.toJson(o));
    }

    private void on(String base, String method, String regex, Handler h) {
        routes.computeIfAbsent(base, k -> new ArrayList<>()).add(new Route(method, regex, h));
    }

    private static ApiError notFound(String what) {
        return new ApiError(404, 404, what + " not found");
    }

    private static ApiError notAllowed(String why) {
        return new ApiError(400, 1406, why);
    }

    private static JsonArray list(Object... items) {
        JsonArray a = new JsonArray();
        for (Object o : items) a.add(tree(o));
        return a;
    }

    private static JsonArray list(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    private static List<JsonObject> since(List<JsonObject> records, long since) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : records) if (since < 0 || EventState.updated(o) > since) out.add(o);
        return out;
    }

    private static String now() {
        return EventState.v2(System.currentTimeMillis());
    }

    private static JsonArray strings(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String fullName(JsonObject u) {
        return (str(u, "FirstName") + " " + (str(u, "LastName") == null ? "" : str(u, "LastName"))).trim();
    }

    // ---- routes ----

    private void routes() {
        String v2 = "/api/v2";
        String id = "([^/]+)";

        // Identity sign-up and legacy sign-in ([G] routes: ServerApi is rewritten to match)
        on(v2, "POST", "users/password", r -> {
            String email = str(r.json(), "EmailAddress");
            if (email == null) throw new ApiError(400, 400, "EmailAddress is required");
            if (state.userByEmail(email) != null) throw new ApiError(400, 1404, "The user exists; ask for the password");
            if (!state.db.get("RegistrationOpen").getAsBoolean()) throw new ApiError(400, 1405, "Registration is closed");
            return obj("Password", state.register(email));
        });
        on(v2, "GET", "globalusers/me", r -> list(state.globalUserJson(r.me())));
        on(v2, "GET", "globalusers/me/apps", r -> {
            r.me();
            List<JsonObject> events = new ArrayList<>();
            for (JsonObject e : state.events()) events.add(copy(e));
            return list(events);
        });
        on(v2, "POST", "globalusers/authenticate", r -> {
            JsonObject b = r.json();
            String email = str(b, "UserName") != null ? str(b, "UserName") : str(b, "EmailAddress");
            String password = str(b, "Password");
            JsonObject u = state.userByEmail(email);
            if (u == null) {
                if (email == null || !state.db.get("RegistrationOpen").getAsBoolean()) throw new ApiError(400, 1405, "No such user and registration is closed");
                state.register(email);
                return list(state.globalUserJson(state.userByEmail(email)));
            }
            if (password == null || password.isEmpty()) throw new ApiError(400, 1404, "The user exists; ask for the password");
            if (!state.checkPassword(email, password)) throw new ApiError(400, 1401, "Wrong password");
            return list(state.globalUserJson(u));
        });
        on(v2, "POST", "globalusers/resetpassword", r -> {
            JsonObject b = r.json();
            String email = str(b, "UserName") != null ? str(b, "UserName") : str(b, "EmailAddress");
            if (state.userByEmail(email) == null) throw new ApiError(404, 1106, "Unknown email address");
            state.add("PasswordResets", obj("EmailAddress", email));
            return true;
        });
        on(v2, "POST", "users/me/logout", r -> {
            state.add("Logouts", obj("UserId", r.meId(), "DeviceId", str(r.json(), "DeviceId")));
            return true;
        });
        on(v2, "POST", "users/link", r -> {
            String app = r.q("applicationid");
            if (app != null && state.event(app) == null) throw new ApiError(404, 1403, "The app does not exist");
            JsonObject u = copy(r.me());
            u.addProperty("PasswordToken", "upt-" + str(u, "Id"));
            return list(u);
        });
        on(v2, "GET", "users/me/settings", r -> settings(r.me()));
        on(v2, "PUT", "users/me/settings", r -> {
            JsonObject s = settings(r.me());
            for (Map.Entry<String, JsonElement> e : r.json().entrySet()) if (s.has(e.getKey())) s.add(e.getKey(), e.getValue());
            r.me().add("AllowMessaging", s.get("AllowMessaging"));
            touch(r.me());
            return true;
        });
        on(v2, "GET", "admin/" + id + "/config", r -> {
            if (state.event(r.g[1]) == null) throw new ApiError(404, 1403, "The app does not exist");
            return list(copy(state.event(r.g[1])));
        });

        // Data dumps
        on(v2, "GET", "admin/datasync", r -> dataDump(r.q("applicationid"), r.since()));
        on(v2, "GET", "admin/usersync/" + id, r -> userDump(r.uid(r.g[1]), r.since()));

        // Users ([G])
        on(v2, "GET", "users", r -> {
            String query = r.q("q");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : query == null ? since(state.all("Users"), r.since()) : state.active("Users")) {
                String hay = (fullName(u) + " " + str(u, "Company") + " " + str(u, "EmailAddress")).toLowerCase(Locale.US);
                if (query == null || hay.contains(query.toLowerCase(Locale.US))) out.add(copy(u));
            }
            return list(out);
        });
        on(v2, "GET", "users/leaderboard", r -> {
            List<JsonObject> users = state.active("Users");
            users.sort((a, b) -> Integer.compare(a.get("Rank").getAsInt(), b.get("Rank").getAsInt()));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : users) out.add(copy(u));
            return list(out);
        });
        on(v2, "GET", "users/me/matches", r -> {
            JsonArray mine = strings(r.me(), "UserGroups");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : state.active("Users")) {
                if (str(u, "Id").equals(r.meId())) continue;
                for (JsonElement gid : strings(u, "UserGroups")) {
                    if (mine.contains(gid)) {
                        out.add(copy(u));
                        break;
                    }
                }
            }
            return list(out);
        });
        on(v2, "GET", "usergroups/" + id + "/users", r -> {
            if (state.find("UserGroups", r.g[1]) == null) throw notFound("User group");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : state.active("Users")) if (strings(u, "UserGroups").contains(new JsonPrimitive(r.g[1]))) out.add(copy(u));
            return list(out);
        });
        on(v2, "PUT", "users/me", r -> list(updateUser(r.me(), r.json())));
        on(v2, "POST", "users/me/images", r -> {
            JsonObject image = storeImage(r.body, 0);
            r.me().addProperty("ImageUrl", str(image, "Url"));
            touch(r.me());
            return list(image);
        });
        on(v2, "POST", "users/me/oauth/(\\d+)", r -> oauth(r.me(), r.g[1], r.json(), true));
        on(v2, "DELETE", "users/me/oauth/(\\d+)", r -> oauth(r.me(), r.g[1], new JsonObject(), false));
        on(v2, "GET", "users/" + id, r -> list(userOr404(r.uid(r.g[1]))));
        on(v2, "PUT", "users/" + id, r -> {
            if (!r.uid(r.g[1]).equals(r.meId())) throw notAllowed("Only the user may update the profile");
            return list(updateUser(r.me(), r.json()));
        });
        on(v2, "POST", "users/" + id + "/followers", r -> follow(r, true));
        on(v2, "DELETE", "users/" + id + "/followers", r -> follow(r, false));
        on(v2, "GET", "users/" + id + "/followers", r -> follows(r.uid(r.g[1]), "FolloweeId", "FollowerId"));
        on(v2, "GET", "users/" + id + "/following", r -> follows(r.uid(r.g[1]), "FollowerId", "FolloweeId"));
        on(v2, "POST", "users/" + id + "/messages", r -> {
            JsonObject to = userOr404(r.uid(r.g[1]));
            if (to.has("AllowMessaging") && !to.get("AllowMessaging").getAsBoolean()) throw notAllowed("The user does not take messages");
            JsonObject b = r.json();
            String text = str(b, "Body") != null ? str(b, "Body") : str(b, "Message");
            if (text == null || text.trim().isEmpty()) throw new ApiError(400, 400, "Body is required");
            return list(state.add("UserMessages", obj("FromUserId", r.meId(), "ToUserId", str(to, "Id"), "Body", text, "Created", now())));
        });
        on(v2, "POST", "users/" + id + "/emailnote", r -> {
            userOr404(r.uid(r.g[1]));
            JsonObject b = r.json();
            state.add("NoteEmails", obj("UserId", r.uid(r.g[1]), "Note", str(b, "Note") != null ? str(b, "Note") : str(b, "Body"), "Created", now()));
            return true;
        });
        on(v2, "POST", "satisfaction/(\\d+)/responses", r -> {
            state.add("SatisfactionResponses", obj("UserId", r.meId(), "SatisfactionId", r.g[1], "Rating", r.json().get("Rating"), "Created", now()));
            return true;
        });
        on(v2, "GET", "booths", r -> list(since(state.all("Booths"), r.since())));

        // Chat blocking on the event API
        on(v2, "POST", "users/" + id + "/channelblocked", r -> {
            String blocked = str(r.json(), "Id") != null ? str(r.json(), "Id") : r.g[1];
            userOr404(blocked);
            if (block(r.meId(), blocked) == null) state.add("Blocks", obj("BlockerId", r.meId(), "BlockedId", blocked));
            return true;
        });
        on(v2, "DELETE", "users/" + id + "/deleteblocked", r -> {
            JsonObject b = block(r.meId(), r.g[1]);
            if (b != null) disable(b);
            return b != null;
        });
        on(v2, "GET", "users/" + id + "/channelblocked", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : state.active("Blocks")) {
                if (r.uid(r.g[1]).equals(str(b, "BlockerId"))) out.add(obj("Id", str(b, "BlockedId"), "Updated", str(b, "Updated")));
            }
            return list(out);
        });

        // Activity feed
        on(v2, "GET", "activitygroups", r -> {
            String tag = r.q("hashtag");
            String needle = tag == null ? null : "#" + (tag.startsWith("#") ? tag.substring(1) : tag).toLowerCase(Locale.US);
            return feed(r, a -> needle == null || mentionsTag(a, needle));
        });
        on(v2, "GET", "users/" + id + "/activitygroups", r -> {
            String uid = r.uid(r.g[1]);
            return feed(r, a -> uid.equals(str(a, "SourceId")));
        });
        on(v2, "GET", "items/" + id + "/activitygroups", r -> {
            if (state.item(r.g[1]) == null) throw notFound("Item");
            List<JsonObject> showups = new ArrayList<>();
            for (JsonObject s : state.active("ShowUps")) if (r.g[1].equals(str(s, "ItemId"))) showups.add(state.showupJson(s));
            r.supplement = obj("ShowUps", list(showups));
            return feed(r, a -> r.g[1].equals(str(a, "TargetItemId")));
        });
        on(v2, "GET", "activities/" + id, r -> list(state.activityJson(activityOr404(r.g[1]))));
        on(v2, "POST", "activities", this::checkin);
        on(v2, "DELETE", "activities/" + id, r -> {
            JsonObject a = activityOr404(r.g[1]);
            if (!r.meId().equals(str(a, "SourceId"))) throw notAllowed("Only the author may delete a post");
            disable(a);
            return list(state.activityJson(a));
        });
        on(v2, "POST", "activities/" + id + "/images", r -> {
            JsonObject a = activityOr404(r.g[1]);
            if (!r.meId().equals(str(a, "SourceId"))) throw notAllowed("Only the author may add images");
            JsonArray images = strings(a, "Images");
            JsonObject image = storeImage(r.body, images.size());
            images.add(image);
            a.add("Images", images);
            touch(a);
            return list(image);
        });
        on(v2, "POST", "activities/" + id + "/likes", r -> {
            JsonObject a = activityOr404(r.g[1]);
            JsonObject like = like(a, r.meId());
            if (like == null) {
                like = state.add("Likes", obj("ActivityId", str(a, "Id"), "CheckInId", str(a, "MappingId"), "UserId", r.meId(), "Created", now()));
                touch(a);
                state.notifyUser(str(a, "SourceId"), r.me(), 4, fullName(r.me()) + " liked your post", str(a, "Id"), "dd://activity/" + str(a, "Id"));
            }
            JsonObject out = copy(like);
            out.add("User", tree(state.userJson(r.meId())));
            return list(out);
        });
        on(v2, "DELETE", "activities/" + id + "/likes", r -> {
            JsonObject a = activityOr404(r.g[1]);
            JsonObject like = like(a, r.meId());
            if (like != null) {
                disable(like);
                touch(a);
            }
            return new JsonArray();
        });
        on(v2, "POST", "activities/" + id + "/comments", r -> {
            JsonObject a = activityOr404(r.g[1]);
            JsonObject b = r.json();
            String text = str(b, "Comments");
            if (text == null || text.trim().isEmpty()) throw new ApiError(400, 400, "Comments is required");
            JsonObject c = state.add("Comments", obj("ActivityId", str(a, "Id"), "CheckInId", str(a, "MappingId"), "UserId", r.meId(),
                    "Comments", text, "MetadataTags", strings(b, "MetadataTags"), "Created", now()));
            touch(a);
            state.notifyUser(str(a, "SourceId"), r.me(), 2, fullName(r.me()) + " commented on your post", str(a, "Id"), "dd://activity/" + str(a, "Id"));
            notifyMentions(strings(b, "MetadataTags"), r.me(), 9, a);
            JsonObject out = copy(c);
            out.add("User", tree(state.userJson(r.meId())));
            return list(out);
        });
        on(v2, "DELETE", "activities/" + id + "/comments/" + id, r -> {
            JsonObject a = activityOr404(r.g[1]);
            JsonObject c = state.find("Comments", r.g[2]);
            if (c == null || !str(a, "Id").equals(str(c, "ActivityId"))) throw notFound("Comment");
            if (!r.meId().equals(str(c, "UserId")) && !r.meId().equals(str(a, "SourceId"))) throw notAllowed("Only the author may delete a comment");
            disable(c);
            touch(a);
            return new JsonArray();
        });
        on(v2, "POST", "activities/" + id + "/flag", r -> {
            JsonObject a = activityOr404(r.g[1]);
            state.add("Flags", obj("ActivityId", str(a, "Id"), "UserId", r.meId()));
            return true;
        });
        on(v2, "GET", "images/activities", r -> {
            List<JsonObject> withImages = new ArrayList<>();
            for (JsonObject a : newestFirst(state.active("Activities"))) if (strings(a, "Images").size() > 0) withImages.add(a);
            int count = r.q("count") == null ? 50 : Integer.parseInt(r.q("count"));
            int page = r.q("page") == null ? 1 : Math.max(1, Integer.parseInt(r.q("page")));
            List<JsonObject> out = new ArrayList<>();
            for (int i = (page - 1) * count; i < withImages.size() && i < page * count; i++) {
                JsonObject a = state.activityJson(withImages.get(i));
                out.add(obj("Id", str(a, "Id"), "IsPromoted", a.get("IsPromoted"), "Images", a.get("Images"), "Likes", a.get("Likes"),
                        "Comments", a.get("Comments"), "Created", str(a, "Created"), "Updated", str(a, "Updated"), "IsDisabled", false, "Disabled", false));
            }
            return list(out);
        });

        // Items
        on(v2, "GET", "items/" + id, r -> list(copy(itemOr404(r.g[1]))));
        on(v2, "GET", "items/" + id + "/ratings", r -> {
            itemOr404(r.g[1]);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : state.active("Ratings")) if (r.g[1].equals(str(x, "ItemId"))) out.add(state.ratingJson(x));
            return list(out);
        });
        on(v2, "POST", "items/" + id + "/ratings", r -> {
            itemOr404(r.g[1]);
            JsonObject b = r.json();
            int rating = b.has("Rating") ? b.get("Rating").getAsInt() : 0;
            if (rating < 1 || rating > 5) throw new ApiError(400, 400, "Rating must be 1 to 5");
            JsonObject x = mine("Ratings", r.meId(), r.g[1]);
            if (x == null) {
                x = state.add("Ratings", obj("UserId", r.meId(), "ItemId", r.g[1]));
                state.award(r.me(), 5);
                r.confirmation = state.confirmation(r.me(), 5, EventState.AWARD_REVIEW);
            }
            x.addProperty("Rating", rating);
            x.addProperty("Comments", str(b, "Comments"));
            x.addProperty("ActivityId", r.q("activityid"));
            touch(x);
            state.updateAverageRating(r.g[1]);
            return list(state.ratingJson(x));
        });
        on(v2, "POST", "items/" + id + "/showups", r -> {
            JsonObject b = r.json();
            boolean transientOne = (b.has("IsTransient") && b.get("IsTransient").getAsBoolean())
                    || (b.has("isTransient") && b.get("isTransient").getAsBoolean());
            if (transientOne) return list(obj("Id", state.newId(), "ItemId", r.g[1], "Item", obj("Id", r.g[1]),
                    "User", state.userJson(r.meId()), "Updated", now(), "IsDisabled", false, "Disabled", false));
            itemOr404(r.g[1]);
            return list(state.showupJson(showup(r.meId(), r.g[1])));
        });
        on(v2, "POST", "items/" + id + "/messages", r -> {
            JsonObject item = itemOr404(r.g[1]);
            if (item.has("CanMessage") && !item.get("CanMessage").getAsBoolean()) throw notAllowed("This item takes no messages");
            String text = str(r.json(), "Body");
            if (text == null || text.trim().isEmpty()) throw new ApiError(400, 400, "Body is required");
            return list(state.add("ItemMessages", obj("ItemId", r.g[1], "UserId", r.meId(), "Body", text, "Created", now())));
        });
        on(v2, "GET", "items/" + id + "/boothstaff", r -> {
            itemOr404(r.g[1]);
            List<JsonObject> out = new ArrayList<>();
            for (String staff : staffOf(r.g[1])) if (state.user(staff) != null) out.add(state.userJson(staff));
            return list(out);
        });
        on(v2, "GET", "items/" + id + "/polls", r -> {
            itemOr404(r.g[1]);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : state.active("Polls")) if (r.g[1].equals(str(p, "ItemId"))) out.add(state.pollJson(p));
            return list(out);
        });
        on(v2, "POST", "items/" + id + "/leads", r -> {
            itemOr404(r.g[1]);
            List<String> staff = staffOf(r.g[1]);
            JsonObject lead = null;
            for (JsonObject l : state.active("Leads")) {
                if (r.g[1].equals(str(l, "ItemId")) && r.meId().equals(str(l.getAsJsonObject("LeadUser"), "Id"))) lead = l;
            }
            if (lead == null) {
                lead = state.add("Leads", obj("ItemId", r.g[1], "OwnerId", staff.isEmpty() ? null : staff.get(0), "LeadUser", leadUser(r.me()),
                        "ScanType", 0, "Source", 2, "Created", now(), "QualificationValues", new JsonArray()));
            }
            lead.addProperty("Notes", str(r.json(), "Notes"));
            touch(lead);
            return list(state.leadJson(lead));
        });
        on(v2, "DELETE", "items/" + id + "/leads", r -> {
            itemOr404(r.g[1]);
            for (JsonObject l : state.active("Leads")) {
                if (r.g[1].equals(str(l, "ItemId")) && r.meId().equals(str(l.getAsJsonObject("LeadUser"), "Id"))) {
                    disable(l);
                    return list(state.leadJson(l));
                }
            }
            throw notFound("Information request");
        });
        on(v2, "POST", "items/" + id + "/favorites", r -> {
            JsonObject item = itemOr404(r.g[1]);
            JsonObject f = mine("Favorites", r.meId(), r.g[1]);
            if (f == null) {
                // a session with a Capacity takes that many places; later bookmarks go on its waiting list
                int taken = 0;
                for (JsonObject x : state.active("Favorites")) {
                    if (r.g[1].equals(str(x, "ItemId")) && !x.get("IsWaitlisted").getAsBoolean()) taken++;
                }
                boolean full = item.has("Capacity") && taken >= item.get("Capacity").getAsInt();
                f = state.add("Favorites", obj("UserId", r.meId(), "ItemId", r.g[1], "IsWaitlisted", full));
            }
            return list(favoriteJson(f));
        });
        on(v2, "DELETE", "items/" + id + "/favorites", r -> {
            itemOr404(r.g[1]);
            JsonObject f = mine("Favorites", r.meId(), r.g[1]);
            if (f == null) throw notFound("Favorite");
            disable(f);
            return list(favoriteJson(f));
        });
        on(v2, "POST", "items/" + id + "/attendance", r -> {
            itemOr404(r.g[1]);
            JsonObject b = r.json();
            JsonObject scanned = state.userByIdentifier(str(b, "Identifier"));
            if (scanned == null) scanned = state.userByIdentifier(str(b, "ScannedData"));
            if (scanned == null && str(b, "ScannedData") != null) {
                Matcher m = Pattern.compile("BADGE-(\\d+)").matcher(str(b, "ScannedData"));
                if (m.find()) scanned = state.user(m.group(1));
            }
            if (scanned == null) throw new ApiError(404, 1106, "Unknown attendee");
            JsonObject scan = null;
            for (JsonObject s : state.active("AttendeeScans")) {
                if (r.g[1].equals(str(s, "SessionId")) && str(scanned, "Id").equals(str(s, "ScannedUserId"))) scan = s;
            }
            if (scan == null) {
                long created = b.has("Created") && !b.get("Created").isJsonNull() ? EventState.time(str(b, "Created")) : -1;
                scan = state.add("AttendeeScans", obj("SessionId", r.g[1], "ScannedUserId", str(scanned, "Id"), "ScannerId", r.meId(),
                        "ScannedData", str(b, "ScannedData"), "Created", EventState.v2(created < 0 ? System.currentTimeMillis() : created)));
                scan.addProperty("ScanId", str(scan, "Id"));
                showup(str(scanned, "Id"), r.g[1]);
            }
            JsonObject out = copy(scan);
            out.add("ScannedUser", state.userJson(str(scanned, "Id")));
            return list(out);
        });

        // Polls and surveys
        on(v2, "GET", "polls", r -> {
            boolean global = "global".equalsIgnoreCase(r.q("type"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : state.active("Polls")) if (!global || str(p, "ItemId") == null) out.add(state.pollJson(p));
            return list(out);
        });
        on(v2, "GET", "polls/" + id, r -> list(state.pollJson(pollOr404(r.g[1]))));
        on(v2, "POST", "polls/" + id + "/responses", r -> {
            JsonObject p = pollOr404(r.g[1]);
            String option = str(r.json(), "OptionId");
            boolean known = false;
            for (JsonElement o : p.getAsJsonArray("Options")) known |= str(o.getAsJsonObject(), "Id").equals(option);
            if (!known) throw new ApiError(400, 400, "No such option in poll " + r.g[1]);
            JsonObject x = null;
            for (JsonObject pr : state.active("PollResponses")) {
                if (r.meId().equals(str(pr, "UserId")) && r.g[1].equals(str(pr, "PollId"))) x = pr;
            }
            if (x == null) {
                x = state.add("PollResponses", obj("UserId", r.meId(), "PollId", r.g[1], "Created", now()));
                int points = p.has("Points") ? p.get("Points").getAsInt() : 0;
                state.award(r.me(), points);
                r.confirmation = state.confirmation(r.me(), points, EventState.AWARD_POLL);
            }
            x.addProperty("OptionId", option);
            touch(x);
            touch(p);
            return list(copy(x));
        });
        on(v2, "POST", "surveys/" + id + "/questions/" + id + "/responses", r -> {
            if (state.find("Surveys", r.g[1]) == null) throw notFound("Survey");
            JsonObject question = state.find("SurveyQuestions", r.g[2]);
            if (question == null || !r.g[1].equals(str(question, "SurveyId"))) throw notFound("Question");
            JsonObject b = r.json();
            JsonArray options = strings(b, "OptionIds");
            for (JsonElement o : options) {
                boolean known = false;
                for (JsonElement qo : strings(question, "Options")) known |= str(qo.getAsJsonObject(), "Id").equals(o.getAsString());
                if (!known) throw new ApiError(400, 400, "No such option " + o.getAsString());
            }
            String itemId = str(b, "ItemId");
            JsonObject x = null;
            for (JsonObject s : state.active("SurveyQuestionResponses")) {
                if (r.meId().equals(str(s, "UserId")) && r.g[2].equals(str(s, "QuestionId"))
                        && (itemId == null ? str(s, "ItemId") == null : itemId.equals(str(s, "ItemId")))) x = s;
            }
            if (x == null) {
                x = state.add("SurveyQuestionResponses", obj("UserId", r.meId(), "SurveyId", r.g[1], "QuestionId", r.g[2], "ItemId", itemId));
                int points = question.has("Points") ? question.get("Points").getAsInt() : 0;
                state.award(r.me(), points);
                r.confirmation = state.confirmation(r.me(), points, EventState.AWARD_SURVEY_ANSWER);
            }
            x.add("OptionIds", options);
            x.addProperty("Value", str(b, "Value"));
            x.addProperty("ActivityId", r.q("activityid"));
            touch(x);
            return list(copy(x));
        });

        // Leads
        on(v2, "GET", "leadcapture/leads", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject l : since(state.all("Leads"), r.since())) if (r.meId().equals(str(l, "OwnerId"))) out.add(state.leadJson(l));
            return list(out);
        });
        on(v2, "POST", "leadcapture/leads", r -> {
            JsonObject b = r.json();
            JsonObject lu = b.has("LeadUser") && b.get("LeadUser").isJsonObject() ? b.getAsJsonObject("LeadUser") : new JsonObject();
            JsonObject person = state.userByIdentifier(str(lu, "Identifier"));
            if (person == null) person = state.userByIdentifier(str(b, "ScannedData"));
            if (person != null) {
                JsonObject known = leadUser(person);
                for (Map.Entry<String, JsonElement> e : lu.entrySet()) if (!e.getValue().isJsonNull() && !e.getKey().equals("Id")) known.add(e.getKey(), e.getValue());
                lu = known;
            } else {
                lu.addProperty("Id", "0"); // no attendee's badge: the app's Lead.hasLinkedUser reads Id 0 as no user
            }
            JsonObject lead = null;
            for (JsonObject l : state.active("Leads")) {
                if (r.meId().equals(str(l, "OwnerId")) && str(lu, "Id").equals(str(l.getAsJsonObject("LeadUser"), "Id"))
                        && (person != null || String.valueOf(str(b, "ScannedData")).equals(str(l, "ScannedData")))) lead = l;
            }
            if (lead == null) {
                long created = EventState.time(str(b, "Created"));
                lead = state.add("Leads", obj("OwnerId", r.meId(), "Created", EventState.v2(created < 0 ? System.currentTimeMillis() : created)));
            }
            lead.add("LeadUser", lu);
            copyLeadFields(b, lead);
            touch(lead);
            return list(state.leadJson(lead));
        });
        on(v2, "PUT", "leadcapture/leads/" + id, r -> {
            JsonObject lead = state.find("Leads", r.g[1]);
            if (lead == null) throw notFound("Lead");
            if (!r.meId().equals(str(lead, "OwnerId"))) throw notAllowed("Not your lead");
            JsonObject b = r.json();
            copyLeadFields(b, lead);
            if (b.has("LeadUser") && b.get("LeadUser").isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("LeadUser").entrySet()) {
                    if (!e.getKey().equals("Id") && !e.getValue().isJsonNull()) lead.getAsJsonObject("LeadUser").add(e.getKey(), e.getValue());
                }
            }
            touch(lead);
            return list(state.leadJson(lead));
        });

        // Notifications, mentions, utilities
        on(v2, "PUT", "users/me/notifications", r -> {
            boolean hidden = !r.json().has("IsHidden") || r.json().get("IsHidden").getAsBoolean();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : state.active("Notifications")) {
                if (!r.meId().equals(str(n, "UserId"))) continue;
                n.addProperty("IsHidden", hidden);
                touch(n);
                out.add(state.notificationJson(n));
            }
            return list(out);
        });
        on(v2, "PUT", "users/me/notifications/" + id, r -> {
            JsonObject n = state.find("Notifications", r.g[1]);
            if (n == null || !r.meId().equals(str(n, "UserId"))) throw notFound("Notification");
            n.addProperty("IsHidden", !r.json().has("IsHidden") || r.json().get("IsHidden").getAsBoolean());
            touch(n);
            return list(state.notificationJson(n));
        });
        on(v2, "GET", "metadatatags", r -> {
            String query = r.q("q") == null ? "" : r.q("q").toLowerCase(Locale.US);
            List<JsonObject> out = new ArrayList<>();
            if ("Hashtag".equalsIgnoreCase(r.q("type"))) {
                String prefix = query.startsWith("#") ? query.substring(1) : query;
                for (Map.Entry<String, Integer> e : hashtags().entrySet()) {
                    if (e.getKey().startsWith(prefix)) out.add(obj("Id", e.getKey(), "Name", e.getKey(), "Count", e.getValue(),
                            "Updated", now(), "IsDisabled", false, "Disabled", false));
                }
            } else {
                String prefix = query.startsWith("@") ? query.substring(1) : query;
                for (JsonObject u : state.active("Users")) {
                    String name = fullName(u).toLowerCase(Locale.US);
                    if (name.startsWith(prefix) || String.valueOf(str(u, "LastName")).toLowerCase(Locale.US).startsWith(prefix)) {
                        out.add(obj("Id", str(u, "Id"), "Name", fullName(u), "FirstName", str(u, "FirstName"), "LastName", str(u, "LastName"),
                                "ImageUrl", str(u, "ImageUrl"), "Type", "Mention", "Updated", str(u, "Updated"), "IsDisabled", false, "Disabled", false));
                    }
                }
            }
            return list(out);
        });
        on(v2, "POST", "utility/declareinterest", r -> {
            state.add("Interest", obj("UserId", r.user == null ? null : str(r.user, "Id"), "Created", now()));
            return true;
        });
        on(v2, "POST", "utility/reporting/metrics", r -> {
            String s = new String(r.body, StandardCharsets.UTF_8).trim();
            JsonElement metrics = s.isEmpty() ? new JsonArray() : new JsonParser().parse(s);
            if (!metrics.isJsonArray()) throw new ApiError(400, 400, "Metrics must be a JSON array");
            for (JsonElement m : metrics.getAsJsonArray()) state.arr("Metrics").add(m);
            return true;
        });
        on(v2, "GET", "utility/simulateerror/(\\d+)", r -> {
            int code = Integer.parseInt(r.g[1]);
            throw new ApiError(code >= 400 && code < 600 && code != 401 ? code : 400, code, "Simulated error " + code);
        });

        exhibitorRoutes();
        chatRoutes();
        recommendationRoutes();
    }

    private void exhibitorRoutes() {
        String ex = "/exhibitor";
        on(ex, "GET", "collateral", r -> {
            itemOr404(r.q("exhibitorItemID"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : state.active("Collateral")) if (r.q("exhibitorItemID").equals(str(c, "ItemId"))) out.add(copy(c));
            return list(out);
        });
        on(ex, "POST", "collateral/email", r -> {
            String exhibitor = r.q("exhibitorUID");
            String collateralId = r.q("collateralID");
            JsonArray sent = new JsonArray();
            for (JsonObject c : state.active("Collateral")) {
                boolean ofExhibitor = exhibitor != null && (exhibitor.equals(str(c, "ExhibitorID")) || exhibitor.equals(str(c, "ItemId")));
                if (ofExhibitor && (collateralId == null || collateralId.equals(str(c, "CollateralID")))) sent.add(new JsonPrimitive(str(c, "CollateralID")));
            }
            if (sent.size() == 0) throw notFound("Collateral");
            state.add("CollateralEmails", obj("UserId", r.meId(), "ExhibitorUID", exhibitor, "CollateralIDs", sent, "Created", now()));
            return null;
        });
        on(ex, "GET", "product", r -> {
            itemOr404(r.q("exhibitorItemID"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : state.active("Products")) if (r.q("exhibitorItemID").equals(str(p, "ItemId"))) out.add(copy(p));
            return list(out);
        });
        on(ex, "GET", "attendees/availability", r -> {
            String uid = r.q("userid");
            userOr404(uid);
            int minutes = r.q("slotduration") == null ? 30 : Integer.parseInt(r.q("slotduration"));
            if (minutes <= 0) throw new ApiError(400, 400, "slotduration must be positive");
            long start = EventState.time(str(state.event(), "StartDate"));
            long end = EventState.time(str(state.event(), "EndDate"));
            JsonArray slots = new JsonArray();
            for (long day = start - start % 86_400_000L; day < end; day += 86_400_000L) {
                for (long t = day + 9 * 3_600_000L; t + minutes * 60_000L <= day + 17 * 3_600_000L; t += minutes * 60_000L) {
                    if (t >= System.currentTimeMillis() && !busy(uid, t, t + minutes * 60_000L)) slots.add(new JsonPrimitive(EventState.v2(t)));
                }
            }
            return obj("AvailableTimeSlots", slots);
        });
        on(ex, "GET", "meetings", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : state.active("Meetings")) if (state.inMeeting(m, r.meId())) out.add(state.meetingJson(m));
            return list(out);
        });
        on(ex, "GET", "meeting", r -> state.meetingJson(myMeeting(r)));
        on(ex, "POST", "meetings/respond", r -> {
            JsonObject m = myMeeting(r);
            if (r.meId().equals(str(m, "RequesterID"))) throw notAllowed("The requester does not answer a meeting");
            if (m.get("StatusID").getAsInt() == 1) throw new ApiError(400, 10005, "The meeting was cancelled");
            m.getAsJsonObject("InviteStatus").addProperty(r.meId(), "true".equalsIgnoreCase(r.q("isaccept")) ? 1 : 2);
            touch(m);
            return true;
        });
        on(ex, "POST", "meetings/cancel", r -> {
            JsonObject m = myMeeting(r);
            if (m.get("StatusID").getAsInt() == 1) throw new ApiError(400, 10005, "The meeting was already cancelled");
            m.addProperty("StatusID", 1);
            for (JsonElement member : m.getAsJsonArray("MemberIds")) m.getAsJsonObject("InviteStatus").addProperty(member.getAsString(), 3);
            m.addProperty("CancelReason", str(r.json(), "CancelReason"));
            touch(m);
            return true;
        });
        on(ex, "POST", "meetings", r -> {
            JsonObject b = r.json();
            JsonArray members = new JsonArray();
            JsonObject status = new JsonObject();
            for (JsonElement e : strings(b, "MemberIDs")) {
                userOr404(e.getAsString());
                members.add(new JsonPrimitive(e.getAsString()));
                status.addProperty(e.getAsString(), 0);
            }
            if (members.size() == 0) throw new ApiError(400, 400, "MemberIDs is required");
            JsonObject time = b.has("Time") && b.get("Time").isJsonObject() ? b.getAsJsonObject("Time") : new JsonObject();
            long from = EventState.time(str(time, "StartTime"));
            long to = EventState.time(str(time, "EndTime"));
            if (from < 0 || to <= from) throw new ApiError(400, 400, "Time.StartTime and Time.EndTime are required");
            String exhibitorItem = str(b, "ExhibitorItemID");
            String exhibitorId = null;
            for (JsonObject m : state.active("ExhibitorPortalMappings")) if (str(m, "ItemId").equals(exhibitorItem)) exhibitorId = str(m, "ExhibitorPortalId");
            String meetingId = "M" + state.newId();
            JsonObject other = state.user(members.get(0).getAsString());
            state.add("Meetings", obj("Id", meetingId, "MeetingID", meetingId, "ApplicationID", state.eventId(), "ExhibitorID", exhibitorId,
                    "ExhibitorItemID", exhibitorItem, "OfferID", str(b, "OfferID"), "RequesterID", r.meId(),
                    "Title", "Meeting with " + fullName(other), "Location", str(b, "Location"), "Description", str(b, "Description"),
                    "StatusID", 0, "Time", obj("StartTime", EventState.v2(from), "EndTime", EventState.v2(to)),
                    "MemberIds", members, "InviteStatus", status));
            return obj("MeetingID", meetingId);
        });
        on(ex, "GET", "offers/attendee", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : since(state.all("Offers"), r.since())) {
                JsonObject j = copy(o);
                j.addProperty("Redeemed", redemption(r.meId(), str(o, "OfferID")) != null);
                j.addProperty("UpdatedAt", str(o, "Updated"));
                out.add(j);
            }
            return list(out);
        });
        on(ex, "POST", "offers/redeem", r -> {
            JsonObject b = r.json();
            String offerId = str(b, "OfferId") != null ? str(b, "OfferId") : str(b, "OfferID");
            JsonObject offer = null;
            for (JsonObject o : state.active("Offers")) if (str(o, "OfferID").equals(offerId)) offer = o;
            if (offer == null) throw notFound("Offer");
            if (redemption(r.meId(), offerId) == null) {
                state.add("Redemptions", obj("UserId", r.meId(), "OfferID", offerId,
                        "ExhibitorID", str(b, "ExhibitorId") != null ? str(b, "ExhibitorId") : str(b, "ExhibitorID"),
                        "CollateralID", str(b, "CollateralId") != null ? str(b, "CollateralId") : str(b, "CollateralID")));
            }
            return true;
        });
        on(ex, "GET", "datasync", r -> {
            List<JsonObject> meetings = new ArrayList<>();
            for (JsonObject m : since(state.all("Meetings"), r.since())) if (state.inMeeting(m, r.meId())) meetings.add(state.meetingJson(m));
            return obj("Id", state.eventId(), "Updated", now(), "Meetings", list(meetings), "IsDisabled", false, "Disabled", false);
        });
    }

    private void chatRoutes() {
        String c = "/chat";
        on(c, "GET", "rooms", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject room : state.active("Rooms")) {
                if ("TOPIC".equals(str(room, "Type")) || member(room, r.meId())) out.add(state.roomJson(room, r.meId()));
            }
            return list(out);
        });
        on(c, "POST", "rooms", r -> {
            JsonObject b = r.json();
            JsonArray given = b.has("members") ? strings(b, "members") : strings(b, "Members");
            JsonArray members = new JsonArray();
            members.add(new JsonPrimitive(r.meId()));
            for (JsonElement e : given) {
                String uid = e.isJsonObject() ? (str(e.getAsJsonObject(), "Id") != null ? str(e.getAsJsonObject(), "Id") : str(e.getAsJsonObject(), "UserId")) : e.getAsString();
                userOr404(uid);
                if (!members.contains(new JsonPrimitive(uid))) members.add(new JsonPrimitive(uid));
            }
            if (members.size() < 2) throw new ApiError(400, 400, "A room needs another member");
            String type = str(b, "type") != null ? str(b, "type") : str(b, "Type") != null ? str(b, "Type") : "GROUP";
            for (JsonObject room : state.active("Rooms")) {
                if (type.equals(str(room, "Type")) && sameMembers(room.getAsJsonArray("Members"), members)) {
                    return obj("RoomId", Integer.parseInt(str(room, "Id")), "Id", str(room, "Id"));
                }
            }
            List<String> names = new ArrayList<>();
            for (JsonElement m : members) if (!m.getAsString().equals(r.meId())) names.add(fullName(state.user(m.getAsString())));
            String title = str(b, "title") != null ? str(b, "title") : str(b, "Title") != null ? str(b, "Title") : String.join(", ", names);
            String chatNow = EventState.chat(System.currentTimeMillis());
            JsonObject room = state.add("Rooms", obj("Type", type, "Title", title, "Members", members, "Created", chatNow, "Updated", chatNow));
            return obj("RoomId", Integer.parseInt(str(room, "Id")), "Id", str(room, "Id"));
        });
        on(c, "POST", "rooms/(\\d+)/join", r -> {
            JsonObject room = roomOr404(r.g[1]);
            if ("GROUP".equals(str(room, "Type")) && !member(room, r.meId())) throw notAllowed("Direct-message rooms take no new members");
            if (!member(room, r.meId())) room.getAsJsonArray("Members").add(new JsonPrimitive(r.meId()));
            chatTouch(room);
            return obj("RoomId", Integer.parseInt(r.g[1]), "IsMember", true);
        });
        on(c, "POST", "rooms/(\\d+)/leave", r -> {
            JsonObject room = roomOr404(r.g[1]);
            JsonArray left = new JsonArray();
            for (JsonElement m : room.getAsJsonArray("Members")) if (!m.getAsString().equals(r.meId())) left.add(m);
            room.add("Members", left);
            chatTouch(room);
            return obj("RoomId", Integer.parseInt(r.g[1]), "IsMember", false);
        });
        on(c, "GET", "chat/(\\d+)", r -> obj("Messages", state.messagesIn(str(readableRoom(r), "Id")).size()));
        on(c, "GET", "chat/(\\d+)/(\\d+)", r -> messages(readableRoom(r), Integer.parseInt(r.g[2]), Integer.MAX_VALUE));
        on(c, "GET", "chat/(\\d+)/(\\d+)/(\\d+)", r -> messages(readableRoom(r), Integer.parseInt(r.g[2]), Integer.parseInt(r.g[3])));
        on(c, "POST", "chat/(\\d+)", r -> {
            JsonObject room = roomOr404(r.g[1]);
            if (!member(room, r.meId())) throw notAllowed("Join the room first");
            for (JsonElement m : room.getAsJsonArray("Members")) {
                if ("GROUP".equals(str(room, "Type")) && block(m.getAsString(), r.meId()) != null) throw notAllowed("You are blocked in this room");
            }
            JsonObject b = r.json();
            JsonObject msg = b.has("message") && b.get("message").isJsonObject() ? b.getAsJsonObject("message")
                    : b.has("Message") && b.get("Message").isJsonObject() ? b.getAsJsonObject("Message") : b;
            String text = str(msg, "text") != null ? str(msg, "text") : str(msg, "Text") != null ? str(msg, "Text")
                    : msg.has("Data") && msg.get("Data").isJsonObject() ? str(msg.getAsJsonObject("Data"), "Body") : str(msg, "Body");
            if (text == null || text.isEmpty()) throw new ApiError(400, 400, "The message has no text");
            String type = str(msg, "type") != null ? str(msg, "type") : str(msg, "Type") != null ? str(msg, "Type") : "text";
            int index = state.messagesIn(r.g[1]).size() + 1;
            String chatNow = EventState.chat(System.currentTimeMillis());
            JsonObject m = state.add("ChatMessages", obj("RoomId", r.g[1], "Index", index, "UserId", r.meId(), "Type", type,
                    "Data", obj("Body", text), "Created", chatNow, "Updated", chatNow));
            chatTouch(room);
            chat.messagePosted(r.g[1], r.meId());
            return obj("Id", str(m, "Id"), "Index", index, "Messages", index);
        });
        on(c, "POST", "sessions/([^/]+)/([^/]+)", r -> {
            if (!r.g[1].equals(state.eventId())) throw new ApiError(404, 1403, "The app does not exist");
            JsonObject item = itemOr404(r.g[2]);
            for (JsonObject room : state.active("Rooms")) {
                if ("SESSION".equals(str(room, "Type")) && r.g[2].equals(str(room, "ItemId"))) return state.roomJson(room, r.meId());
            }
            String chatNow = EventState.chat(System.currentTimeMillis());
            JsonObject room = state.add("Rooms", obj("Type", "SESSION", "Title", str(item, "Name"), "ItemId", r.g[2],
                    "Description", str(item, "Description"), "Image", str(item, "ImageUrl"), "Members", new JsonArray(),
                    "Created", chatNow, "Updated", chatNow));
            return state.roomJson(room, r.meId());
        });
    }

    private void recommendationRoutes() {
        String rec = "/recommend";
        on(rec, "GET", "session", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject item : state.active("Items")) {
                JsonObject l = state.find("Lists", str(item, "ListId"));
                if (l != null && "AGENDA".equals(str(l, "Type")) && mine("Favorites", r.meId(), str(item, "Id")) == null) {
                    out.add(obj("Id", str(item, "Id"), "AlgorithmId", 1, "Updated", now(), "IsDisabled", false, "Disabled", false));
                }
            }
            return list(out);
        });
        on(rec, "GET", "people/followed/([^/]+)", r -> {
            String uid = r.uid(r.g[1]);
            userOr404(uid);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : state.active("Users")) {
                if (!str(u, "Id").equals(uid) && followLink(uid, str(u, "Id")) == null) {
                    out.add(obj("Id", str(u, "Id"), "AlgorithmId", 2, "Updated", now(), "IsDisabled", false, "Disabled", false));
                }
            }
            return list(out);
        });
    }

    // ---- route helpers ----

    private JsonObject userOr404(String userId) {
        JsonObject u = state.userJson(userId);
        if (u == null) throw new ApiError(404, 1106, "The user does not exist or was deleted");
        return u;
    }

    private JsonObject itemOr404(String itemId) {
        JsonObject i = state.item(itemId);
        if (i == null) throw notFound("Item " + itemId);
        return i;
    }

    private JsonObject activityOr404(String activityId) {
        JsonObject a = state.activity(activityId);
        if (a == null) throw notFound("Activity " + activityId);
        return a;
    }

    private JsonObject pollOr404(String pollId) {
        JsonObject p = state.find("Polls", pollId);
        if (p == null) throw notFound("Poll " + pollId);
        return p;
    }

    private JsonObject roomOr404(String roomId) {
        JsonObject room = state.find("Rooms", roomId);
        if (room == null) throw notFound("Room " + roomId);
        return room;
    }

    private JsonObject readableRoom(Req r) {
        JsonObject room = roomOr404(r.g[1]);
        if ("GROUP".equals(str(room, "Type")) && !member(room, r.meId())) throw notAllowed("Not a member of this room");
        return room;
    }

    private static boolean member(JsonObject room, String userId) {
        return room.getAsJsonArray("Members").contains(new JsonPrimitive(userId));
    }

    private static boolean sameMembers(JsonArray a, JsonArray b) {
        if (a.size() != b.size()) return false;
        for (JsonElement e : a) if (!b.contains(e)) return false;
        return true;
    }

    private static void chatTouch(JsonObject room) {
        room.addProperty("Updated", EventState.chat(System.currentTimeMillis()));
    }

    private JsonArray messages(JsonObject room, int from, int to) {
        JsonArray out = new JsonArray();
        for (JsonObject m : state.messagesIn(str(room, "Id"))) {
            int index = m.get("Index").getAsInt();
            if (index >= from && index <= to) out.add(state.messageJson(m));
        }
        return out;
    }

    private JsonObject block(String blocker, String blocked) {
        for (JsonObject b : state.active("Blocks")) {
            if (blocker.equals(str(b, "BlockerId")) && blocked.equals(str(b, "BlockedId"))) return b;
        }
        return null;
    }

    private JsonObject mine(String collection, String userId, String itemId) {
        for (JsonObject o : state.active(collection)) {
            if (userId.equals(str(o, "UserId")) && itemId.equals(str(o, "ItemId"))) return o;
        }
        return null;
    }

    private JsonObject like(JsonObject activity, String userId) {
        for (JsonObject l : state.active("Likes")) {
            if (str(activity, "Id").equals(str(l, "ActivityId")) && userId.equals(str(l, "UserId"))) return l;
        }
        return null;
    }

    private JsonObject showup(String userId, String itemId) {
        JsonObject s = mine("ShowUps", userId, itemId);
        return s != null ? s : state.add("ShowUps", obj("UserId", userId, "ItemId", itemId));
    }

    private JsonObject favoriteJson(JsonObject f) {
        JsonObject o = copy(f);
        JsonObject item = state.item(str(f, "ItemId"));
        o.add("Item", item != null ? copy(item) : obj("Id", str(f, "ItemId")));
        return o;
    }

    private JsonObject followLink(String follower, String followee) {
        for (JsonObject f : state.active("Follows")) {
            if (follower.equals(str(f, "FollowerId")) && followee.equals(str(f, "FolloweeId"))) return f;
        }
        return null;
    }

    private Object follow(Req r, boolean on) {
        String target = r.uid(r.g[1]);
        JsonObject u = userOr404(target);
        if (target.equals(r.meId())) throw new ApiError(400, 400, "Users don't follow themselves");
        JsonObject link = followLink(r.meId(), target);
        if (on && link == null) {
            state.add("Follows", obj("FollowerId", r.meId(), "FolloweeId", target));
            state.notifyUser(target, r.me(), 1, fullName(r.me()) + " followed you", r.meId(), "dd://profile/" + r.meId());
        } else if (!on && link != null) {
            disable(link);
        }
        return list(u);
    }

    private JsonArray follows(String userId, String key, String other) {
        userOr404(userId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : state.active("Follows")) if (userId.equals(str(f, key)) && state.user(str(f, other)) != null) out.add(state.userJson(str(f, other)));
        return list(out);
    }

    private List<String> staffOf(String itemId) {
        List<String> out = new ArrayList<>();
        for (JsonObject m : state.active("UserExhibitorMappings")) if (itemId.equals(str(m, "ItemId"))) out.add(str(m, "UserId"));
        return out;
    }

    private static JsonObject leadUser(JsonObject u) {
        return obj("Id", str(u, "Id"), "Identifier", str(u, "Identifier"), "FirstName", str(u, "FirstName"), "LastName", str(u, "LastName"),
                "Title", str(u, "Title"), "Company", str(u, "Company"), "EmailAddress", str(u, "EmailAddress"), "ImageUrl", str(u, "ImageUrl"));
    }

    private static void copyLeadFields(JsonObject from, JsonObject lead) {
        for (String k : new String[]{"Notes", "ScannedData", "ScanType", "Source", "QualificationValues"}) {
            if (from.has(k) && !from.get(k).isJsonNull()) lead.add(k, from.get(k));
        }
    }

    private JsonObject redemption(String userId, String offerId) {
        for (JsonObject x : state.active("Redemptions")) if (userId.equals(str(x, "UserId")) && offerId.equals(str(x, "OfferID"))) return x;
        return null;
    }

    private JsonObject myMeeting(Req r) {
        JsonObject m = null;
        for (JsonObject x : state.active("Meetings")) if (str(x, "MeetingID").equals(r.q("meetingid"))) m = x;
        if (m == null) throw notFound("Meeting");
        if (!state.inMeeting(m, r.meId())) throw notAllowed("Not your meeting");
        return m;
    }

    private boolean busy(String userId, long from, long to) {
        for (JsonObject m : state.active("Meetings")) {
            if (!state.inMeeting(m, userId) || m.get("StatusID").getAsInt() == 1) continue;
            JsonElement st = m.getAsJsonObject("InviteStatus").get(userId);
            if (st != null && st.getAsInt() >= 2) continue;
            long a = EventState.time(str(m.getAsJsonObject("Time"), "StartTime"));
            long b = EventState.time(str(m.getAsJsonObject("Time"), "EndTime"));
            if (a < to && from < b) return true;
        }
        return false;
    }

    private JsonObject settings(JsonObject user) {
        for (JsonObject s : state.all("UserSettings")) if (str(user, "Id").equals(str(s, "UserId"))) return s;
        boolean allow = !user.has("AllowMessaging") || user.get("AllowMessaging").getAsBoolean();
        return state.add("UserSettings", obj("UserId", str(user, "Id"), "SendToFollowers", true, "ReceiveFromFollowers", true, "AllowMessaging", allow));
    }

    private static final java.util.Set<String> SERVER_OWNED_USER_FIELDS = new java.util.HashSet<>(java.util.Arrays.asList("Id", "UserId",
            "GlobalUserId", "EmailAddress", "UserName", "Points", "Score", "Rank", "Password", "PasswordToken", "Identifier",
            "UserIdentifierId", "IsExhibitor", "IsScanner", "IsGuest", "Updated", "IsDisabled", "Disabled"));

    private JsonObject updateUser(JsonObject user, JsonObject delta) {
        for (Map.Entry<String, JsonElement> e : delta.entrySet()) {
            String k = e.getKey();
            if (SERVER_OWNED_USER_FIELDS.contains(k)) continue;
            if (k.equals("UserGroups")) {
                for (JsonElement g : e.getValue().getAsJsonArray()) {
                    String gid = g.isJsonObject() ? str(g.getAsJsonObject(), "Id") : g.getAsString();
                    if (state.find("UserGroups", gid) == null) throw notFound("User group " + gid);
                }
            }
            user.add(k, e.getValue());
        }
        boolean named = str(user, "FirstName") != null && !str(user, "FirstName").isEmpty() && str(user, "LastName") != null && !str(user, "LastName").isEmpty();
        if (named) {
            user.addProperty("IsProfileSetup", true);
            user.addProperty("IsComplete", true);
        }
        touch(user);
        return copy(user);
    }

    private Object oauth(JsonObject user, String partner, JsonObject body, boolean connect) {
        switch (partner) {
            case "1":
                user.addProperty("IsOAuthConnectedToFacebook", connect);
                user.addProperty("FacebookUserId", connect ? str(body, "FacebookUserId") : null);
                break;
            case "2":
                user.addProperty("IsOAuthConnectedToTwitter", connect);
                break;
            case "6":
                user.addProperty("IsOAuthConnectedToLinkedIn", connect);
                user.addProperty("LinkedInId", connect ? str(body, "LinkedInId") : null);
                break;
            case "4":
            case "7":
                break;
            default:
                throw notFound("OAuth partner " + partner);
        }
        state.add("OAuthTokens", obj("UserId", str(user, "Id"), "Partner", partner, "Connected", connect, "Token", str(body, "Token")));
        touch(user);
        return true;
    }

    private JsonObject storeImage(byte[] jpeg, int order) {
        if (jpeg.length == 0) throw new ApiError(400, 400, "The image body is empty");
        String id = state.newId();
        uploads.put(id + ".jpg", jpeg);
        String url = state.filesUrl + "/images/" + id + ".jpg";
        return obj("Id", id, "Url", url, "ThumbnailUrl", url, "DisplayOrder", order, "Updated", now(), "IsDisabled", false, "Disabled", false);
    }

    private Object checkin(Req r) {
        JsonObject b = r.json();
        JsonObject target = b.has("Target") && b.get("Target").isJsonObject() ? b.getAsJsonObject("Target") : null;
        String targetId = target != null ? str(target, "Id") : str(b, "TargetId");
        if (targetId != null) itemOr404(targetId);
        String notes = str(b, "Notes");
        boolean photo = b.has("ExpectedImageCount") && b.get("ExpectedImageCount").getAsInt() > 0;
        if (targetId == null && !photo && (notes == null || notes.trim().isEmpty())) throw new ApiError(400, 400, "A post needs Notes, a Target or an image");
        boolean again = false; // the user checked in to the item before
        for (JsonObject x : state.active("Activities")) again |= targetId != null && targetId.equals(str(x, "TargetItemId")) && r.meId().equals(str(x, "SourceId"));
        String n = state.newId();
        JsonObject a = state.add("Activities", obj("Id", "CHK-" + n, "MappingId", n, "SourceId", r.meId(), "TargetItemId", targetId,
                "Type", 1, "Verb", targetId == null ? "posted" : "checked in to", "Notes", notes, "MetadataTags", strings(b, "MetadataTags"),
                "Images", new JsonArray(), "IsPromoted", false, "Created", now()));
        state.award(r.me(), 10);
        r.confirmation = state.confirmation(r.me(), 10, targetId == null ? EventState.AWARD_CHECKIN_NOTES
                : again ? EventState.AWARD_CHECKIN_AGAIN : EventState.AWARD_CHECKIN_NEW_PLACE);
        notifyMentions(strings(b, "MetadataTags"), r.me(), 8, a);
        return list(state.activityJson(a));
    }

    private void notifyMentions(JsonArray tags, JsonObject from, int type, JsonObject activity) {
        for (JsonElement t : tags) {
            if (!t.isJsonObject() || !"Mention".equalsIgnoreCase(str(t.getAsJsonObject(), "Type"))) continue;
            state.notifyUser(str(t.getAsJsonObject(), "Value"), from, type, fullName(from) + " mentioned you", str(activity, "Id"),
                    "dd://activity/" + str(activity, "Id"));
        }
    }

    private boolean mentionsTag(JsonObject activity, String needle) {
        if (String.valueOf(str(activity, "Notes")).toLowerCase(Locale.US).contains(needle)) return true;
        for (JsonObject c : state.active("Comments")) {
            if (str(activity, "Id").equals(str(c, "ActivityId")) && String.valueOf(str(c, "Comments")).toLowerCase(Locale.US).contains(needle)) return true;
        }
        return false;
    }

    private Map<String, Integer> hashtags() {
        Map<String, Integer> tags = new TreeMap<>();
        Pattern p = Pattern.compile("#(\\w+)");
        List<String> texts = new ArrayList<>();
        for (JsonObject a : state.active("Activities")) texts.add(str(a, "Notes"));
        for (JsonObject c : state.active("Comments")) texts.add(str(c, "Comments"));
        for (String t : texts) {
            if (t == null) continue;
            Matcher m = p.matcher(t);
            while (m.find()) tags.merge(m.group(1).toLowerCase(Locale.US), 1, Integer::sum);
        }
        return tags;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> records) {
        records.sort(Comparator.comparingLong(EventState::updated).reversed());
        return records;
    }

    private JsonArray feed(Req r, Predicate<JsonObject> which) {
        long before = EventState.time(r.q("modifiedBefore"));
        int count = r.q("count") == null ? 20 : Integer.parseInt(r.q("count"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : newestFirst(state.active("Activities"))) {
            if (out.size() >= count) break;
            if (which.test(a) && (before < 0 || EventState.updated(a) < before)) out.add(state.groupJson(a));
        }
        return list(out);
    }

    /** The data dump of the seed's event; an event of OtherEvents holds no data, so all its lists are empty. */
    private JsonObject dataDump(String eventId, long since) {
        JsonObject event = eventId == null ? state.event() : state.event(eventId);
        if (event == null) throw new ApiError(404, 1403, "The app does not exist");
        boolean own = event == state.event();
        JsonObject d = obj("Id", str(event, "Id"), "Updated", now(), "IsDisabled", false, "Disabled", false);
        for (String k : new String[]{"Lists", "Filters", "FilterGroups", "Items", "UserGroups", "Surveys", "SurveyQuestions",
                "ItemRelationships", "ItemFiles", "Files", "SurveyItemMappings", "SurveyListMappings", "UserExhibitorMappings",
                "BeaconMessages", "Badges", "ExhibitorPortalMappings", "MapLevels"}) {
            d.add(k, list(own ? since(state.all(k), since) : new ArrayList<JsonObject>()));
        }
        if (!own) {
            d.add("Polls", new JsonArray());
            return d;
        }
        JsonArray surveys = new JsonArray();
        for (JsonObject survey : since(state.all("Surveys"), since)) {
            JsonObject o = copy(survey);
            JsonArray questions = new JsonArray();
            for (JsonObject q : state.active("SurveyQuestions")) if (str(q, "SurveyId").equals(str(survey, "Id"))) questions.add(q);
            o.add("Questions", questions);
            surveys.add(o);
        }
        d.add("Surveys", surveys);
        List<JsonObject> polls = new ArrayList<>();
        for (JsonObject p : since(state.all("Polls"), since)) polls.add(state.pollJson(p));
        d.add("Polls", list(polls));
        return d;
    }

    private JsonObject userDump(String userId, long since) {
        JsonObject user = state.user(userId);
        if (user == null) throw new ApiError(404, 1106, "The user does not exist or was deleted");
        JsonArray likes = new JsonArray(), followers = new JsonArray(), following = new JsonArray(), ratings = new JsonArray(),
                favorites = new JsonArray(), showups = new JsonArray(), answers = new JsonArray(), groups = new JsonArray(),
                polls = new JsonArray(), notifications = new JsonArray();
        for (JsonObject l : since(state.all("Likes"), since)) {
            if (!userId.equals(str(l, "UserId"))) continue;
            JsonObject o = copy(l);
            o.add("User", state.userJson(userId));
            likes.add(o);
        }
        for (JsonObject f : since(state.all("Follows"), since)) {
            boolean follower = userId.equals(str(f, "FolloweeId"));
            if (!follower && !userId.equals(str(f, "FollowerId"))) continue;
            JsonObject other = state.userJson(str(f, follower ? "FollowerId" : "FolloweeId"));
            if (other == null) continue;
            (follower ? followers : following).add(obj("Id", str(f, "Id"), "User", other, "Updated", str(f, "Updated"),
                    "IsDisabled", disabled(f), "Disabled", disabled(f)));
        }
        for (JsonObject x : since(state.all("Ratings"), since)) if (userId.equals(str(x, "UserId"))) ratings.add(state.ratingJson(x));
        for (JsonObject x : since(state.all("Favorites"), since)) if (userId.equals(str(x, "UserId"))) favorites.add(favoriteJson(x));
        for (JsonObject x : since(state.all("ShowUps"), since)) if (userId.equals(str(x, "UserId"))) showups.add(state.showupJson(x));
        for (JsonObject x : since(state.all("SurveyQuestionResponses"), since)) if (userId.equals(str(x, "UserId"))) answers.add(copy(x));
        for (JsonObject x : since(state.all("PollResponses"), since)) if (userId.equals(str(x, "UserId"))) polls.add(copy(x));
        for (JsonObject x : since(state.all("Notifications"), since)) if (userId.equals(str(x, "UserId"))) notifications.add(state.notificationJson(x));
        for (JsonObject g : state.all("UserGroups")) {
            JsonObject o = copy(g);
            o.addProperty("Checked", strings(user, "UserGroups").contains(new JsonPrimitive(str(g, "Id"))));
            if (EventState.updated(user) > EventState.updated(g)) o.addProperty("Updated", str(user, "Updated"));
            if (since < 0 || EventState.updated(o) > since) groups.add(o);
        }
        return obj("Id", userId, "Updated", now(), "IsDisabled", false, "Disabled", false, "Likes", likes, "Followers", followers,
                "Following", following, "Ratings", ratings, "Favorites", favorites, "ShowUps", showups,
                "SurveyQuestionResponses", answers, "UserGroups", groups, "PollResponses", polls, "Notifications", notifications);
    }

    // ---- plain files ----

    private void files(HttpExchange ex, String path) throws IOException {
        if (!ex.getRequestMethod().equals("GET") && !ex.getRequestMethod().equals("HEAD")) {
            IdentityStandIn.send(ex, 405, "text/plain; charset=utf-8", "GET only");
            return;
        }
        Matcher m;
        synchronized (state) {
            if ((m = Pattern.compile("assets/([^/]+)\\.zip").matcher(path)).matches() && state.event(m.group(1)) != null) {
                bytes(ex, "application/zip", buildAssetsZip(state.event(m.group(1))));
            } else if (path.equals("config/" + state.eventId() + ".json")) {
                IdentityStandIn.send(ex, 200, "application/json; charset=utf-8", EventState.GSON.toJson(state.event()));
            } else if (path.equals("osf.json")) {
                JsonObject osf = obj("UnExpectedDowntime", obj("Android", obj("Status", downtimeStatus,
                        "Message", obj("Default", downtimeMessage, "en", downtimeMessage))));
                osf.add("ExpectedDowntime", expectedDowntime != null ? expectedDowntime : new JsonObject());
                IdentityStandIn.send(ex, 200, "application/json; charset=utf-8", EventState.GSON.toJson(osf));
            } else if ((m = Pattern.compile("tiles/([^/]+)/([^_/]+)_(\\d+)_(\\d+)_(\\d+)(_512)?\\.png").matcher(path)).matches()) {
                if (!m.group(1).equals(state.eventId()) || state.find("MapLevels", m.group(2)) == null) {
                    IdentityStandIn.send(ex, 404, "text/plain; charset=utf-8", "No such tile");
                } else {
                    bytes(ex, "image/png", png(m.group(6) != null ? 512 : 256, ("tile" + m.group(2) + m.group(4) + m.group(5)).hashCode()));
                }
            } else if (path.startsWith("images/") && uploads.containsKey(path.substring(7))) {
                bytes(ex, "image/jpeg", uploads.get(path.substring(7)));
            } else if (path.startsWith("images/") && path.endsWith(".png")) {
                bytes(ex, "image/png", png(64, path.hashCode()));
            } else if (path.startsWith("react/")) {
                String module = ex.getRequestURI().getQuery() == null ? "plugin" : ex.getRequestURI().getQuery().replaceAll(".*module=([^&]*).*", "$1");
                IdentityStandIn.send(ex, 200, "application/javascript; charset=utf-8",
                        path.endsWith(".patch") ? "" : "/* stand-in React plugin bundle for module " + module + " */\n");
            } else if (path.startsWith("docs/")) {
                bytes(ex, path.endsWith(".pdf") ? "application/pdf" : "text/plain; charset=utf-8", document(path.substring(5)));
            } else if (path.startsWith("pages/")) {
                String name = path.substring(6).replaceAll("\\.html$", "").replaceAll("[^A-Za-z0-9 -]", " ");
                IdentityStandIn.send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + name
                        + "</title></head><body><h1>" + name + "</h1><p>" + str(state.event(), "Name") + "</p></body></html>");
            } else {
                IdentityStandIn.send(ex, 404, "text/plain; charset=utf-8", "No such file");
            }
        }
    }

    private static void bytes(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(200, head ? -1 : data.length);
        if (!head) ex.getResponseBody().write(data);
        ex.close();
    }

    /** A one-page PDF naming the document. */
    private static byte[] document(String name) {
        String text = name.replaceAll("[^A-Za-z0-9 .-]", " ");
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format(Locale.US, "%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** The config and assets zip: each grid icon and the event icon as PNG, and config.json (the event's Admin JSON). */
    private static byte[] buildAssetsZip(JsonObject event) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("config.json", EventState.GSON.toJson(event).getBytes(StandardCharsets.UTF_8));
        entries.put(str(event, "Icon"), png(96, 7));
        JsonObject config = event.getAsJsonObject("Configuration");
        for (JsonElement g : config.getAsJsonArray("Grid")) entries.put(str(g.getAsJsonObject(), "Icon"), png(96, str(g.getAsJsonObject(), "Icon").hashCode()));
        for (JsonElement u : config.getAsJsonArray("UpdateObjects")) entries.put(str(u.getAsJsonObject(), "Icon"), png(96, str(u.getAsJsonObject(), "Icon").hashCode()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** A square PNG of one colour picked from the seed number. */
    static byte[] png(int size, int seed) {
        int rgb = 0x404040 | (seed & 0xBFBFBF);
        byte[] raw = new byte[size * (size * 3 + 1)];
        for (int y = 0; y < size; y++) {
            int row = y * (size * 3 + 1);
            for (int x = 0; x < size; x++) {
                boolean edge = x < 2 || y < 2 || x >= size - 2 || y >= size - 2;
                raw[row + 1 + x * 3] = (byte) (edge ? 255 : rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (edge ? 255 : rgb >> 8);
                raw[row + 3 + x * 3] = (byte) (edge ? 255 : rgb);
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            ihdr.write(new byte[]{0, 0, (byte) (size >> 8), (byte) size, 0, 0, (byte) (size >> 8), (byte) size, 8, 2, 0, 0, 0});
            chunk(png, "IHDR", ihdr.toByteArray());
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(9))) {
                z.write(raw);
            }
            chunk(png, "IDAT", idat.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
