/*
 * Lists users from the local user table in a searchable list and opens direct messaging when
 * another user's row is tapped while the network is up. A search string becomes a table search URI
 * in the loader bundle, and restarting the loader makes createCursorLoader query that URI instead
 * of the whole table. triggerServerSearch also asks the server for matching names. A
 * NetworkStateReceiver registered in onCreate keeps isNetworkPresent current and is unregistered
 * in onDestroy. Rows hide the follow button, and the logged-in user's row is dimmed and cannot be
 * opened.
 */
package me.welretor.ui.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.Toast;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.ui.itemlists.UtilCursor;

import org.apache.commons.lang3.StringUtils;

public class ChannelsAttendeeListFragment extends BaseUserListFragment implements NetworkStateReceiver.NetworkChangeEventListener{
	
	/** Argument key for the name of the Fragment that launches search */
	public static final String BUNDLE_KEY_CALLING_FRAGMENT = "callingFragment";
	
	/** Argument key for a URI to be passed to the loader */
    public static final String URI = "URI";
    
    /**
     * Restarting with the same id replaces the previous loader and its query.
     */
    private static final int USER_LIST_LOADER_ID = 205;
    
    private ImageButton followButton;
    
    private Context mContext;
    /**
     * Stays false until the first onReceive, so taps before that show the no-network toast.
     */
    private boolean isNetworkPresent;
    private BroadcastReceiver mNetworkStateReceiver;
    
    @Override
	public void onReceive(boolean isConnected) {
		isNetworkPresent = isConnected;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setSearchEnabled(true);
        return view;
    }
    
    /**
     * The URI is stored only for a non-empty string; an empty search restarts with no URI, and the
     * loader falls back to the whole table.
     */
    @Override
    protected void onSearch(String searchString) {
        Bundle bundle = new Bundle();
        Uri uri = UserTable.buildSearchUri(searchString);
        if (!StringUtils.isEmpty(searchString)) {
        	bundle.putString(URI, uri.toString());
        }
        restartListLoader(bundle);
    }

    @Override
    public boolean isSectionEnabled() {
        return false;
    }

    @Override
    public void triggerServerSearch(Uri uri){
    	// Takes path segment index 2 as the query; a shorter path makes get throw
    	// IndexOutOfBoundsException. A blank query skips the server call.
    	String searchQuery = uri.getPathSegments().get(2);
    	if (StringUtils.isNotBlank(searchQuery)) {
    		ServerApi.searchUsersByName(searchQuery, getReceiver());
    	}
    }
    
    /**
     * Swaps the spinner for the empty text after each load, so an empty result reads as empty
     * rather than still loading.
     */
    @Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		super.onLoadFinished(loader, data);
		if(getAbsListView() != null && getAbsListView().getEmptyView() != null){
			View emptyView = getAbsListView().getEmptyView();
			emptyView.findViewById(R.id.empty_list_textview).setVisibility(View.VISIBLE);
			emptyView.findViewById(R.id.loading_spinner).setVisibility(View.GONE);
		}
	}
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (globalSearchView != null) {
            // Requires the host activity to be a MainTabActivity for the cast below.
            globalSearchView.setSearchIconClickListener(new View.OnClickListener() {
            	
                @Override
                public void onClick(View v) {
                	// hide the bottom bar while searching
                    ((MainTabActivity)getActivity()).changeBottomBarVisibility(false);
                    // The title shows only while the search view is iconified.
                    setDisplayShowTitleEnabled(globalSearchView.isIconified());
                }
            });
           
        }
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// The null check covers an onCreate that never reached registration.
    	if(mNetworkStateReceiver != null){
    		mContext.unregisterReceiver(mNetworkStateReceiver);
    	}
    }

    @Override
    protected String getEmptyViewText(){
    	return getResources().getString(R.string.search_users);
    }
    
    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {
        Uri uri = UserTable.CONTENT_URI;
        // Uses the URI argument when present, else the full table; rows sort by last name with
        // localized collation, then by user id for ties.
        if (args != null && !args.isEmpty() && args.containsKey(URI)) {
        	uri = Uri.parse(args.getString(URI));
        }
        return new CursorLoader(mContext, uri, UtilCursor.IUserDetailsQuery.PROJECTION, null, null, "last_name COLLATE LOCALIZED, user.user_id");
    }
    
	@Override
	protected boolean isRefreshButtonVisible() {
		return false;
	}
	
	@Override
	public int getCircularPersonViewType() {
		return 0;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate and before registering the receiver, which needs it.
		mContext = this.getActivity();
		super.onCreate(savedInstanceState);
		mNetworkStateReceiver = new NetworkStateReceiver(this);
		mContext.registerReceiver(mNetworkStateReceiver, new IntentFilter(
				      android.net.ConnectivityManager.CONNECTIVITY_ACTION));
	}

    @Override
    protected void onItemSelection(AbsListView l, View v, int position, long id) {
    	// When offline, a tap shows a toast instead of opening a chat.
    	if(isNetworkPresent){
    		Cursor c = (Cursor) l.getAdapter().getItem(position);
    		String chattingUser = c.getString(1);
    		String currentUser = StateManager.getUserId(mContext);
    		// Column 1 is compared with the logged-in id, so tapping your own row does nothing.
    		if (!chattingUser.equals(currentUser)) {
    			Intent privateChatIntent = MessagingActivity.createIntentDirectMessaging(WelreTorApplication.getInstance(), "", 0, User.createUserFromCursor(c));
    			startActivity(privateChatIntent);
    		}
    	}else{
    		Toast.makeText(mContext, R.string.network_not_available, Toast.LENGTH_LONG).show();
    	}
    		
    }
    
    @Override
    protected void getViewImpl(View view, Context context, Cursor cursor) {
    	super.getViewImpl(view, context, cursor);
    	// The field holds only the button of the row bound most recently.
    	followButton = (ImageButton) view.findViewById(R.id.user_list_item_follow_button);
    	// hide the follow button
    	followButton.setVisibility(View.INVISIBLE);
    	// dim the logged in user's row
    	if (cursor.getString(1).equals(StateManager.getUserId(context))) {
    		view.setAlpha(0.5f);
    	} else {
    		// A reset is needed because a recycled view may still carry the dimming from an
    		// earlier binding.
    		view.setAlpha(1.0f);
    	}
    }
    
    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false so the list adapter, not the inflater, attaches the row.
        return getActivity().getLayoutInflater().inflate(R.layout.user_list_item, parent, false);
    }
    
    @Override
    protected void goSearch() {
    	// The bundle names this fragment and carries a search URI built from null for the activity
    	// search.
    	Bundle bundle = new Bundle();
        Uri uri = UserTable.buildSearchUri(null);
        bundle.putString(BUNDLE_KEY_CALLING_FRAGMENT, ChannelsAttendeeListFragment.class.getSimpleName());
        bundle.putString(URI, uri.toString());
        this.getActivity().startSearch(null, false, bundle, false);
    }
    /**
     * Restarts the list loader with new parameters.
     */
    protected void restartListLoader(Bundle args) {
        // restartLoader drops the old loader and calls createCursorLoader with args, with this
        // fragment receiving the callbacks.
        getLoaderManager().restartLoader(USER_LIST_LOADER_ID, args, this);
    }
    
}
