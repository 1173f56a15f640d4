/*
 * Describes a navigation target: a RouteType plus optional item, survey, room and meeting
 * identifiers. A fixed, read-only table maps lower-case host keys to route types. setType(String)
 * uses that table, so any unknown key falls back to ERROR. A new Route starts as ERROR with all
 * identifiers null until setters fill them in.
 */
package me.welretor.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Route {
    /**
     * Host keys for the lookup table. All are lower case because setType lowercases its input
     * before the lookup.
     */
    private static final String ITEM = "item";
    private static final String AGENDA = "agenda";
    private static final String ERROR = "error";
    private static final String ACTIVITY_FEED = "activityfeed";
    /**
     * Makes a host key of http resolve to WEB.
     */
    private static final String WEB = "http";
    private static final String ABOUT = "about";
    private static final String SHOWUP = "showup";
    private static final String UPDATE = "update";
    private static final String MESSAGES = "messages";
    private static final String MAP = "map";
    private static final String CHECKIN = "checkin";
    private static final String ACTIVITY = "activity";
    private static final String TOPICINFO = "topicinfo";
    private static final String PHOTOFEED = "photofeed";
    private static final String PROFILE = "profile";
    private static final String LEADERBOARD = "leaderboard";
    private static final String FRIENDS = "friends";
    private static final String LEADS = "leads";
    private static final String QRCODESCANNER = "qrcodescanner";
    private static final String USERS = "users";
    private static final String TOPIC = "topic";
    private static final String FAVORITES = "favorites";
    private static final String HASHTAG = "hashtag";
    private static final String POLL = "poll";
    /**
     * Unlike the other keys, CHANNELS and MEETINGS are visible outside this class.
     */
    public static final String CHANNELS = "channels";
    public static final String MEETINGS = "meetings";
    private static final String SURVEY = "survey";

    private String itemId = null;
    /**
     * Defaults to ERROR, so a route whose type was never set reads as ERROR rather than null.
     */
    private RouteType type = RouteType.ERROR;
    private String surveyId = null;
    private String roomId = null;
    private String meetingId = null;

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public RouteType getType() {
        return type;
    }

    public void setType(RouteType type) {
        this.type = type;
    }

    /**
     * Built once in the static block below and wrapped as unmodifiable, so later code cannot add
     * or change entries.
     */
    private static final Map<String, RouteType> routeTypeMap;

    static {
        Map<String, RouteType> types = new HashMap<String, RouteType>();
        types.put(ITEM, RouteType.ITEM);
        types.put(SURVEY, RouteType.SURVEY);
        types.put(ERROR, RouteType.ERROR);
        types.put(WEB, RouteType.WEB);
        types.put(CHECKIN, RouteType.CHECKIN);
        types.put(PROFILE, RouteType.PROFILE);
        types.put(AGENDA, RouteType.AGENDA);
        types.put(ACTIVITY_FEED, RouteType.ACTIVITY_FEED);
        types.put(ACTIVITY, RouteType.ACTIVITY);
        types.put(TOPICINFO, RouteType.TOPICINFO);
        types.put(UPDATE, RouteType.UPDATE);
        types.put(SHOWUP, RouteType.SHOWUP);
        types.put(ABOUT, RouteType.ABOUT);
        types.put(MAP, RouteType.MAP);
        types.put(LEADERBOARD, RouteType.LEADERBOARD);
        types.put(FRIENDS, RouteType.FRIENDS);
        types.put(LEADS, RouteType.LEADS);
        types.put(QRCODESCANNER, RouteType.QRCODESCANNER);
        types.put(USERS, RouteType.USERS);
        types.put(TOPIC, RouteType.TOPIC);
        types.put(FAVORITES, RouteType.FAVORITES);
        types.put(PHOTOFEED, RouteType.PHOTOFEED);
        types.put(HASHTAG, RouteType.HASHTAG);
        types.put(POLL, RouteType.POLL);
        types.put(MESSAGES, RouteType.MESSAGES);
        types.put(CHANNELS, RouteType.CHANNELS);
        types.put(MEETINGS, RouteType.MEETINGS);
        // Every RouteType constant has a key here, and a new constant needs one too. The wrapper
        // makes any put on the shared map throw.
        routeTypeMap = Collections.unmodifiableMap(types);
    }

    public void setType(String hostKey) {
        // Matching is case-insensitive: Agenda becomes agenda and maps to AGENDA, while an
        // unmatched key such as foo maps to ERROR. hostKey must not be null because toLowerCase is
        // called on it, and lowercasing uses the default locale.
        RouteType mapped = routeTypeMap.get(hostKey.toLowerCase());
        this.type = mapped != null ? mapped : RouteType.ERROR;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    /**
     * A constant added without a matching key above can only be set through setType(RouteType).
     */
    public static enum RouteType {
        WEB, SURVEY, ITEM, ERROR, CHECKIN, PROFILE, AGENDA, ACTIVITY_FEED, ACTIVITY, TOPICINFO, SHOWUP, UPDATE, ABOUT, LEADERBOARD, MAP, FRIENDS, LEADS, QRCODESCANNER, USERS, TOPIC, FAVORITES, PHOTOFEED, HASHTAG, POLL, MESSAGES, CHANNELS, MEETINGS
    }
}
