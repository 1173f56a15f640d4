/*
 * Stand-in for the event back end's data store (the servers behind the identity, event "v2", exhibitor, chat and
 * recommendation APIs). It keeps one event in memory, loaded from seed-event.json beside this file, and turns its
 * records into the UpperCamelCase JSON the app's Gson models parse. Records keep plain references (SourceId,
 * UserId, TargetItemId, ...) and are rendered with the referenced users and items at answer time. Removed records
 * stay as tombstones (IsDisabled/Disabled true, Updated now) so incremental dumps tell the app to delete them.
 * Used by StandInServer, IdentityStandIn and ChatSocketServer; tests reach it through StandInServer.getState().
 */
package me.welretor.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class EventState {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String V2_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    static final String CHAT_DATE = "yyyy-MM-dd HH:mm:ss";
    private static final String[] LENIENT_DATES = {V2_DATE, "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss.SSSX",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm.SZ", "yyyy-MM-dd'T'HH:mm.S", CHAT_DATE, "MMM d, yyyy h:mm:ss a", "yyyy-MM-dd"};

    final JsonObject db;
    final String filesUrl;
    final Map<String, String> passwords = new HashMap<>();
    private long nextId = 90000;

    EventState(String filesUrl) throws IOException {
        this.filesUrl = filesUrl;
        db = new JsonParser().parse(readSeed().replace("{files}", filesUrl)
                .replace("{today}", format("yyyy-MM-dd", System.currentTimeMillis()))).getAsJsonObject();
        String seedTime = v2(System.currentTimeMillis() - 3600_000L);
        for (Map.Entry<String, JsonElement> e : db.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                JsonObject o = el.getAsJsonObject();
                if (!o.has("Updated")) o.addProperty("Updated", e.getKey().equals("Rooms") ? chat(time(seedTime)) : seedTime);
                if (!o.has("IsDisabled")) { o.addProperty("IsDisabled", false); o.addProperty("Disabled", false); }
            }
        }
        for (JsonObject u : all("Users")) {
            passwords.put(str(u, "EmailAddress").toLowerCase(Locale.US), str(u, "Password"));
            u.remove("Password");
        }
        JsonObject event = event();
        event.addProperty("Updated", seedTime);
        event.addProperty("IsDisabled", false);
        event.addProperty("Disabled", false);
        for (JsonObject e : events()) e.addProperty("AssetPackageUrl", filesUrl + "/assets/" + str(e, "Id") + ".zip");
        Map<String, Integer> lastIndex = new HashMap<>();
        for (JsonObject m : all("ChatMessages")) {
            int index = lastIndex.getOrDefault(str(m, "RoomId"), 0) + 1;
            lastIndex.put(str(m, "RoomId"), index);
            m.addProperty("Id", newId());
            m.addProperty("Index", index);
            m.addProperty("Type", "text");
            JsonObject data = new JsonObject();
            data.addProperty("Body", str(m, "Body"));
            m.add("Data", data);
            m.remove("Body");
            m.addProperty("Updated", str(m, "Created"));
        }
    }

    private static String readSeed() throws IOException {
        for (String name : new String[]{"seed-event.json", "/seed-event.json"}) {
            try (InputStream in = EventState.class.getResourceAsStream(name)) {
                if (in != null) return new String(readAll(in), StandardCharsets.UTF_8);
            }
        }
        List<File> places = new ArrayList<>();
        places.add(new File("stubs/server/seed-event.json"));
        try {
            File dir = new File(EventState.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) places.add(new File(dir, "stubs/server/seed-event.json"));
        } catch (URISyntaxException | RuntimeException ignored) {
            // no code source: only the working directory is tried
        }
        for (File f : places) {
            if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        throw new IOException("seed-event.json not found on the classpath nor under stubs/server/");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- plain access ----

    JsonObject event() {
        return db.getAsJsonObject("Event");
    }

    String eventId() {
        return str(event(), "Id");
    }

    /** The seed's Event, then its OtherEvents: events a user can pick and set up, that hold no data of their own. */
    List<JsonObject> events() {
        List<JsonObject> out = new ArrayList<>();
        out.add(event());
        out.addAll(all("OtherEvents"));
        return out;
    }

    /** The event with that id among events(), or null. */
    JsonObject event(String id) {
        for (JsonObject e : events()) if (str(e, "Id").equals(id)) return e;
        return null;
    }

    JsonArray arr(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    List<JsonObject> all(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(name)) out.add(e.getAsJsonObject());
        return out;
    }

    List<JsonObject> active(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(name)) if (!disabled(o)) out.add(o);
        return out;
    }

    JsonObject find(String name, String id) {
        if (id == null) return null;
        for (JsonObject o : all(name)) if (id.equals(str(o, "Id")) && !disabled(o)) return o;
        return null;
    }

    JsonObject add(String name, JsonObject o) {
        if (!o.has("Id")) o.addProperty("Id", newId());
        if (!o.has("Updated")) touch(o);
        o.addProperty("IsDisabled", false);
        o.addProperty("Disabled", false);
        arr(name).add(o);
        return o;
    }

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    static void touch(JsonObject o) {
        o.addProperty("Updated", v2(System.currentTimeMillis()));
    }

    static void disable(JsonObject o) {
        o.addProperty("IsDisabled", true);
        o.addProperty("Disabled", true);
        touch(o);
    }

    static boolean disabled(JsonObject o) {
        return o.has("IsDisabled") && o.get("IsDisabled").getAsBoolean();
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(tree(x));
            return a;
        }
        return GSON.toJsonTree(v);
    }

    static JsonObject copy(JsonObject o) {
        return o == null ? null : new JsonParser().parse(GSON.toJson(o)).getAsJsonObject();
    }

    // ---- dates ----

    static String v2(long millis) {
        return format(V2_DATE, millis);
    }

    static String chat(long millis) {
        return format(CHAT_DATE, millis);
    }

    private static String format(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(millis);
    }

    /** Parses the dates the app sends and stores (ISO 8601 variants, the V2 serializer's, chat's, Gson's default, epoch ms); -1 if none fits. */
    static long time(String s) {
        if (s == null || s.trim().isEmpty()) return -1;
        String t = s.trim().replace('\u202f', ' ');
        if (t.matches("-?\\d{9,}")) return Long.parseLong(t);
        if (t.endsWith("Z") && t.length() > 20 && (t.contains("+") || t.lastIndexOf('-') > 10)) t = t.substring(0, t.length() - 1);
        for (String p : LENIENT_DATES) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            f.setLenient(false);
            try {
                return f.parse(t).getTime();
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return -1;
    }

    static long updated(JsonObject o) {
        return time(str(o, "Updated"));
    }

    // ---- users ----

    JsonObject user(String id) {
        if (id == null) return null;
        for (JsonObject u : active("Users")) {
            if (id.equals(str(u, "Id")) || id.equals(str(u, "GlobalUserId"))) return u;
        }
        return null;
    }

    JsonObject userByEmail(String email) {
        if (email == null) return null;
        for (JsonObject u : active("Users")) if (email.equalsIgnoreCase(str(u, "EmailAddress"))) return u;
        return null;
    }

    JsonObject userByIdentifier(String identifier) {
        if (identifier == null) return null;
        for (JsonObject u : active("Users")) {
            if (identifier.equals(str(u, "Identifier")) || identifier.equals(str(u, "Id"))
                    || identifier.equalsIgnoreCase(str(u, "EmailAddress"))) return u;
        }
        return null;
    }

    /** The API's User JSON (never the password). */
    JsonObject userJson(String id) {
        JsonObject u = user(id);
        return u == null ? null : copy(u);
    }

    JsonObject globalUserJson(JsonObject u) {
        return obj("Id", str(u, "GlobalUserId"), "UserName", str(u, "EmailAddress"), "EmailAddress", str(u, "EmailAddress"),
                "PasswordToken", "gpt-" + str(u, "GlobalUserId"), "Updated", str(u, "Updated"), "IsDisabled", false, "Disabled", false);
    }

    /** Creates a seed-shaped user for an email that signs up through open registration; returns its password. */
    String register(String email) {
        String id = newId();
        String password = "pw-" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        String name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        JsonObject user = add("Users", obj("Id", id, "UserId", id, "GlobalUserId", newId(), "FirstName", name, "LastName", "",
                "EmailAddress", email, "UserName", email, "Identifier", "BADGE-" + id, "UserIdentifierId", "BADGE-" + id,
                "ImageUrl", filesUrl + "/images/user-" + id + ".png", "IsExhibitor", false, "IsScanner", false,
                "IsGuest", false, "IsComplete", false, "IsProfileSetup", false, "AllowMessaging", true,
                "Points", 0, "Score", 0, "Rank", 0, "UserGroups", new JsonArray()));
        award(user, 0);
        passwords.put(email.toLowerCase(Locale.US), password);
        return password;
    }

    boolean checkPassword(String email, String password) {
        String known = email == null ? null : passwords.get(email.toLowerCase(Locale.US));
        return known != null && known.equals(password);
    }

    void award(JsonObject user, int points) {
        int p = user.has("Points") ? user.get("Points").getAsInt() : 0;
        user.addProperty("Points", p + points);
        user.addProperty("Score", p + points);
        touch(user);
        List<JsonObject> users = active("Users");
        users.sort((a, b) -> Integer.compare(b.get("Points").getAsInt(), a.get("Points").getAsInt()));
        for (int i = 0; i < users.size(); i++) users.get(i).addProperty("Rank", i + 1);
    }

    /** Point award types, as the app's PointAward names them. */
    static final int AWARD_CHECKIN_NEW_PLACE = 1, AWARD_CHECKIN_AGAIN = 2, AWARD_REVIEW = 7, AWARD_CHECKIN_NOTES = 12,
            AWARD_SURVEY_ANSWER = 19, AWARD_POLL = 21;

    JsonObject confirmation(JsonObject user, int points, int type) {
        int leader = 0;
        for (JsonObject u : active("Users")) leader = Math.max(leader, u.get("Points").getAsInt());
        int score = user.get("Points").getAsInt();
        JsonArray awards = new JsonArray();
        if (points > 0) awards.add(obj("Points", String.valueOf(points), "Type", type));
        return obj("Badges", new JsonArray(), "PointAwards", awards, "Score", score, "LeaderScore", leader,
                "IsLeader", score >= leader, "Leader", score >= leader);
    }

    // ---- items and feed ----

    JsonObject item(String id) {
        return find("Items", id);
    }

    JsonObject activity(String id) {
        if (id == null) return null;
        String bare = id.startsWith("CHK-") ? id.substring(4) : id;
        for (JsonObject a : active("Activities")) {
            if (id.equals(str(a, "Id")) || bare.equals(str(a, "MappingId"))) return a;
        }
        return null;
    }

    JsonObject target(String itemId) {
        JsonObject i = item(itemId);
        if (i == null) return null;
        return obj("Id", str(i, "Id"), "Name", str(i, "Name"), "Description", str(i, "Description"),
                "ImageUrl", str(i, "ImageUrl"), "DataType", "Item", "Fact", null, "FactType", null, "ItemType", str(i, "ItemType"));
    }

    JsonObject activityJson(JsonObject a) {
        JsonObject o = copy(a);
        o.add("Source", tree(userJson(str(a, "SourceId"))));
        if (!a.has("Target")) o.add("Target", tree(target(str(a, "TargetItemId")))); // a card's own target (a satisfaction question) stays
        JsonArray comments = new JsonArray();
        int order = 0;
        for (JsonObject c : active("Comments")) {
            if (!str(a, "Id").equals(str(c, "ActivityId"))) continue;
            JsonObject cj = copy(c);
            cj.add("User", tree(userJson(str(c, "UserId"))));
            cj.addProperty("DisplayOrder", order++);
            comments.add(cj);
        }
        o.add("Comments", comments);
        JsonArray likes = new JsonArray();
        for (JsonObject l : active("Likes")) {
            if (!str(a, "Id").equals(str(l, "ActivityId"))) continue;
            JsonObject lj = copy(l);
            lj.add("User", tree(userJson(str(l, "UserId"))));
            likes.add(lj);
        }
        o.add("Likes", likes);
        for (String k : new String[]{"Images", "MetadataTags", "CallToAction", "Associations", "Offers"}) {
            if (!o.has(k) || o.get(k).isJsonNull()) o.add(k, new JsonArray());
        }
        if (!o.has("IsPromoted")) o.addProperty("IsPromoted", false);
        o.addProperty("ActivityGroupId", str(a, "Id"));
        o.remove("SourceId");
        o.remove("TargetItemId");
        return o;
    }

    JsonObject groupJson(JsonObject a) {
        JsonArray acts = new JsonArray();
        acts.add(activityJson(a));
        return obj("Id", str(a, "Id"), "Verb", str(a, "Verb"), "Type", 0, "Activities", acts, "IsFeedSorted", false,
                "Updated", str(a, "Updated"), "IsDisabled", false, "Disabled", false);
    }

    JsonObject showupJson(JsonObject s) {
        JsonObject o = copy(s);
        JsonObject item = item(str(s, "ItemId"));
        o.add("Item", item != null ? copy(item) : obj("Id", str(s, "ItemId")));
        o.add("User", tree(userJson(str(s, "UserId"))));
        return o;
    }

    JsonObject ratingJson(JsonObject r) {
        JsonObject o = copy(r);
        o.add("Source", tree(userJson(str(r, "UserId"))));
        JsonObject item = item(str(r, "ItemId"));
        o.add("Target", item != null ? copy(item) : obj("Id", str(r, "ItemId")));
        return o;
    }

    void updateAverageRating(String itemId) {
        int sum = 0, n = 0;
        for (JsonObject r : active("Ratings")) {
            if (itemId.equals(str(r, "ItemId"))) { sum += r.get("Rating").getAsInt(); n++; }
        }
        JsonObject item = item(itemId);
        item.addProperty("AverageRating", n == 0 ? "0" : String.format(Locale.US, "%.1f", sum / (double) n));
        touch(item);
    }

    JsonObject pollJson(JsonObject p) {
        JsonObject o = copy(p);
        JsonArray recent = new JsonArray();
        JsonArray counts = new JsonArray();
        int total = 0;
        for (JsonElement opt : p.getAsJsonArray("Options")) {
            String optionId = str(opt.getAsJsonObject(), "Id");
            int n = 0;
            for (JsonObject r : active("PollResponses")) {
                if (str(p, "Id").equals(str(r, "PollId")) && optionId.equals(str(r, "OptionId"))) n++;
            }
            counts.add(obj("Id", optionId, "OptionId", optionId, "Count", n));
            total += n;
        }
        for (JsonObject r : active("PollResponses")) {
            if (str(p, "Id").equals(str(r, "PollId")) && recent.size() < 5) recent.add(obj("Id", str(r, "Id"), "User", userJson(str(r, "UserId"))));
        }
        o.add("Responses", obj("Count", total, "RecentUsers", recent, "Options", counts));
        return o;
    }

    JsonObject notificationJson(JsonObject n) {
        JsonObject o = copy(n);
        o.add("Source", tree(userJson(str(n, "SourceId"))));
        if (!o.has("ActivityGroup")) o.add("ActivityGroup", JsonNull.INSTANCE);
        return o;
    }

    void notifyUser(String userId, JsonObject source, int type, String title, String targetId, String route) {
        if (userId == null || source == null || userId.equals(str(source, "Id"))) return;
        add("Notifications", obj("UserId", userId, "SourceId", str(source, "Id"), "Title", title,
                "Description", title, "Type", type, "TargetId", targetId, "IsHidden", false, "Route", route));
    }

    JsonObject leadJson(JsonObject l) {
        JsonObject o = copy(l);
        o.add("User", tree(userJson(str(l, "OwnerId"))));
        return o;
    }

    // ---- meetings (exhibitor API) ----

    JsonObject meetingJson(JsonObject m) {
        JsonObject o = copy(m);
        JsonObject requester = user(str(m, "RequesterID"));
        if (requester != null) {
            o.addProperty("RequesterGlobalUserID", str(requester, "GlobalUserId"));
            o.addProperty("RequesterFirstName", str(requester, "FirstName"));
            o.addProperty("RequesterLastName", str(requester, "LastName"));
            o.addProperty("RequesterImageURL", str(requester, "ImageUrl"));
            o.addProperty("RequesterTitle", str(requester, "Title"));
            o.addProperty("RequesterCompany", str(requester, "Company"));
        }
        JsonArray members = new JsonArray();
        JsonObject status = m.getAsJsonObject("InviteStatus");
        for (JsonElement e : m.getAsJsonArray("MemberIds")) {
            JsonObject u = user(e.getAsString());
            if (u == null) continue;
            members.add(obj("MemberID", str(u, "Id"), "MemberGlobalUserID", str(u, "GlobalUserId"),
                    "InviteStatusID", status.has(str(u, "Id")) ? status.get(str(u, "Id")).getAsInt() : 0,
                    "FirstName", str(u, "FirstName"), "LastName", str(u, "LastName"), "ImageURL", str(u, "ImageUrl"),
                    "Title", str(u, "Title"), "Company", str(u, "Company")));
        }
        o.add("Members", members);
        o.remove("MemberIds");
        o.remove("InviteStatus");
        return o;
    }

    boolean inMeeting(JsonObject m, String userId) {
        return userId.equals(str(m, "RequesterID")) || m.getAsJsonArray("MemberIds").contains(new JsonPrimitive(userId));
    }

    // ---- chat ----

    List<JsonObject> messagesIn(String roomId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : all("ChatMessages")) if (roomId.equals(str(m, "RoomId"))) out.add(m);
        return out;
    }

    JsonObject messageJson(JsonObject m) {
        JsonObject o = copy(m);
        o.remove("RoomId");
        return o;
    }

    JsonObject roomJson(JsonObject r, String userId) {
        JsonObject o = copy(r);
        JsonArray members = r.getAsJsonArray("Members");
        List<JsonObject> messages = messagesIn(str(r, "Id"));
        o.addProperty("Count", messages.size());
        o.add("LastMessage", messages.isEmpty() ? JsonNull.INSTANCE : messageJson(messages.get(messages.size() - 1)));
        o.addProperty("IsMember", userId != null && members.contains(new JsonPrimitive(userId)));
        o.addProperty("MemberCount", members.size());
        JsonArray sample = new JsonArray();
        for (int i = 0; i < members.size() && i < 5; i++) sample.add(members.get(i));
        o.add("SampleMembers", sample);
        if (!o.has("SortOrder")) o.addProperty("SortOrder", 0);
        return o;
    }
}
