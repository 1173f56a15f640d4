/*
 * Stand-in for the identity (sign-in) server the app reaches at {identityUrl} = http://localhost:8089/identity.
 * It issues and checks OAuth2-style tokens for the seed users (api/network/auth/IdentityTokenRefresher and the
 * onboarding IdentityAuthenticator are its callers):
 *   POST /identity/access/tokens      grant_type = password (username, password) | authorization_code (code,
 *                                     redirect_uri) | magic_link (code, client_identifier) | refresh_token
 *                                     (refresh_token) | client_credentials; client Basic auth; form or JSON body.
 *                                     200 {"access_token","refresh_token","token_type","expires_in"};
 *                                     400 {"error":"invalid_grant","error_description":...} (the description holds
 *                                     "invalid", "expired" or "locked", which the app maps to 2500/2501/2502),
 *                                     400 invalid_request / unsupported_grant_type, 401 invalid_client.
 *   POST /identity/access/magiclink   email, client_identifier, platform: keeps a one-time code (read it with
 *                                     StandInServer.getMagicLinkCode) and answers the bare word OK.
 *   POST /identity/users/password/reset   username (or email): {"status":"sent"}; 404 for an unknown user.
 *   POST /identity/access/logout      token (access or refresh; or the Bearer header): revokes that session, OK.
 *   GET  /identity/authorize          client_id, redirect_uri[, state]: the SSO sign-in page (an HTML form);
 *   POST /identity/authorize          username, password, redirect_uri[, state]: 302 to redirect_uri?code=...
 *   GET  /identity/sso/login.aspx     bundleid: the legacy SSO page; its POST answers 302 to sso/callback.aspx,
 *                                     an HTML page holding PasswordToken=, EmailAddress= and GlobalUserId=.
 * Five wrong passwords in a row lock the account. Access tokens do not run out by themselves; tests expire them.
 */
package me.welretor.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class IdentityStandIn {

    private static final long CODE_LIFETIME_MS = 15 * 60_000L;
    private static final int MAX_FAILED_PASSWORDS = 5;

    /** One signed-in client: a user's email (null for a client-credentials app token) and its two tokens. */
    static final class Session {
        final String email;
        final String accessToken;
        final String refreshToken;
        boolean accessExpired;
        boolean revoked;

        Session(String email, String accessToken, String refreshToken) {
            this.email = email;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
        }
    }

    private static final class Code {
        final String email;
        final String binding;
        final long created = System.currentTimeMillis();

        Code(String email, String binding) {
            this.email = email;
            this.binding = binding;
        }
    }

    private final EventState state;
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final Map<String, Code> magicCodes = new HashMap<>();
    private final Map<String, Code> authCodes = new HashMap<>();
    private final Map<String, Integer> failedPasswords = new HashMap<>();
    final Map<String, Integer> passwordResets = new HashMap<>();

    IdentityStandIn(EventState state) {
        this.state = state;
    }

    // ---- used by the API routes and the test hooks ----

    /** The live session of an access token, or null when it is unknown, expired or revoked. */
    synchronized Session session(String accessToken) {
        Session s = byAccess.get(accessToken);
        return s == null || s.accessExpired || s.revoked ? null : s;
    }

    synchronized boolean isExpired(String accessToken) {
        Session s = byAccess.get(accessToken);
        return s != null && s.accessExpired && !s.revoked;
    }

    synchronized void expireAccessTokens() {
        for (Session s : byAccess.values()) s.accessExpired = true;
    }

    synchronized void expireToken(String token) {
        Session s = byAccess.get(token);
        if (s != null) s.accessExpired = true;
        s = byRefresh.get(token);
        if (s != null) s.revoked = true;
    }

    synchronized String magicLinkCode(String email) {
        String found = null;
        long newest = -1;
        for (Map.Entry<String, Code> e : magicCodes.entrySet()) {
            if (e.getValue().email.equalsIgnoreCase(email) && e.getValue().created > newest) {
                found = e.getKey();
                newest = e.getValue().created;
            }
        }
        return found;
    }

    synchronized String issueFor(String email) {
        return issue(email).accessToken;
    }

    // ---- HTTP ----

    void handle(HttpExchange ex, String path) throws IOException {
        Map<String, String> p = params(ex);
        String method = ex.getRequestMethod();
        synchronized (this) {
            if (path.equals("authorize") || path.equals("sso/login.aspx")) {
                if (method.equals("GET")) page(ex, p, null);
                else authorize(ex, p, path.equals("sso/login.aspx"));
                return;
            }
            if (path.equals("sso/callback.aspx")) {
                legacyCallback(ex, p);
                return;
            }
            if (!method.equals("POST")) {
                json(ex, 405, error("invalid_request", "Method not allowed"));
                return;
            }
            if (!clientOk(ex)) {
                json(ex, 401, error("invalid_client", "Client authentication failed"));
                return;
            }
            switch (path) {
                case "access/tokens":
                    tokens(ex, p);
                    break;
                case "access/magiclink":
                    magicLink(ex, p);
                    break;
                case "users/password/reset":
                    resetPassword(ex, p);
                    break;
                case "access/logout":
                    logout(ex, p);
                    break;
                default:
                    json(ex, 404, error("not_found", "No such identity route"));
            }
        }
    }

    private void tokens(HttpExchange ex, Map<String, String> p) throws IOException {
        String grant = p.get("grant_type");
        if (grant == null) {
            json(ex, 400, error("invalid_request", "grant_type is missing"));
            return;
        }
        switch (grant) {
            case "password": {
                String email = p.get("username") != null ? p.get("username") : p.get("email");
                String key = email == null ? "" : email.toLowerCase(Locale.US);
                if (email == null || p.get("password") == null) {
                    json(ex, 400, error("invalid_request", "username and password are required"));
                } else if (failedPasswords.getOrDefault(key, 0) >= MAX_FAILED_PASSWORDS) {
                    json(ex, 400, error("invalid_grant", "The account is locked"));
                } else if (state.checkPassword(email, p.get("password"))) {
                    failedPasswords.remove(key);
                    credentials(ex, issue(email));
                } else {
                    failedPasswords.merge(key, 1, Integer::sum);
                    json(ex, 400, error("invalid_grant", "Invalid username or password"));
                }
                return;
            }
            case "authorization_code": {
                Code c = take(authCodes, p.get("code"));
                String redirect = p.get("redirect_uri");
                if (c == null || (redirect != null && !redirect.equals(c.binding))) {
                    json(ex, 400, error("invalid_grant", "The authorization code is invalid"));
                } else if (System.currentTimeMillis() - c.created > CODE_LIFETIME_MS) {
                    json(ex, 400, error("invalid_grant", "The authorization code has expired"));
                } else {
                    credentials(ex, issue(c.email));
                }
                return;
            }
            case "magic_link": {
                Code c = take(magicCodes, p.get("code"));
                if (c == null || (c.binding != null && !c.binding.equals(p.get("client_identifier")))) {
                    json(ex, 400, error("invalid_grant", "The magic link code is invalid"));
                } else if (System.currentTimeMillis() - c.created > CODE_LIFETIME_MS) {
                    json(ex, 400, error("invalid_grant", "The magic link code has expired"));
                } else {
                    credentials(ex, issue(c.email));
                }
                return;
            }
            case "refresh_token": {
                Session old = p.get("refresh_token") == null ? null : byRefresh.get(p.get("refresh_token"));
                if (p.get("refresh_token") == null || p.get("refresh_token").isEmpty() || "null".equals(p.get("refresh_token"))) {
                    json(ex, 400, error("invalid_request", "refresh_token is missing"));
                } else if (old == null || old.revoked) {
                    json(ex, 400, error("invalid_grant", "The refresh token is invalid or expired"));
                } else {
                    old.revoked = true;
                    Session s = new Session(old.email, token(), old.refreshToken);
                    byAccess.put(s.accessToken, s);
                    byRefresh.put(s.refreshToken, s);
                    credentials(ex, s);
                }
                return;
            }
            case "client_credentials": {
                Session s = new Session(null, token(), null);
                byAccess.put(s.accessToken, s);
                credentials(ex, s);
                return;
            }
            default:
                json(ex, 400, error("unsupported_grant_type", "Unsupported grant type " + grant));
        }
    }

    private void magicLink(HttpExchange ex, Map<String, String> p) throws IOException {
        String email = p.get("email") != null ? p.get("email") : p.get("username");
        if (state.userByEmail(email) == null) {
            json(ex, 404, error("not_found", "Unknown user"));
            return;
        }
        magicCodes.put(UUID.randomUUID().toString().replace("-", ""), new Code(email, p.get("client_identifier")));
        send(ex, 200, "text/plain; charset=utf-8", "OK");
    }

    private void resetPassword(HttpExchange ex, Map<String, String> p) throws IOException {
        String email = p.get("username") != null ? p.get("username") : p.get("email");
        if (state.userByEmail(email) == null) {
            json(ex, 404, error("not_found", "Unknown user"));
            return;
        }
        passwordResets.merge(email.toLowerCase(Locale.US), 1, Integer::sum);
        JsonObject o = new JsonObject();
        o.addProperty("status", "sent");
        o.addProperty("username", email);
        json(ex, 200, o);
    }

    private void logout(HttpExchange ex, Map<String, String> p) throws IOException {
        String token = p.get("token");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (token == null && auth != null && auth.startsWith("Bearer ")) token = auth.substring(7).trim();
        Session s = token == null ? null : byAccess.containsKey(token) ? byAccess.get(token) : byRefresh.get(token);
        if (s != null) {
            for (Session other : byAccess.values()) {
                if (s.refreshToken != null && s.refreshToken.equals(other.refreshToken)) other.revoked = true;
            }
            s.revoked = true;
        }
        send(ex, 200, "text/plain; charset=utf-8", "OK");
    }

    private void authorize(HttpExchange ex, Map<String, String> p, boolean legacy) throws IOException {
        String email = p.get("username");
        String redirect = p.get("redirect_uri");
        if (legacy && state.checkPassword(email, p.get("password"))) {
            String code = UUID.randomUUID().toString().replace("-", "");
            authCodes.put(code, new Code(email, "legacy"));
            ex.getResponseHeaders().set("Location", "callback.aspx?code=" + code);
            send(ex, 302, "text/plain; charset=utf-8", "");
        } else if (redirect == null && !legacy) {
            page(ex, p, "redirect_uri is missing");
        } else if (!state.checkPassword(email, p.get("password"))) {
            page(ex, p, "Invalid username or password");
        } else {
            String code = UUID.randomUUID().toString().replace("-", "");
            authCodes.put(code, new Code(email, redirect));
            String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code)
                    + (p.get("state") != null ? "&state=" + enc(p.get("state")) : "");
            ex.getResponseHeaders().set("Location", location);
            send(ex, 302, "text/plain; charset=utf-8", "");
        }
    }

    /** The legacy SSO end page: the app's WebView reads the three values out of its HTML. */
    private void legacyCallback(HttpExchange ex, Map<String, String> p) throws IOException {
        Code c = take(authCodes, p.get("code"));
        JsonObject u = c == null || !"legacy".equals(c.binding) ? null : state.userByEmail(c.email);
        if (u == null) {
            send(ex, 400, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p>The sign-in code is invalid</p></body></html>");
            return;
        }
        JsonObject g = state.globalUserJson(u);
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p>Signed in.</p><p>PasswordToken="
                + EventState.str(g, "PasswordToken") + "</p><p>EmailAddress=" + EventState.str(g, "EmailAddress")
                + "</p><p>GlobalUserId=" + EventState.str(g, "Id") + "</p></body></html>");
    }

    private void page(HttpExchange ex, Map<String, String> p, String problem) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Sign in</title></head><body>")
                .append("<h1>Sign in to ").append(esc(EventState.str(state.event(), "Name"))).append("</h1>");
        if (problem != null) html.append("<p class=\"error\">").append(esc(problem)).append("</p>");
        html.append("<form method=\"post\">");
        for (String k : new String[]{"client_id", "redirect_uri", "state", "bundleid"}) {
            if (p.get(k) != null) html.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(p.get(k))).append("\">");
        }
        html.append("<input name=\"username\" type=\"email\" placeholder=\"Email\">")
                .append("<input name=\"password\" type=\"password\" placeholder=\"Password\">")
                .append("<button type=\"submit\">Sign in</button></form></body></html>");
        send(ex, problem == null ? 200 : 400, "text/html; charset=utf-8", html.toString());
    }

    // ---- helpers ----

    private Session issue(String email) {
        Session s = new Session(email, token(), token());
        byAccess.put(s.accessToken, s);
        byRefresh.put(s.refreshToken, s);
        return s;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }

    private static Code take(Map<String, Code> codes, String code) {
        return code == null ? null : codes.remove(code);
    }

    private boolean clientOk(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) return false;
        String b64 = auth.substring(6).trim().replace('-', '+').replace('_', '/');
        while (b64.length() % 4 != 0) b64 += "=";
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        for (JsonElement c : state.arr("IdentityClients")) {
            JsonObject client = c.getAsJsonObject();
            if (pair.equals(EventState.str(client, "Id") + ":" + EventState.str(client, "Secret"))) return true;
        }
        return false;
    }

    private static void credentials(HttpExchange ex, Session s) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", s.accessToken);
        o.addProperty("refresh_token", s.refreshToken);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", 3600);
        json(ex, 200, o);
    }

    private static JsonObject error(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return o;
    }

    /** Query parameters plus the form-encoded or JSON body. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String body = new String(EventState.readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull()) p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            parseForm(body, p);
        }
        return p;
    }

    static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String enc(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", EventState.GSON.toJson(body));
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }
}
