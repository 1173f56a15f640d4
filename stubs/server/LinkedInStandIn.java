/*
 * Stand-in for LinkedIn (its OAuth 2 sign-in and the member API), which the app reaches through social.LinkedIn
 * and WebOAuthActivity in LinkedIn mode; the real host can't be had here. Served under
 * http://localhost:8089/linkedin/ (StandInServer registers it as the "/linkedin/" context). One member is signed
 * in to this "LinkedIn" and approves every app at once:
 *   GET  /linkedin/oauth/v2/authorization  client_id, redirect_uri, state: 302 to redirect_uri?code=...&state=...
 *   GET  /linkedin/callback                a plain page for the redirect to land on (the app reads its URL)
 *   POST /linkedin/oauth/v2/accessToken    grant_type=authorization_code, code, redirect_uri (form):
 *                                          {"access_token","expires_in"}; 400 {"error":"invalid_grant",...}
 *   GET  /linkedin/v1/people/~             Bearer token: the member {id, firstName, lastName, headline,
 *                                          pictureUrl, publicProfileUrl, positions:{values:[{title, isCurrent,
 *                                          company:{name}}]}}; 401 for an unknown token
 *   POST /linkedin/v1/people/~/shares      Bearer token, {"comment", "visibility"}: 201 {"updateKey"}
 *   GET  /linkedin/media/member.jpg        the member's picture (a small JPEG)
 */
package me.welretor.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class LinkedInStandIn implements HttpHandler {

    private static final String BASE = "/linkedin/";
    private static final long CODE_LIFETIME_MS = 10 * 60_000L;

    private static final class Code {
        final String redirectUri;
        final long created = System.currentTimeMillis();

        Code(String redirectUri) {
            this.redirectUri = redirectUri;
        }
    }

    private final Map<String, Code> codes = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private volatile int shareCount;

    int shareCount() {
        return shareCount;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(BASE.length());
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String method = ex.getRequestMethod();
            synchronized (this) {
                if (method.equals("GET") && path.equals("oauth/v2/authorization")) {
                    authorize(ex, IdentityStandIn.params(ex));
                } else if (method.equals("GET") && path.equals("callback")) {
                    IdentityStandIn.send(ex, 200, "text/html; charset=utf-8",
                            "<!DOCTYPE html><html><head><title>LinkedIn</title></head><body><p>Signed in with LinkedIn.</p></body></html>");
                } else if (method.equals("POST") && path.equals("oauth/v2/accessToken")) {
                    accessToken(ex, IdentityStandIn.params(ex));
                } else if (method.equals("GET") && path.equals("v1/people/~")) {
                    if (authorized(ex)) json(ex, 200, member(ex));
                } else if (method.equals("POST") && path.equals("v1/people/~/shares")) {
                    if (authorized(ex)) share(ex);
                } else if (method.equals("GET") && path.equals("media/member.jpg")) {
                    byte[] jpeg = picture();
                    ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                    ex.sendResponseHeaders(200, jpeg.length);
                    ex.getResponseBody().write(jpeg);
                    ex.close();
                } else {
                    json(ex, 404, error(404, "No such resource: " + path));
                }
            }
        } catch (RuntimeException e) {
            json(ex, 500, error(500, "LinkedIn stand-in failure: " + e));
        }
    }

    private void authorize(HttpExchange ex, Map<String, String> p) throws IOException {
        String redirect = p.get("redirect_uri");
        // Any client_id is accepted and only the redirect_uri given here is used, whereas real
        // LinkedIn rejects an unknown client_id or a redirect_uri that is not registered for the
        // app.
        if (redirect == null || redirect.isEmpty() || !"code".equals(p.get("response_type"))) {
            IdentityStandIn.send(ex, 400, "text/plain; charset=utf-8", "response_type=code and redirect_uri are needed");
            return;
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, new Code(redirect));
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code)
                + (p.get("state") != null ? "&state=" + enc(p.get("state")) : "");
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private void accessToken(HttpExchange ex, Map<String, String> p) throws IOException {
        // No client_id or client_secret is checked, while real LinkedIn needs both in this token
        // request.
        if (!"authorization_code".equals(p.get("grant_type"))) {
            json(ex, 400, oauthError("unsupported_grant_type", "Only authorization_code is supported"));
            return;
        }
        Code c = p.get("code") == null ? null : codes.remove(p.get("code"));
        if (c == null) {
            json(ex, 400, oauthError("invalid_grant", "The authorization code is invalid"));
        } else if (System.currentTimeMillis() - c.created > CODE_LIFETIME_MS) {
            json(ex, 400, oauthError("invalid_grant", "The authorization code has expired"));
        } else if (p.get("redirect_uri") != null && !p.get("redirect_uri").equals(c.redirectUri)) {
            json(ex, 400, oauthError("invalid_grant", "The redirect_uri does not match"));
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            // The token is never removed from tokens, so it stays valid for as long as this
            // handler lives, unlike real LinkedIn, where it lapses after expires_in seconds.
            o.addProperty("expires_in", 5184000);
            json(ex, 200, o);
        }
    }

    private boolean authorized(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) && tokens.contains(auth.substring(7).trim())) {
            return true;
        }
        json(ex, 401, error(401, "Invalid access token"));
        return false;
    }

    /**
     * Every valid token gets this same fixed member, whereas real LinkedIn answers with the member
     * who granted that token.
     */
    private JsonObject member(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort()) + BASE;
        JsonObject company = new JsonObject();
        company.addProperty("name", "Analytical Engines");
        JsonObject position = new JsonObject();
        position.addProperty("title", "Analyst");
        position.addProperty("isCurrent", true);
        position.add("company", company);
        JsonArray values = new JsonArray();
        values.add(position);
        JsonObject positions = new JsonObject();
        positions.addProperty("_total", 1);
        positions.add("values", values);
        JsonObject m = new JsonObject();
        m.addProperty("id", "li-4711");
        m.addProperty("firstName", "Ada");
        m.addProperty("lastName", "Lovelace");
        m.addProperty("headline", "Analyst at Analytical Engines");
        m.addProperty("pictureUrl", base + "media/member.jpg");
        m.addProperty("publicProfileUrl", base + "in/li-4711");
        m.add("positions", positions);
        return m;
    }

    private void share(HttpExchange ex) throws IOException {
        String body = new String(EventState.readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        JsonObject s;
        try {
            s = new JsonParser().parse(body).getAsJsonObject();
        } catch (RuntimeException e) {
            json(ex, 400, error(400, "The body is not a JSON object"));
            return;
        }
        if (!s.has("comment") || s.get("comment").isJsonNull()) {
            json(ex, 400, error(400, "A share needs a comment"));
            return;
        }
        shareCount++;
        JsonObject o = new JsonObject();
        o.addProperty("updateKey", "UPDATE-li-4711-" + shareCount);
        json(ex, 201, o);
    }

    private static byte[] picture() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x0A66C2));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.fillOval(16, 8, 32, 32);
        g.fillRect(12, 44, 40, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static JsonObject error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", 0);
        o.addProperty("message", message);
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject oauthError(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return o;
    }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        IdentityStandIn.send(ex, status, "application/json; charset=utf-8", EventState.GSON.toJson(body));
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }
}
