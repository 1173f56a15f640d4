/*
 * Loads one user's profile in the background from the content provider into a ProfileV2ViewModel.
 * It reads the user row first, and only when that exists does it query followers, following,
 * interest groups and the full badge list. The last delivered model is cached, so onStartLoading
 * can hand it back at once. A single ForceLoadContentObserver watches the user, following and
 * followed-by URIs, so a change there triggers a new load. onReset cancels work, drops the cache
 * and unregisters the observer.
 */
package me.welretor.ui.user.profilev2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.BadgesTable;
import me.welretor.db.tables.GroupTable;
import me.welretor.db.tables.UserTable;
import me.welretor.model.Badge;
import me.welretor.model.User;
import me.welretor.model.UserGroup;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

public class ProfileV2Loader extends AsyncTaskLoader<ProfileV2ViewModel> {
	private String mUserId;
	/**
	 * Last model passed to deliverResult. onStartLoading redelivers it, and it is the only source
	 * of acquiredBadges on reloads.
	 */
	private ProfileV2ViewModel mProfileV2ViewModel;

	private Loader<ProfileV2ViewModel>.ForceLoadContentObserver mObserver;

	public ProfileV2Loader(Context context, @NonNull String userId) {
		super(context);
		mUserId = userId;
	}

	@Override
	public ProfileV2ViewModel loadInBackground() {
		ContentResolver contentResolver = getContext().getContentResolver();
		ProfileV2ViewModel profileModel = new ProfileV2ViewModel();
		profileModel.userId = mUserId;
		profileModel.user = getUser(contentResolver);

		// A missing user row gives a model with status NOT_FOUND and every list field null.
		// Otherwise status keeps its default of 0, not LOADED.
		if (profileModel.user == null) {
			profileModel.status = ProfileV2ViewModel.NOT_FOUND;
		} else {
			profileModel.followers = getFollowers(contentResolver);
			profileModel.following = getFollowing(contentResolver);
			profileModel.userGroupList = getUserInterests(contentResolver);
			profileModel.allBadges = getAllBadges(contentResolver);
			// acquiredBadges is never queried here; it is copied from the previous result, so it
			// stays null on the first load.
			if (mProfileV2ViewModel != null) {
				profileModel.acquiredBadges = mProfileV2ViewModel.acquiredBadges;
			}
		}
		return profileModel;
	}

	@Override
	public void deliverResult(ProfileV2ViewModel data) {
		// When the loader is reset and a cached model is still held, the incoming result is
		// discarded and the cache is kept.
		if (isReset() && mProfileV2ViewModel != null) {
			return;
		}
		// The result is stored even while stopped, so the next onStartLoading can deliver it
		// without a new query.
		mProfileV2ViewModel = data;

		if (isStarted()) {
			super.deliverResult(mProfileV2ViewModel);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mProfileV2ViewModel != null) {
			deliverResult(mProfileV2ViewModel);
		}

		if (mObserver == null) {
			// The observer calls onContentChanged, which force-loads while started and otherwise
			// only marks the content changed for takeContentChanged below.
			mObserver = new ForceLoadContentObserver();
		}
		// Registration repeats on every start with notifyForDescendants true, reusing the same
		// observer instance for all three URIs.
		getContext().getContentResolver().registerContentObserver(UserTable.buildGetByUserId(mUserId), true, mObserver);
		getContext().getContentResolver().registerContentObserver(UserTable.buildUserFollowingUri(mUserId), true, mObserver);
		getContext().getContentResolver().registerContentObserver(UserTable.buildUserFollowedByUri(mUserId), true, mObserver);

		//If data has changed, or we have no data, grab it again
		if (takeContentChanged() || mProfileV2ViewModel == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// Stopping only cancels an in-flight load; the observers stay registered until onReset.
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();

		if (mProfileV2ViewModel != null) {
			mProfileV2ViewModel = null;
		}

		if (mObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(mObserver);
			mObserver = null;
		}

	}



	private User getUser(ContentResolver contentResolver) {
		User user = null;
		// A null cursor or an empty result returns null, which loadInBackground turns into
		// NOT_FOUND. An exception while reading is logged and also gives null.
		Cursor cursor = contentResolver.query(UserTable.buildGetByUserId(mUserId),
				UtilCursor.IUserDetailsQuery.PROJECTION, null, null, null);
		if (null != cursor) {
			try {
				if (cursor.moveToFirst()) {
					user = User.createUserFromCursor(cursor);
				}
			} catch (Exception e) {
				DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
			} finally {
				cursor.close();
			}
		}
		return user;
	}

	private List<User> getFollowing(ContentResolver contentResolver) {
		Cursor cursor = contentResolver.query(UserTable.buildUserFollowingUri(mUserId),
				UtilCursor.IUserDetailsQuery.PROJECTION,
				null, null, "last_name COLLATE LOCALIZED, user.user_id");
		List<User> userFollowing = new ArrayList<>();
		if (null != cursor) {
			try {
				// An exception partway through keeps the users already added, so the returned list
				// may be partial rather than empty.
				while (cursor.moveToNext()) {
					userFollowing.add(User.createUserFromCursor(cursor));
				}

			} catch (Exception e) {

				DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
			} finally {
				cursor.close();
			}
		}
		return userFollowing;
	}

	private List<User> getFollowers(ContentResolver contentResolver) {

		Cursor cursor = contentResolver.query(UserTable.buildUserFollowedByUri(mUserId),
				UtilCursor.IUserDetailsQuery.PROJECTION,
				null, null, "last_name COLLATE LOCALIZED, user.user_id");

		List<User> userFollowers = new ArrayList<>();
		if (null != cursor) {
			try {
				while (cursor.moveToNext()) {
					userFollowers.add(User.createUserFromCursor(cursor));
				}

			} catch (Exception e) {
				DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
			} finally {
				cursor.close();
			}
		}
		return userFollowers;
	}

	private List<UserGroup> getUserInterests(ContentResolver contentResolver) {
		Cursor cursor = contentResolver.query(GroupTable.buildUserInterests(mUserId),
				UserInterestsQuery.PROJECTION, null, null, "group_name COLLATE LOCALIZED ");

		List<UserGroup> userGroups = new ArrayList<>();
		if (cursor != null) {
			try {
				// Columns are read by index, so the order in UserInterestsQuery.PROJECTION must
				// match GROUP_ID and GROUP_NAME.
				while (cursor.moveToNext()) {
					UserGroup userGroup = new UserGroup();
					userGroup.setId(cursor.getString(UserInterestsQuery.GROUP_ID));
					userGroup.setName(cursor.getString(UserInterestsQuery.GROUP_NAME));
					userGroups.add(userGroup);
				}
			} catch (Exception e) {
				DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
			} finally {
				cursor.close();
			}
		}
		return userGroups;
	}

	private List<Badge> getAllBadges(ContentResolver contentResolver) {
		// Unfiltered query that returns every badge row, not only this user's.
		Cursor cursor = contentResolver.query(BadgesTable.CONTENT_URI,
				UtilCursor.IBadgesQuery.PROJECTION, null, null, null);
		List<Badge> allBadges = new ArrayList<>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Badge badge = new Badge(cursor);
					allBadges.add(badge);
				}
			} catch (Exception e) {
				DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
			} finally {
				cursor.close();
			}
		}
		return allBadges;
	}

	public interface UserInterestsQuery {


		/**
		 * GROUP_ID 0 and GROUP_NAME 1 index into this array, so reordering the columns requires
		 * changing them too.
		 */
		String[] PROJECTION = { "group_app.group_id", "group_app.group_name", };

		int GROUP_ID = 0;
		int GROUP_NAME = 1;

	}



}
