/*
 * Shows a list of users that can be filtered by group through a toolbar spinner or narrowed by a
 * text search. It uses two loaders: the groups loader (204) fills the spinner adapter through a
 * navigation cursor, and the user list loader (205) is restarted with a bundle holding either a
 * group id under "id" or a search URI under "URI". Two cloud config flags are read in onCreate.
 * One decides whether an unfiltered list is loaded at all, and both are passed to the navigation
 * cursor. Choosing a spinner item clears the search and reloads the list, and quitting search
 * shows the spinner again.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.GroupTable;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.AdapterConfig;
import me.welretor.views.MainNavigationCursorAdapter;
import me.welretor.views.UserGroupsNavigationCursor;

import org.apache.commons.lang3.StringUtils;

public class CUsersListFragment extends BaseUserListFragment implements UtilCursor.IGroupsQuery{


  /**
   * Loader id for the group list, kept distinct from USER_LIST_LOADER_ID so onLoadFinished and
   * createCursorLoader can tell the two loaders apart.
   */
  private static final int USER_GROUPS_LOADER = 204;

  private static final int USER_LIST_LOADER_ID = 205;
  private static final String URI = "URI";
  private static final String ID = "id";
  /**
   * Overwritten from cloud config in onCreate. While true, the unfiltered list and the "All" group
   * resolve to Uri.EMPTY, so nothing shows until the user searches or picks a specific group.
   */
  private boolean isEnableSearchAllUsers = true;
  private boolean isYourMatches = false;
  /**
   * Makes trackSearchTextChange fire only for the first search of this fragment instance.
   */
  private boolean isTextViewEnterTextTracked = false;
  private Spinner groupSpinner;
  /**
   * Built on the first non-empty groups load and reused after that. It is cleared in onDestroy,
   * and a non-null value is also what tells quitSearch and the search icon listener that the
   * spinner exists.
   */
  private MainNavigationCursorAdapter mMainNavigationCursorAdapter;
  private Context mContext;


  public static CUsersListFragment createFragment() {
    return new CUsersListFragment();
  }

  @Override
  protected boolean isRefreshButtonVisible() {
    return false;
  }

  @Override
  public int getCircularPersonViewType() {
    return 0;
  }

  @Override protected void getIntentArgs() {}

  @Override protected int getLoaderIdentifier() {
    return USER_LIST_LOADER_ID;
  }

  @Override
  protected void triggerDataSync() {

  }

  @Override
  public Drawable getErrorIcon() {
    return isEnableSearchAllUsers ? getResources().getDrawable(R.drawable.ic_action_search) : super.getErrorIcon();
  }

  @Override public boolean isSectionEnabled() {
    return false;
  }

  @Override public void triggerServerSearch(Uri uri) {
    // Takes the third path segment as the query text; an empty segment sends no server request.
    String searchQuery = uri.getPathSegments().get(2);
    if(!StringUtils.isEmpty(searchQuery)) {
      ServerApi.searchUsersByName(searchQuery, getReceiver());
    }
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if(isEnableSearchAllUsers){
      updateCustomEmptyView(false);
      ((TextView)getAbsListView().getEmptyView().findViewById(R.id.empty_list_textview)).setText(R.string.enable_search_all_users_empty_view_prompt);
    }
    // Null args fall through to the last branch of createCursorLoader: the full user table when
    // search-all is off, otherwise an empty URI.
    restartListLoader(null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState){
    // Flags are read before super.onCreate, so getErrorIcon and getEmptyViewText already return
    // config-based values if they are called during base creation.
    mContext = getActivity();
    isEnableSearchAllUsers = isEnableSearchAllUsers(mContext);
    isYourMatches = isEnableUserMatches(mContext);
    super.onCreate(savedInstanceState);
    if (getAbstractAdapter() instanceof AdapterConfig) {
      ((AdapterConfig) getAbstractAdapter()).setIsUser(true);
    }
    setSearchEnabled(true);
    setDisplayShowTitleEnabled(true);
    setFlockActionBarTitle(R.string.attendees);
  }

  @Override
  public void onDestroy() {
    mMainNavigationCursorAdapter = null;
    super.onDestroy();

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu,inflater);
    if (globalSearchView!=null) {
      globalSearchView.setSearchIconClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((MainTabActivity) getActivity()).changeBottomBarVisibility(false);
          // The spinner is hidden only once it has been set up; before the first groups load there
          // is nothing to hide.
          if (mMainNavigationCursorAdapter != null && groupSpinner != null) {
            groupSpinner.setVisibility(View.GONE);
          }
          // The title is shown only while the search view is collapsed, so it does not compete
          // with the expanded search field.
          setDisplayShowTitleEnabled(globalSearchView.isIconified());
        }
      });
    }
  }

  @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    if(isAdded()){
      if (loader.getId()==USER_LIST_LOADER_ID) {
        getAbstractAdapter().swapCursor(data);
        setListShown(true);

        // An empty result refreshes the empty view so it shows the prompt text instead of a stale
        // state.
        if(data!=null && data.getCount()==0){
          updateCustomEmptyView(false);
        }
        
      }else if (loader.getId()==USER_GROUPS_LOADER) {
        // With no groups, no spinner is built and the plain title is shown instead.
        if (data.getCount() > 0) {
          Cursor filterCursor = createNavigationCursor(data);
          if (mMainNavigationCursorAdapter == null) {

            // Column 2 is the group name, which is the same column the spinner listener compares
            // against the "All" and "Your Matches" labels.
            mMainNavigationCursorAdapter = new MainNavigationCursorAdapter(mContext, null, 0, false) {
              @Override
              public int getCursorColumnToDisplayAsTitle() {
                return 2;
              }

              @Override
              public boolean onNavigationItemSelected(int position, long itemId) {
                return true;
              }

              @Override
              public int getViewTypeCount() {
                return 1;
              }
            };

          }
          mMainNavigationCursorAdapter.swapCursor(filterCursor);
          FragmentActivity activity = getActivity();
          // showPersonView is called only when the host is not a TabFragmentActivity.
          if (!(activity instanceof TabFragmentActivity)) {
            ((MainTabActivity) getActivity()).showPersonView();
          }
          setupToolbarSpinner(mMainNavigationCursorAdapter);
        }else {
          setDisplayShowTitleEnabled(true);
        }
      }

    }

  }

  @Override
  protected String getEmptyViewText() {
    return isEnableSearchAllUsers ? getResources().getString(R.string.search_users) : super.getEmptyViewText();
  }

  @Override
  protected CursorLoader createCursorLoader(int id, Bundle args) {
    CursorLoader mCursorLoader = null;
    // An "id" argument takes precedence over "URI". For example, id "All" with search-all on gives
    // Uri.EMPTY, while id "Your Matches" or any real group id goes through buildGetUserInGroup.
    if(id == USER_LIST_LOADER_ID){
      //Resolves the user Uri from the loader arguments
      Uri mLoaderUri = Uri.EMPTY;
      if (args != null && !args.isEmpty() && args.containsKey(ID)) {
        String userGroupId = args.getString(ID);
        if("All".equalsIgnoreCase(userGroupId)){
          if(!isEnableSearchAllUsers){
            mLoaderUri = UserTable.CONTENT_URI;
          }
        }
        else{
          mLoaderUri = UserTable.buildGetUserInGroup(userGroupId);
        }
      }
      else if (args != null && !args.isEmpty() && args.containsKey(URI)) {
        mLoaderUri = Uri.parse(args.getString(URI));
      } else {
        if(!isEnableSearchAllUsers){
          mLoaderUri = UserTable.CONTENT_URI;
        }

      }
      // Sorted by last name with locale collation, and ties are broken by user id so users sharing
      // a last name keep a fixed order.
      mCursorLoader = new CursorLoader(getActivity(), mLoaderUri,UtilCursor.IUserDetailsQuery.PROJECTION, null, null,
                                       "last_name COLLATE LOCALIZED, user.user_id");

    }else if(id == USER_GROUPS_LOADER){
      // Group 0 sorts first, group 1 second, and the rest follow by name. For example, ids 5
      // "Alpha", 1 and 0 come out as 0, 1, 5.
      mCursorLoader = new CursorLoader(getActivity(), GroupTable.CONTENT_URI,UtilCursor.IGroupsQuery.PROJECTION, null, null,
                                       "case when group_id = 1  then 1  when group_id = 0 then 0  else 2 end , group_name");
    }
    return mCursorLoader;
  }



  @Override public void quitSearch() {
    super.quitSearch();
    // The spinner is restored only when it was built; the title is hidden because the spinner
    // takes its place in the toolbar.
    if(mMainNavigationCursorAdapter!=null&&groupSpinner!=null) {
      setDisplayShowTitleEnabled(false);
      groupSpinner.setVisibility(View.VISIBLE);
      // initLoader reuses an existing groups loader and its last data instead of querying again.
      startUserGroupLoader();
    }
  }

  @Override public String getViewTrackerConstant() {
    return "attendees";
  }

  @Override public void onResume() {
    super.onResume();
    if (getActivity() instanceof TabFragmentActivity) {
      ((MainTabActivity) getActivity()).resetToolbar();
    }
    // While a search is open, the groups loader is not started, so the spinner is not rebuilt over
    // the search field.
    if(!isSearchVisible()) {
      startUserGroupLoader();
    }
  }

  @Override protected void onSearch(String text) {
    if(StringUtils.isEmpty(text) && !isSearchVisible()) {
      return; // the group spinner cleared the hidden search and loads its own list
    }
    if(!isTextViewEnterTextTracked){
      trackSearchTextChange();
      isTextViewEnterTextTracked = true;
    }
    // An empty text leaves the bundle empty, and createCursorLoader treats an empty bundle like no
    // arguments, which gives the unfiltered list or an empty one.
    Bundle bundle = new Bundle();
    Uri uri = UserTable.buildSearchUri(text);
    if(!StringUtils.isEmpty(text)) {
      bundle.putString(URI, uri.toString());

    }
    restartListLoader(bundle);

  }

  private static boolean isEnableSearchAllUsers(Context context) {
    return CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.ENABLE_SEARCH_ALL_USERS, false);
  }
  private static boolean isEnableUserMatches(Context context) {
    return CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.ENABLE_PEOPLE_MATCHING, false);
  }
  /**
   * Reuses a spinner already in the main toolbar, or inflates the toolbar_spinner layout into the
   * toolbar. The listener and adapter are set again on every groups load.
   */
  private void setupToolbarSpinner(final MainNavigationCursorAdapter mSpinnerAdapter) {
    Toolbar mainToolbar = ((MainTabActivity)getActivity()).getMainToolbar();
    if(mainToolbar!=null) {
      groupSpinner = (Spinner) mainToolbar.findViewById(R.id.spinner);
      if (groupSpinner == null) {
        View spinnerContainer = getActivity().getLayoutInflater().inflate(R.layout.toolbar_spinner, mainToolbar, true);
        groupSpinner = (Spinner) spinnerContainer.findViewById(R.id.spinner);
      }
      groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

          Bundle bundle = new Bundle();
          // The adapter item is the cursor moved to that row; column 1 holds the group id and
          // column 2 the display name.
          Cursor itemAtPosition = (Cursor) mMainNavigationCursorAdapter.getItem(position);
          String groupId = itemAtPosition.getString(1);
          String groupName = itemAtPosition.getString(2);
          // Special entries are recognised by their localized display name, so a real group whose
          // name matches "All" or "Your Matches" is handled as that entry.
          if(groupName.equalsIgnoreCase(Utils.getLocalizeString(mContext,"All"))){
            triggerDataSync();
            bundle.putString(ID, "All");
          }
          else if(groupName.equalsIgnoreCase(Utils.getLocalizeString(mContext, "Your Matches"))) {
            triggerGetYourMatches();
            bundle.putString(ID, "Your Matches");
          }else {
            triggerGroupDataSync(groupId);
            bundle.putString(ID, itemAtPosition.getString(1));
          }
          // The search is cleared and hidden so the group list replaces any search results;
          // onSearch ignores the empty text this produces while search is hidden.
          if(globalSearchView!=null) {
            globalSearchView.setInputVisible(false);
            globalSearchView.clearSearch();
          }
          // The list loader is restarted rather than initialised, so each selection discards the
          // previous query and runs one with the new id.
          restartListLoader(bundle);


        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
      });

      groupSpinner.setAdapter(mSpinnerAdapter);


    }

  }

  //Starts/Initializes LoaderManager for groups
  private void startUserGroupLoader() {
    getLoaderManager().initLoader(USER_GROUPS_LOADER, null, this);
  }

  // Initiates the loader for persons list. Accepts a bundle for filters.
  protected void restartListLoader(Bundle bundleFilters) {
    // restartLoader drops any running list query and starts over with these filters; null or empty
    // filters give the default list.
    getLoaderManager().restartLoader(USER_LIST_LOADER_ID, bundleFilters, this);
  }

  // Wraps the user groups cursor into the cursor shown by the group spinner.
  protected Cursor createNavigationCursor(Cursor userGroups) {
    // Passes whether the full list is unavailable and whether matching is enabled; the returned
    // cursor is what the spinner displays.
    return new UserGroupsNavigationCursor(userGroups, !isEnableSearchAllUsers, isYourMatches);
  }


  private void triggerGetYourMatches() {
    ServerApi.getUserMatches();
  }

  private void triggerGroupDataSync(String groupId) {
    ServerApi.getUsersInUserGroup(groupId);
  }
  private void trackSearchTextChange() {
    // ListId is sent as null, and the view key comes from getViewTrackerConstant ("attendees").
    MetricBuilder.create().setMetricType("action")
        .setIdentifier("enterListSearchTextField")
        .addMetadata("ListId", null)
        .addMetadata("View", getViewTrackerConstant())
        .track();
  }

}
