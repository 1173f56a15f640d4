/*
 * Shows either the followers or the followed users of one user, using a content URI passed in the
 * fragment arguments under "ARGS". That URI alone picks the loader id, the empty-view text and the
 * tracking names, and one loader queries it whatever id is requested. Search, the options menu and
 * the base view tracking are turned off. Instead, a view metric is sent once after the first load
 * finishes. The fragment subscribes to EventBus while it exists, so the empty view can be
 * refreshed when a data sync completes.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.UserTable;
import me.welretor.events.DataSyncCompletedEvent;
import me.welretor.ui.BaseUserListFragment;

import org.apache.commons.lang3.StringUtils;

public class ConnectionsListFragmnet extends BaseUserListFragment {

  private static final int USER_FOLLOWED_BY_LOADER = 206;
  private static final int USER_FOLLOWING_LOADER = 207;
  private Uri mLoaderUri;
  private Context mContext;
  boolean isUserFollowedBy = false;
  boolean isUserFollowing = false;
  private boolean isTracked = false;


  @Override protected void getIntentArgs() {
    // Without arguments the URI stays null, and every later use of it reads that null.
    mLoaderUri = getArguments() != null ? Uri.parse(getArguments().getString("ARGS")) : null;
  }

  /**
   * Besides returning the id, this sets the flag that getViewTrackerConstant and trackView read.
   * Until it runs, neither flag is set, so getViewTrackerConstant returns null and trackView
   * reports "following".
   */
  @Override protected int getLoaderIdentifier() {
    int returnValue;
    if(UserTable.isUserFollowing(mLoaderUri)){
      returnValue = USER_FOLLOWING_LOADER;
      isUserFollowing = true;
    }else{
      returnValue = USER_FOLLOWED_BY_LOADER;
      isUserFollowedBy = true;
    }
    return returnValue;
  }

  @Override public int getCircularPersonViewType() {
    return 1;
  }

  @Override protected void triggerDataSync() {
  }

  @Override protected void goSearch() {

  }

  @Override public boolean isSectionEnabled() {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState){
    mContext = getActivity();
    WelreTorApplication.getInstance().inject(this);
    super.onCreate(savedInstanceState);

  }
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // EventBus rejects registering a subscriber that is already registered, so the check keeps a
    // repeated onActivityCreated from failing.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // The base class handles the cursor; this override adds only the one-time tracking.
    super.onLoadFinished(loader, data);
    // Track the view only once, after the first load.
    if(!isTracked){
      trackView(data);
      isTracked=true;
    }
  }

  @Override
  protected String getEmptyViewText() {
    return UserTable.isUserFollowing(mLoaderUri) ? getString(R.string.no_following) : getString(R.string.no_followers) ;
  }

  @Override
  protected CursorLoader createCursorLoader(int id, Bundle args) {
    // Both loader ids read the same URI; the id only matters for telling loads apart.
    return new CursorLoader(getActivity(), mLoaderUri,UtilCursor.IUserDetailsQuery.PROJECTION, null, null,
                            "last_name COLLATE LOCALIZED, user.user_id");

  }

  @Override public String getViewTrackerConstant() {
    if(isUserFollowing) {
      return "following";
    }else if(isUserFollowedBy) {
      return "followers";
    } else {
      return null;
    }
  }
  // Listen to sync completed event in order to refresh empty textview with appropriate text.
  @SuppressWarnings("unused")
  public void onEventMainThread(DataSyncCompletedEvent syncCompletedEvent) {
    updateCustomEmptyView(false);
  }

  @Override
  protected boolean isSearch() {
    return false;
  }

  @Override
  protected void trackFragmentView() {
    //trackView will be called after data is retrieved.
  }

  private void trackView(Cursor data){
    MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("view");
    // The last path segment of the connections URI is reported as the profile owner's user id.
    String userId = mLoaderUri.getLastPathSegment();
    int count = 0;
    String usersMetadataKey;
    if(isUserFollowedBy){
      usersMetadataKey = "Followers";
    }else{
      usersMetadataKey = "Following";
    }
    String identifier;
    if(isUserFollowedBy){
      identifier = "followers";
    }else{
      identifier = "following";
    }

    List<TrackerHelper.TrackedUser> trackedUsers = new ArrayList<>();
    if(data != null){
      count =  data.getCount();
      int pos = 0;
      // Rewinds to before the first row so the loop visits every row even if the cursor was
      // already moved.
      data.moveToPosition(-1); // Cursor is at -1 unless you use it
      while(data.moveToNext()){
        // Column 1 holds the listed user's id and column 8 the photo value; a blank value counts
        // as no photo.
        String otherUserId =  data.getString(1);
        boolean isFollowing = UserContextCacheImpl.getInstance().isFollowing(otherUserId);
        boolean hasPhoto = StringUtils.isNotBlank(data.getString(8));
        trackedUsers.add(new TrackerHelper.TrackedUser(otherUserId, pos, isFollowing, hasPhoto));
        pos++;
      }
    }
    // Count is 0 and the list is empty when the cursor is null.
    metricBuilder.addMetadata("Count",count)
        .addMetadata("UserId", userId)
        .addMetadata(usersMetadataKey, trackedUsers)
        .setIdentifier(identifier)
        .track();
  }

}
