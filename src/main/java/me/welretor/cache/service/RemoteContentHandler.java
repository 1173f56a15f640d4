/*
 * Converts downloaded models into ContentProviderOperation batches for the app's database tables
 * and returns them for the caller to apply. Each parse method builds a new list in order, so
 * deletes placed first run before inserts when the batch is applied in sequence. The activity feed
 * path is nested: parseActivityFeedGroup calls parseActivityFeed for each group, which calls
 * parseActivityFeedItem for each item. A shared Gson, which keeps nulls and uses upper-camel-case
 * field names, is handed to activity items when their values are built.
 */
package me.welretor.cache.service;

import android.content.ContentProviderOperation;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.model.v2.channels.RoomUser;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.ShowupTable;
import me.welretor.db.tables.UserTable;
import me.welretor.model.BeaconMessage;
import me.welretor.model.Booth;
import me.welretor.model.ItemRating;
import me.welretor.model.Lead;
import me.welretor.model.LeadUser;
import me.welretor.model.Poll;
import me.welretor.model.Showup;
import me.welretor.model.User;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.ActivityType;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class RemoteContentHandler {

    private static final String TAG = LogUtils.getTag(RemoteContentHandler.class);
    /**
     * Static, so every instance reuses one configured Gson; here it is passed only to
     * ActivityFeedItem.getContentValues.
     */
    private static Gson gson = new GsonBuilder().serializeNulls()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

    public List<ContentProviderOperation> parseActivityFeedItem(ActivityFeedItem activityFeedItem)
    throws IOException {

        // Within this batch, the source user is inserted before the activity row that refers to
        // it.
        List<ContentProviderOperation> batch = new ArrayList<>();
        try {
            if (activityFeedItem.getSource() != null) {
                batch.add(ContentProviderOperation
                        .newInsert(UserTable.buildGetByUserId(activityFeedItem.getSource().getId()))
                .withValues(User.getContentValuesForUser(activityFeedItem.getSource(), false))
                .build());
            }

            // An item with no group id becomes its own group, keyed by its activity id. For
            // example, an item with activity id A and no group is stored under group A.
            if (activityFeedItem.getActivityGroupId() == null) {
                activityFeedItem.setActivityGroupId(activityFeedItem.getActivityId());
            }

            batch.add(ContentProviderOperation.newInsert(ActivityTable.CONTENT_URI)
                    .withValues(activityFeedItem.getContentValues(gson)).build());
        } catch (Exception e) {
            // Any exception is logged and the operations built so far are returned, so one bad
            // item gives a partial or empty batch instead of failing the whole feed.
            DDLog.e(TAG, e.getMessage(), e);
        }
        return batch;
    }

    public List<ContentProviderOperation> parseActivityFeed(List<ActivityFeedItem> activityFeed,
            String activityGroupId)
            throws IOException {

        List<ContentProviderOperation> batch = new ArrayList<>();

        // Each item's group id is overwritten with the given key, replacing any id it already
        // carries.
        for (ActivityFeedItem activity : activityFeed) {

            activity.setActivityGroupId(activityGroupId);// bind item to its group
            batch.addAll(parseActivityFeedItem(activity));

        }
        return batch;
    }

    public List<ContentProviderOperation> parseActivityFeedGroup(
            List<ActivityFeedGroup> activityFeedGroup, Date modifiedBefore, String groupingId)
                    throws IOException {
        List<ContentProviderOperation> batch = new ArrayList<>();

        // delete all groups and activities on a full (non-paged) load.
        if (StringUtils.isBlank(groupingId) && modifiedBefore == null) {
            // These deletes come first in the batch, so rows inserted later in the same batch
            // survive. A paged call (modifiedBefore set) or a grouped call leaves older rows in
            // place.
            batch.add(ContentProviderOperation.newDelete(ActivityGroupTable.CONTENT_URI).build());
            batch.add(ContentProviderOperation.newDelete(ActivityTable.CONTENT_URI).build());
        }

        for (ActivityFeedGroup group : activityFeedGroup) {
            // skip empty groups and groups whose first item is disabled or of unknown type
            boolean skipGroup = true;
            // For example, a group whose first item is enabled but of UNKNOWN type is skipped
            // along with all its items, even if later items have known types.
            if(!group.getActivities().isEmpty()){
                ActivityFeedItem firstActivity = group.getActivities().get(0);
                skipGroup = firstActivity.isDisabled() || shouldSkipActivityGroup(group);
            }
            if (!skipGroup) {
                // add activity group
                batch.add(ContentProviderOperation
                        .newInsert(
                                ActivityGroupTable.buildbyActivityGroupId(group.getActivityGroupId()))
                        .withValues(group.getContentValues(groupingId)).build());

                // Items are keyed by the group's own id, falling back to groupingId when that is
                // blank, while the group row itself is inserted under getActivityGroupId as it
                // stands.
                String groupKey = group.getActivityGroupId();
                if (StringUtils.isBlank(groupKey)) {
                    groupKey = groupingId;
                }
                batch.addAll(parseActivityFeed(group.getActivities(), groupKey));
            }
        }

        return batch;

    }

    public List<ContentProviderOperation> parseLeads(List<Lead> leads) throws IOException {
        List<ContentProviderOperation> batch = new ArrayList<>();
        // insert user first
        for (Lead lead : leads) {
            // add lead user
            if (lead.getLeadUser() != null
                    && StringUtils.isNotBlank(lead.getLeadUser().getId())) {
                // A lead whose user is null or has a blank id gets only the lead row.
                batch.add(ContentProviderOperation
                        .newInsert(UserTable.CONTENT_URI)
                        .withValues(LeadUser.getContentValuesFoLeadrUser(lead.getLeadUser()))
                        .build());
            }
            // add leads items.
            lead.setSynced(true);
            // The lead objects themselves are marked synced and not syncing before their values
            // are read, so the inserted rows carry those flags and the caller's objects change as
            // well.
            lead.setSyncing(false);

            batch.add(ContentProviderOperation.newInsert(LeadsTable.CONTENT_URI)
                    .withValues(Lead.getContentValuesForLead(lead)).build());
        }

        return batch;

    }

    public List<ContentProviderOperation> parseItemRatings(List<ItemRating> itemRatings)
            throws IOException {
        List<ContentProviderOperation> batch = new ArrayList<>();

        if (itemRatings != null && !itemRatings.isEmpty()) {
            // delete existing ratings of the item
            String itemId = itemRatings.get(0).getItem().getId();
            // The item id is taken from the first rating alone, so the list is expected to hold
            // ratings of a single item. Its old rows are removed ahead of the inserts.
            batch.add(ContentProviderOperation
                    .newDelete(ItemRatingsTable.buildRatingsForItemUri(itemId)).build());

            for (ItemRating rating : itemRatings) {
                // Each rating adds two operations, the rating row and then its source user. Three
                // ratings give one delete plus six inserts.
                batch.add(ContentProviderOperation.newInsert(ItemRatingsTable.CONTENT_URI)
                        .withValues(rating.getContentValues()).build());

                // add user
                batch.add(ContentProviderOperation
                        .newInsert(UserTable.CONTENT_URI)
                        .withValues(User.getContentValuesForUser(rating.getSource())).build());

            }
        } else {
            // A null or empty list returns null rather than an empty batch, so callers must check
            // for null.
            batch = null;
        }

        return batch;
    }

    public List<ContentProviderOperation> parseShowups(List<Showup> showups) throws IOException {
        List<ContentProviderOperation> batch = new ArrayList<>();

        for (Showup s : showups) {
            batch.add(ContentProviderOperation.newInsert(ShowupTable.CONTENT_URI)
                    .withValues(s.getContentValues()).build());
        }

        return batch;
    }

    public List<ContentProviderOperation> parseBooths(List<Booth> booths) throws IOException {
        List<ContentProviderOperation> batch = new ArrayList<>();

        for (Booth b : booths) {
            // Booths, polls, beacon messages, rooms, messages and blocked users build their own
            // operations; these methods concatenate them in list order.
            batch.addAll(b.getContentProviderOperation());
        }

        return batch;
    }

    public List<ContentProviderOperation> parsePolls(List<Poll> polls) throws IOException {
        List<ContentProviderOperation> batch = new ArrayList<>();

        for (Poll b : polls) {
            batch.addAll(parseSinglePoll(b));
        }

        return batch;
    }

    public List<ContentProviderOperation> parseSinglePoll(Poll poll) throws IOException {
        List<ContentProviderOperation> batch = new ArrayList<>();
        batch.addAll(poll.getContentProviderOperation());
        return batch;
    }

    public List<ContentProviderOperation> parseSingleBeaconMessage(
            BeaconMessage beaconMessage) throws IOException {

        List<ContentProviderOperation> batch = new ArrayList<>();
        batch.addAll(beaconMessage.getContentProviderOperation());
        return batch;

    }

    public List<ContentProviderOperation> parseRooms(List<Room> rooms) throws IOException {
        List<ContentProviderOperation> batch = new ArrayList<>();

        // The signed-in user's id is read once, so that user can be left out of each room's member
        // rows.
        String currentUserId = StateManager.getUserId(WelreTorApplication.getInstance());
        for (Room room : rooms) {
            batch.addAll(room.getContentProviderOperation());

            List<String> members = room.getMembers();
            // Room ids must parse as integers; a non-numeric id throws NumberFormatException out
            // of this method, and no batch is returned.
            int roomId = Integer.parseInt(room.getId());
            if (members != null) {
                for (String userid : members) {
                    // A member list holding the current user and two others adds room-user
                    // operations for the two others only.
                    if (!userid.equals(currentUserId)) {
                        RoomUser roomUser = new RoomUser(roomId, userid);
                        batch.addAll(roomUser.getContentProviderOperation());
                    }
                }
            }
        }

        return batch;
    }

    public List<ContentProviderOperation> parseMessages(List<Message> messages) throws IOException {
        List<ContentProviderOperation> batch = new ArrayList<>();

        for (Message message : messages) {
            batch.addAll(message.getContentProviderOperation());
        }

        return batch;
    }

    public List<ContentProviderOperation> parseBlockedUsers(List<ChannelBlockedUser> blockedUsers)
            throws IOException {
        List<ContentProviderOperation> batch = new ArrayList<>();

        for (ChannelBlockedUser blockedUser : blockedUsers) {
            batch.addAll(blockedUser.getContentProviderOperation());
        }

        return batch;
    }

    /**
     * This method determines if activity group should be skipped instead of cached to database.
     * This is useful to filter some types of activities.
     *
     * @param group {@link ActivityFeedGroup} associated with single or multiple activities.
     * @return true if the group's first activity is of unknown type, else false.
     */
    protected boolean shouldSkipActivityGroup(ActivityFeedGroup group) {
        // A group with a null or empty activity list is not skipped by this check;
        // parseActivityFeedGroup handles empty lists itself before calling it.
        return group.getActivities() != null && !group.getActivities().isEmpty()
                ? group.getActivities().get(0).getType() == ActivityType.UNKNOWN : false;
    }
}
