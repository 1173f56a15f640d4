/*
 * Applies a downloaded UserDump to local storage in one content-provider batch. Likes, follows,
 * ratings, favorites, showups and survey responses become inserts or deletes of user-sync rows,
 * and notifications (with their source users) and active showups get rows of their own. While the
 * batch is being built, selected groups and poll answers are also recorded outside the provider.
 * After the batch is applied, the latest updated time in the dump is saved as the sync time,
 * surveys are reconciled when responses exist, and the user-dump timer is marked.
 */
package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.v2.services.ApiTimer;
import me.welretor.cache.SurveyDataFixer;
import me.welretor.cache.UserContextCache;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.db.tables.ShowupTable;
import me.welretor.db.tables.UserSyncTable;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;
import me.welretor.model.BaseModel;
import me.welretor.model.FollowLink;
import me.welretor.model.ItemFavorite;
import me.welretor.model.ItemRating;
import me.welretor.model.LikeCheckIn;
import me.welretor.model.Notification;
import me.welretor.model.Showup;
import me.welretor.model.SurveyQuestionResponse;
import me.welretor.model.User;
import me.welretor.model.UserAction;
import me.welretor.model.UserDump;
import me.welretor.model.UserGroup;
import me.welretor.model.UserPollResponse;

public class UserDumpDAO extends BaseDao {
	
	/**
	 * One parser is shared by all instances and serializes ratings into the metadata column.
	 */
	private static Gson gson = Utils.createGsonParser();

	@Override
	public void cache(Context context, BaseModel data, Object... params) throws Exception {
		UserDump userDump = (UserDump) data;
		ArrayList<ContentProviderOperation> insertBatch = getInsertBatch(userDump);
		context.getContentResolver().applyBatch(context.getString(R.string.provider_authority),insertBatch);
		saveRecentlyModifiedTime(StateManager.getUserId(context), userDump);	
		if(userDump.getSurveyQuestionResponses() != null){
            fixSurveys(context,userDump);
        }
        ApiTimer.mark(ApiTimer.TimedApi.USER_DUMP);
	}
	@Override
	public String type() {
		return "UserDump";
	}
	
	private void fixSurveys(Context context, UserDump userDump){
		SurveyDataFixer surveyDataFixer = new SurveyDataFixer(userDump);
		surveyDataFixer.updateCompletedAndStartedSurveys(context);
		surveyDataFixer.markUserQuestionResponsesAsAnswered();
	}

	/**
	 * Each record that gets a sync row yields one operation: an insert when active, a delete when
	 * disabled. Ratings and showups with a null item, and survey responses with a null id, are
	 * skipped.
	 */
	private ArrayList<ContentProviderOperation> getInsertBatch(UserDump userDump) {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		for (LikeCheckIn l : userDump.getLikes()) {
			ContentProviderOperation op = buildContentProviderOperations(
					l.getId(), UserAction.LIKE, l.getCheckInId(), null,
					l.isDisabled(),null);
			batch.add(op);
		}
		for (FollowLink f : userDump.getFollowers()) {
			ContentProviderOperation op = buildContentProviderOperations(
					f.getId(), UserAction.FOLLOWER, f.getUser().getId(), null,
					f.isDisabled(),null);
			batch.add(op);
		}
		for (FollowLink f : userDump.getFollowing()) {
			ContentProviderOperation op = buildContentProviderOperations(
					f.getId(), UserAction.FOLLOWING, f.getUser().getId(), null,
					f.isDisabled(),null);
			batch.add(op);
		}
		for (ItemRating r : userDump.getRatings()) {
			if(r.getItem() != null){
				// The whole rating is stored as JSON metadata. It is the only action type here
				// that carries metadata.
				ContentProviderOperation op = buildContentProviderOperations(
					r.getId(), UserAction.RATING, r.getItem().getId(),
					gson.toJson(r), r.isDisabled(),null);
				batch.add(op);
			}
		}
		for (ItemFavorite f : userDump.getFavorites()) {
			// Only favorites pass a waitlist flag; every other action passes null.
			ContentProviderOperation op = buildContentProviderOperations(
					f.getId(), UserAction.FAVORITE, f.getItem().getId(), null,
					f.isDisabled(),f.isWaitlisted());
			batch.add(op);
		}
		for (Notification n : userDump.getNotifications()) {
			ContentProviderOperation op = ContentProviderOperation
					.newInsert(NotificationsTable.CONTENT_URI)
					.withValues(Notification.getContentValuesForNotification(n))
					.build();
			batch.add(op);
			// The notification's source user is also inserted through its per-user URI, so that
			// user is cached in the same batch.
			if (n.getSource() != null) {
				ContentProviderOperation userCacheOp = ContentProviderOperation
						.newInsert(
								UserTable.buildGetByUserId(n.getSource()
										.getId()))
						.withValues(
								User.getContentValuesForUser(n.getSource(),
										false)).build();
				batch.add(userCacheOp);
			}
		}
		for (Showup s : userDump.getShowUps()) {
			if(s.getItem() != null){
				ContentProviderOperation op = buildContentProviderOperations(
					s.getId(), UserAction.SHOWUP, s.getItem().getId(), null,
					s.isDisabled(),null);
				batch.add(op);
				// A showup row is added only for an active showup that has a user; a disabled
				// showup gets just the sync-row delete.
				if (!s.isDisabled() && s.getUser() != null) {
					ContentProviderOperation showupOp = ContentProviderOperation
							.newInsert(ShowupTable.CONTENT_URI)
							.withValues(s.getContentValues()).build();
					batch.add(showupOp);
				}
			}
		}
		for(SurveyQuestionResponse s : userDump.getSurveyQuestionResponses()){
			if(s.getId() != null){
				ContentProviderOperation op = buildContentProviderOperations(
						s.getId(), UserAction.SURVEY_RESPONSE, s.getQuestionId(), null,
						s.isDisabled(),null);
				batch.add(op);
			}
		}
		
		// These group and poll writes happen before the batch is applied and are not undone if
		// applyBatch later fails. An empty group list leaves the stored selection untouched.
		if (!userDump.getUserGroups().isEmpty()) {
			// cache the selected groups
			StateManager.setHasUserSelectedGroup(WelreTorApplication.getInstance(), true); 
			List<String> selectedGroupsIds = new ArrayList<String>();
			for (UserGroup userGroup : userDump.getUserGroups()) {
				selectedGroupsIds.add(userGroup.getId());
			}
			StateManager.keepUserSelectedGroups(WelreTorApplication.getInstance(), selectedGroupsIds);
		} 
		
		// cache polls
		if(!userDump.getPollResponses().isEmpty()) {
			for(UserPollResponse pollResponse : userDump.getPollResponses()){
				UserContextCache userContextCache = UserContextCacheImpl.getInstance();
				userContextCache.storePollAnswer(pollResponse.getPollId(), pollResponse.getOptionId());
			}
		}
		
		return batch;
	}
	
	/**
	 * type is stored as the enum ordinal, so reordering the UserAction constants changes how
	 * existing rows read back. is_waitlisted stays null except for favorites. A disabled record
	 * becomes a delete addressed by type and mappingId, not by its own id.
	 */
	private ContentProviderOperation buildContentProviderOperations(
			String id, UserAction type, String mappingId, String metadata, boolean delete, Boolean isWaitlisted) {
		ContentProviderOperation operation;
		if (!delete) {
			ContentValues cv = new ContentValues();
			cv.put("action_id", id);
			cv.put("type", type.ordinal());
			cv.put("mapping_id", mappingId);
			cv.put("metadata", metadata);
			cv.put("is_waitlisted", isWaitlisted);
			operation = ContentProviderOperation
					.newInsert(UserSyncTable.CONTENT_URI).withValues(cv).build();
		} else {
			operation = ContentProviderOperation.newDelete(
					UserSyncTable.createDeleteUri(type, mappingId)).build();
		}
		return operation;
	}	
	
	
	/**
	 * The key embeds the user id, so for "u1" the time is stored under "admin/usersync/u1".
	 * Nothing is saved when no record in the dump has an updated date.
	 */
	private void saveRecentlyModifiedTime(String userId, UserDump userDump) {
		Date date = getTimeForMostRecentlyModifiedObject(userDump);
		if (date != null)
		    StateManager.setAPISyncTime(WelreTorApplication.getInstance().getApplicationContext(), String.format("admin/usersync/%s",userId), date);
	}
	/**
	 * Each non-empty list is sorted in place with BaseModel.TimingsComparator, and the updated
	 * date of its last element becomes a candidate; null dates are skipped. The latest candidate
	 * is returned. Example: likes ending at 10:00 and ratings ending at 12:00 give 12:00. If every
	 * list is empty or undated, the result is null.
	 */
	private Date getTimeForMostRecentlyModifiedObject(UserDump userDump) {

		List<Date> dates = new ArrayList<Date>();

		List<LikeCheckIn> likes = userDump.getLikes();
		List<FollowLink> followers = userDump.getFollowers();
		List<FollowLink> following = userDump.getFollowing();
		List<ItemRating> ratings = userDump.getRatings();
		List<ItemFavorite> favorites = userDump.getFavorites();
		List<Notification> notifications = userDump.getNotifications();
		List<Showup> showUps = userDump.getShowUps();
		List<UserPollResponse> pollResponses = userDump.getPollResponses();
		List<UserGroup> userGroups = userDump.getUserGroups();
		List<SurveyQuestionResponse> surveyQuestionResponses = userDump.getSurveyQuestionResponses();
		
		if (!likes.isEmpty()) {
			Collections.sort(likes, new BaseModel.TimingsComparator());
			Date maxDateLikes = likes.get(likes.size() - 1).getUpdated();
			if (maxDateLikes != null)
				dates.add(maxDateLikes);
		}
		if (!followers.isEmpty()) {
			Collections.sort(followers, new BaseModel.TimingsComparator());
			Date maxDateFollowers = followers.get(followers.size() - 1)
					.getUpdated();
			if (maxDateFollowers != null)
				dates.add(maxDateFollowers);
		}
		if (!following.isEmpty()) {
			Collections.sort(following, new BaseModel.TimingsComparator());
			Date maxDateFollowing = following.get(following.size() - 1)
					.getUpdated();
			if (maxDateFollowing != null)
				dates.add(maxDateFollowing);
		}
		if (!ratings.isEmpty()) {
			Collections.sort(ratings, new BaseModel.TimingsComparator());
			Date maxDateRatings = ratings.get(ratings.size() - 1).getUpdated();
			if (maxDateRatings != null)
				dates.add(maxDateRatings);
		}
		if (!favorites.isEmpty()) {
			Collections.sort(favorites, new BaseModel.TimingsComparator());
			Date maxDateFav = favorites.get(favorites.size() - 1).getUpdated();
			if (maxDateFav != null)
				dates.add(maxDateFav);
		}
		if (!notifications.isEmpty()) {
			Collections.sort(notifications, new BaseModel.TimingsComparator());
			Date maxDateNotification = notifications
					.get(notifications.size() - 1).getUpdated();
			if (maxDateNotification != null)
				dates.add(maxDateNotification);
		}
		if (!showUps.isEmpty()) {
			Collections.sort(showUps, new BaseModel.TimingsComparator());
			Date maxDateShowups = showUps.get(showUps.size() - 1).getUpdated();
			if (maxDateShowups != null)
				dates.add(maxDateShowups);
		}
		if(!surveyQuestionResponses.isEmpty()){
			Collections.sort(surveyQuestionResponses, new BaseModel.TimingsComparator());
			Date maxDateSurveys = surveyQuestionResponses.get(surveyQuestionResponses.size() - 1).getUpdated();
			if (maxDateSurveys != null)
				dates.add(maxDateSurveys);
		}
		if( !userGroups.isEmpty() ){
			Collections.sort(userGroups, new BaseModel.TimingsComparator());
			Date maxDateSurveys = userGroups.get(userGroups.size() - 1).getUpdated();
			if (maxDateSurveys != null)
				dates.add(maxDateSurveys);
		}
		if( !pollResponses.isEmpty() ){
			Collections.sort(pollResponses, new BaseModel.TimingsComparator());
			Date maxDateSurveys = pollResponses.get(pollResponses.size() - 1).getUpdated();
			if (maxDateSurveys != null)
				dates.add(maxDateSurveys);
		}


		// Dates sort in natural order, so the last one is the latest.
		if (!dates.isEmpty()) {
			Collections.sort(dates);
			return dates.get(dates.size() - 1);
		} else
			return null;
	}

}
