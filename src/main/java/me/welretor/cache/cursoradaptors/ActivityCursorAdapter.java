/*
 * Shows activity feed groups from the adapter's main cursor, inflating one layout per activity
 * type and filling each row with the group and its feed items. Those items are read from a second
 * cursor set through setItemCursor and parsed with Gson. Each loaded group is kept in an LRU cache
 * by group id. Two event handlers on the default EventBus manage that cache: modified-group events
 * collect ids, and a cursor-data-changed event then evicts those ids, or the whole cache, before
 * the list is rebound.
 */
package me.welretor.cache.cursoradaptors;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.LruCache;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.ActivityGroupType;
import me.welretor.model.activityfeed.ActivityType;
import me.welretor.util.DDLog;
import me.welretor.views.activityfeed.ActivityGroupModifiedEvent;
import me.welretor.views.activityfeed.ActivityInfoView;
import me.welretor.views.activityfeed.ActivityItemCursorDataChangedEvent;

public class ActivityCursorAdapter extends CursorAdapter {

    /**
     * LruCache's default sizeOf counts each entry as 1, so this caps the cache at 400 groups, not
     * 400 bytes.
     */
    private static final int LRU_CACHE_SIZE = 400;
    private LayoutInflater mInflater;
    /**
     * Cursor over the feed items, separate from the group cursor CursorAdapter manages; bindView
     * passes it to getFeedItemList, so it must be set before rows are bound.
     */
    private Cursor mItemCursor;
    private Gson mGson;
    /**
     * Group ids reported since the last data-changed event; emptied each time that event arrives.
     */
    private List<String> changedGroupIdList = new ArrayList<>();
    private final LruCache<String, ActivityFeedGroup> activityGroupCache = new LruCache<>(LRU_CACHE_SIZE);

    public ActivityCursorAdapter(Context context) {
        super(context, null, 0);
        mInflater = LayoutInflater.from(context);
        // UPPER_CAMEL_CASE maps a field such as activityId to the JSON name ActivityId when
        // getFeedItemList parses items with this instance.
        mGson = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        // Registering makes the default bus deliver the two onEvent methods below, which it finds
        // by name and parameter type.
        EventBus.getDefault().register(this);
    }

    public Cursor getItemCursor() {
        return mItemCursor;
    }

    public void setItemCursor(Cursor itemCursor) {
        mItemCursor = itemCursor;
    }

    /**
     * Only records the id; the cached group stays until an ActivityItemCursorDataChangedEvent
     * arrives.
     */
    public void onEvent(ActivityGroupModifiedEvent activityGroupModifiedEvent) {
        changedGroupIdList.add(activityGroupModifiedEvent.getActivityGroupId());
    }

    /**
     * A null modifiedBefore clears the whole cache; otherwise only groups reported since the last
     * event are dropped. Example: after events for g1 and g2, a non-null value removes only g1 and
     * g2.
     */
    public void onEvent(ActivityItemCursorDataChangedEvent activityItemCursorDataChangedEvent) {
        if (activityItemCursorDataChangedEvent.getModifiedBefore() == null) {
            activityGroupCache.evictAll();
        } else {
            for (String activityGroupId : changedGroupIdList) {
                activityGroupCache.remove(activityGroupId);
            }
        }
        // Runs in both branches, so ids already applied are not removed again on the next event.
        changedGroupIdList.clear();
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // Any value at or past the enum's length becomes UNKNOWN, so the values()[viewType] lookup
        // below stays in range. Example: a column-7 value equal to values().length falls back to
        // the generic layout.
        int viewType = getItemViewType(cursor.getPosition());
        if (viewType >= ActivityType.values().length) {
            viewType = ActivityType.UNKNOWN.ordinal();
        }
        View view;
        switch (ActivityType.values()[viewType]) {
            case ITEM_CHECKEDIN:
                view = mInflater.inflate(R.layout.checkin_list_item, parent, false);
                break;
            case ITEM_FAVORITED:
                view = mInflater.inflate(R.layout.favorite_activity_list_item, parent, false);
                break;
            case USER_FOLLOWED:
                view = mInflater.inflate(R.layout.following_activity_list_item, parent, false);
                break;
            case ITEM_RATED:
                view = mInflater.inflate(R.layout.rating_activity_list_item, parent, false);
                break;
            case USER_GROUP_JOINED:
                view = mInflater.inflate(R.layout.user_group_activity_list_item, parent, false);
                break;
            case SESSION_ADDED_TO_AGENDA:
                view = mInflater.inflate(R.layout.session_added_activity_list_item, parent, false);
                break;
            case PROMOTED_POST:
                view = mInflater.inflate(R.layout.promoted_post_activity_list_item, parent, false);
                break;
            case TREND:
                view = mInflater.inflate(R.layout.trending_activity_list_item, parent, false);
                break;
            case POLL:
                view = mInflater.inflate(R.layout.poll_card_activity_list_item, parent, false);
                break;
            case UPCOMING_SESSIONS:
                view = mInflater.inflate(R.layout.upcoming_session_card_activity_list_item, parent, false);
                break;
            case SURVEYS_TO_COMPLETE:
                view = mInflater.inflate(R.layout.surveys_to_complete_activity_list_item, parent, false);
                break;
            case RATINGS_TO_COMPLETE:
                view = mInflater.inflate(R.layout.ratings_to_complete_card_activity_list_item, parent, false);
                break;
            case SATISFACTION:
                view = mInflater.inflate(R.layout.satisfaction_card_activity_list_item, parent, false);
                break;
            case TARGETED_OFFER:
                view = mInflater.inflate(R.layout.targeted_offer_activity_list_item, parent, false);
                break;
            // Reached for UNKNOWN and for every ActivityType constant without its own case above.
            default:
                DDLog.e("Unknown activity card!");
                view = mInflater.inflate(R.layout.activity_list_item, parent, false);
                break;
        }

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // A cache hit replaces this freshly built group with the cached one that already holds its
        // activities. A miss parses the items from the item cursor. Only non-empty lists are
        // cached, so a group with no items is read again on every bind.
        ActivityFeedGroup activityGroup = new ActivityFeedGroup(cursor);
        if (activityGroupCache.get(activityGroup.getActivityGroupId()) == null) {
            final List<ActivityFeedItem> activityFeedItems = activityGroup.getFeedItemList(getItemCursor(), mGson);
            activityGroup.setActivities(activityFeedItems);
            if (activityFeedItems != null && !activityFeedItems.isEmpty()) {
                activityGroupCache.put(activityGroup.getActivityGroupId(), activityGroup);
            }
        } else {
            activityGroup = activityGroupCache.get(activityGroup.getActivityGroupId());
        }

        final List<ActivityFeedItem> activities = activityGroup.getActivities();
        // With no activities the info view is not touched.
        if (activities != null && !activities.isEmpty()) {
            final ActivityInfoView summary = (ActivityInfoView) view.findViewById(R.id.activity_list_item_info);
            summary.setInfo(activityGroup, "statusUpdate");
        }

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        // Moves the adapter's own cursor to the requested position as a side effect of computing
        // the type.
        Cursor cursor = getCursor();
        if (!cursor.isClosed()) {
            cursor.moveToPosition(position);
            // Column 3 holds the group type, column 7 the activity type
            viewType = cursor.getInt(3) == ActivityGroupType.TARGET.ordinal() ? ActivityType.TREND.ordinal() : cursor.getInt(7);
        } else {
            // A closed cursor maps every position to UNKNOWN, which newView inflates with the
            // generic layout.
            viewType = ActivityType.UNKNOWN.ordinal();
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per ActivityType constant, matching the range newView accepts before
        // falling back to UNKNOWN.
        return ActivityType.values().length;
    }
}
