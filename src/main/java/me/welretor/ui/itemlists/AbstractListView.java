/*
 * Shows rows from a cursor loader in a sectioned cursor adapter, leaving the query, row views,
 * grouping column and sync to subclasses. onCreate registers a result receiver and calls
 * reloadFromFragment, which turns the fragment arguments into an intent, picks the error icon,
 * restarts the loader and builds the adapter. onActivityCreated then attaches that adapter and a
 * built empty view to the list. Loader results swap the adapter cursor, while sync results
 * arriving in onReceiveResult toggle the activity's network error frame and refresh state and
 * switch the empty view between spinner and message. When the intent marks a search, a server
 * search runs instead of a data sync.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import me.welretor.R;
import me.welretor.action.ApiErrorHandler;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.service.CResultReceiver;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.BaseTabsFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.AdapterConfig;
import me.welretor.views.CursorSectionAdapter;

public abstract class AbstractListView extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, CResultReceiver.Receiver {

	/**
	 * Kept across sync results: once set by error code 1000, later results keep the network error
	 * frame shown until action 1 clears it.
	 */
	private boolean isNetworkErrorInSync = false;

	/**
	 * Intent extra key holding a Bitmap parcelable used as the fallback error icon.
	 */
	private static final String ICON = "ICON";
	private static final String INTENT_TITLE = "TITLE";
	View emptyView;
	
	private Intent intent;
	
	/**
	 * Built in reloadFromFragment and attached to the list in onActivityCreated; the loader
	 * callbacks swap its cursor.
	 */
	private CursorAdapter mAdapter;

	private Drawable errorIcon;

	/**
	 * Created in onCreate and dropped in onDestroy; getReceiver exposes it so sync results reach
	 * onReceiveResult.
	 */
	private CResultReceiver mReceiver;
	
	/**
	 * Read from the TITLE extra; used for the empty message and as the action bar title in search
	 * mode.
	 */
	String topBarTitle;
	
	/**
	 * Called once in onActivityCreated, before the adapter is set, so subclasses can add list
	 * headers; does nothing by default.
	 */
	public void addHeader(ListView view){}
	
	/**
	 * Requires the empty view built by createCustomEmptyView, since both child ids are looked up
	 * in it. While syncing the spinner shows and the message hides; otherwise the reverse.
	 */
	public void updateCustomEmptyView(boolean mSyncing) {
		emptyView = getAbsListView().getEmptyView();
        TextView mEmpty = (TextView) emptyView.findViewById(R.id.empty_list_textview);
        View mLoading = (View) emptyView.findViewById(R.id.loading_spinner);
        if (mSyncing) {
            mLoading.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
        } else {
            mLoading.setVisibility(View.GONE);
            mEmpty.setVisibility(View.VISIBLE);
        }
    }
	public CursorAdapter getAbstractAdapter(){
		return mAdapter;
	}
	
	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
	
	public Drawable getErrorIcon() {
		// Falls back to the app icon until one of the setErrorIcon overloads has run.
		return errorIcon == null ? getResources().getDrawable(R.drawable.icon) : errorIcon;
	}

	public void setErrorIcon(String iconString) {
		// Reads the named image from the assets zip; any exception drops to the intent bitmap
		// fallback.
		try {
			errorIcon = new BitmapDrawable(CloudConfigFileManager
	    			.readImageFromAssetsZip(iconString , getActivity().getApplicationContext(), 
	    					CloudConfigFileManager.ImageType.GRID));
		} catch (Exception e) {
			setErrorIcon();
		}
		
	}
	
	public void setErrorIcon() {
		try {
			// A non-Bitmap ICON extra throws ClassCastException on the cast, which leaves the app
			// icon as the error icon.
			Parcelable bitmapParcelable = getIntent().getParcelableExtra(ICON);
			errorIcon =  new BitmapDrawable((Bitmap)bitmapParcelable);
		} catch (Exception e) {
			errorIcon = getResources().getDrawable(R.drawable.icon);
		}
	}
	/**
	 * Indicates whether or not alphabetical section separators should be used
	 */
	public boolean isSectionEnabled(){
		return true;
	}
	
	/**
	 * Callback to trigger a search of the server in response to user query.
	 * @param search
	 */
	public void triggerServerSearch(Uri search){}
	
	/**
	 * Returns the CResultReceiver for this fragment
	 * @return the {@link CResultReceiver}
	 */
	public CResultReceiver getReceiver(){
		return mReceiver;
	}
	
	/**
	 * Triggers a data sync.
	 */
	protected abstract void triggerDataSync();
	
	/**
	 * Go to default search target for this fragment.
	 */
	protected abstract void goSearch();

	/**
	 * Returns the cursor loader for the given loader id and arguments.
	 * @param id
	 * @param args
	 */
	protected abstract CursorLoader createCursorLoader(int id, Bundle args);

	/**
	 * Returns the database column to group items by.  This is only necessary 
	 * if {@link #isSectionEnabled()} returns true.
	 */
	protected abstract int getGroupColumn();

	/**
	 * Returns the identifier for the cursor loader.  Which should be unique for
	 * every subclass of {@link AbstractListView}
	 */
	protected abstract int getLoaderIdentifier();
	/**
	 * Tells the adapter how to display a cursor.
	 * @param view
	 * @param context
	 * @param cursor
	 */
	protected abstract void getViewImpl(View view, Context context,
			Cursor cursor);
	/**
	 * Tells the adapter how to inflate the appropriate view for a cursor.
	 * @param context
	 * @param cursor
	 * @param parent
	 */
	protected abstract View newViewImpl(Context context, Cursor cursor,
			ViewGroup parent);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Handler binds to the thread running onCreate, so results are posted back to the main
		// thread.
		mReceiver = new CResultReceiver(new Handler());
    	mReceiver.setReceiver(this);
    	// Runs before the view exists, so the adapter is ready when onActivityCreated attaches it.
    	reloadFromFragment(getArguments());
		setHasOptionsMenu(true);
	}
	/**
	 * Holds the adapter that will display data via {@link #getViewImpl} and 
	 * {@link #newViewImpl} and is configured according to {@link #getGroupColumn} and
	 * {@link #isSectionEnabled}
	 */
	protected CursorAdapter createCursorAdapter() {
		 // getCursor returns null here; the real cursor arrives later through onLoadFinished.
		 return new CustomCursorAdapter(getActivity(), getCursor(), getGroupColumn());
	}

	protected Cursor getCursor() {
		return null;
	}

	protected String getEmptyViewText() {
		// With an action bar title of Files this gives the no string, a space, then Files; without
		// a title, the nothing-here string.
		return (getFlockActionBarTitle()!=null) ? getString(R.string.no) + " " + getFlockActionBarTitle() : getString(R.string.nothing_here_);
	}

	/**
	 * Builds a centered layout holding a hidden message and the loading spinner, adds it to the
	 * list's parent, which must be a ViewGroup, and makes it the list's empty view.
	 */
	protected void createCustomEmptyView() {
		LinearLayout mLayout = new LinearLayout(getActivity());
		mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mLayout.setGravity(Gravity.CENTER);
		TextView emptyView = new TextView(getActivity());
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		emptyView.setId(R.id.empty_list_textview);
		if (topBarTitle != null) {

			// With a title, a search intent shows the no-results text instead of the title-based
			// message.
			if (!isSearch()) {
				emptyView.setText(getResources().getString(R.string.no_, topBarTitle));
			} else {
				emptyView.setText(R.string.no_results_found_);
			}
			
		} else {
			emptyView.setText(getEmptyViewText());
		}
		// Starts hidden; updateCustomEmptyView decides whether the message or the spinner shows.
		emptyView.setVisibility(View.GONE);
		mLayout.addView(emptyView);
		
		View loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);
		loadingView.setId(R.id.loading_spinner);
		mLayout.addView(loadingView);
		
		((ViewGroup)getAbsListView().getParent()).addView(mLayout);
		getAbsListView().setEmptyView(mLayout);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Search fragments skip the sync; their server search is triggered from reloadFromFragment
		// and onStart.
		if(!isSearch()){
			triggerDataSync();
		}
        getAbsListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        getAbsListView().setFastScrollEnabled(true);
        // The cast requires the fragment's list to be a ListView.
        addHeader((ListView)getAbsListView());
        setListAdapter(mAdapter);
        createCustomEmptyView();
        getAbsListView().setFastScrollEnabled(true);
	}
	@Override
	public void onStart() {
		super.onStart();
		if(isSearch()){
			// Runs on every start, in addition to the search triggered in reloadFromFragment.
			triggerServerSearch(getIntent().getData());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mReceiver!=null){
			mReceiver.clearReceiver();
			mReceiver = null;			
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh and search items are consumed here; any other item goes to the superclass.
		boolean returnValue = true;
		if (item.getItemId() == R.id.menu_refresh) {
			triggerDataSync();
		} else if (item.getItemId() == R.id.menu_search) {
			goSearch();
		} else {
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	protected abstract void onItemSelection(AbsListView l, View v, int position, long id);

	@Override
	public void onListItemClick(AbsListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		onItemSelection(l, v, position, id);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (isRefreshButtonVisible())
			inflater.inflate(R.menu.refresh_menu_items,menu);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The id is the one from getLoaderIdentifier that reloadFromFragment passes to
		// restartLoader.
		return createCursorLoader(id, args);
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mAdapter.swapCursor(cursor);

		// A non-empty cursor passes true and an empty one false, so an empty result shows the
		// message and hides the spinner.
		updateCustomEmptyView(cursor.getCount()==0?false:true);
		
		// Zero means no scroll; any other index from getAutoScrollInderx becomes the selection.
		if (getAutoScrollInderx()!=0)
			getAbsListView().setSelection(getAutoScrollInderx()); 
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// swapCursor does not close the old cursor; the loader owns and closes it.
		mAdapter.swapCursor(null);
	}

	/**
	 * Cursor adapter that delegates view creation and binding to the enclosing fragment.
	 */
	public class CustomCursorAdapter extends CursorSectionAdapter {

		public CustomCursorAdapter(Context context, Cursor c, int groupColumn) {
			// Sectioning follows isSectionEnabled, which subclasses may override.
			super(context, c, groupColumn, isSectionEnabled());
		}
		public CustomCursorAdapter(Context context, Cursor c, int groupColumn, boolean haveSections) {
			super(context, c, groupColumn, haveSections);
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return newViewImpl(context, cursor, parent);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			getViewImpl(view, context, cursor);
		}
	}
	
	@Override
	public void onReceiveResult(int action, Bundle results) {
		// Results may arrive while another list is on screen, so the target list is looked up in
		// the activity's root container rather than assumed to be this one.
		BaseFragmentActivity mActivity = ((BaseFragmentActivity)getActivity());

		if(mActivity!=null){
			Fragment fragment;
			AbstractListView mAbstractListView;	
			fragment = mActivity.getSupportFragmentManager()
					.findFragmentById(R.id.root_container);
			if(fragment instanceof AbstractListView){
				mAbstractListView =  (AbstractListView)fragment;
			}else if(fragment instanceof BaseTabsFragment){
				// For a tab host, the target is the selected page, found by its tag in this
				// fragment's parent's child manager.
				int selectedPage = ((BaseTabsFragment)fragment).getSelectedFragmentPosition();
				fragment = getParentFragment().getChildFragmentManager().findFragmentByTag(BaseTabsFragment.makeFragmentName(selectedPage));
				mAbstractListView = (AbstractListView)fragment;
			}else{
				// Any other fragment in the root container leaves the UI unchanged.
				return;
			}
			boolean mSyncing=false;
			switch (action) {
			// Action 3 only ends syncing and keeps any earlier network error flag.
			case 3:
				mSyncing=false;
				break;
			case 1:
				isNetworkErrorInSync = false;
				mActivity.hideNetworkErrorFrame();
				mSyncing=true;
				break;
			case 2:
				// Code 1000 only sets the flag. Otherwise a non-null text without peer is toasted,
				// and anything else goes to ApiErrorHandler: code 500 with text Timeout shows a
				// toast, while Connection reset by peer goes to the handler.
				mActivity.showNetworkErrorFrame();
				String error = results.getString( Intent.EXTRA_TEXT );
				 int errorCode = results.getInt("ERROR_CODE", 0);
				 mSyncing = false;
				 if(errorCode==1000){
					 //This a custom error code restricted to network connectivity issues
					 isNetworkErrorInSync = true;
				 }
				 else if( error != null && !error.toLowerCase(Locale.US).contains( "peer" ) )
				 {
					 Toast.makeText( mActivity, error, Toast.LENGTH_LONG ).show();
				 }
				 else{
					 ApiErrorHandler apiErrorHandler = new ApiErrorHandler(mActivity);
			        	apiErrorHandler.onError(new ResponseException(error, errorCode));
				 }
				break;
			}
			// The frame follows the flag, overriding the show or hide done in the switch; an
			// action 2 error other than 1000 ends with the frame hidden unless the flag was
			// already set.
			if(isNetworkErrorInSync){
				mActivity.showNetworkErrorFrame();
			}else{
				mActivity.hideNetworkErrorFrame();
			}
			//Update empty list message for fragment and refresh button for activity.
			if(mAbstractListView!=null){
				mAbstractListView.updateCustomEmptyView(mSyncing);
			}
			// Actions other than 1 leave mSyncing false, so the refresh status stops.
			mActivity.updateRefreshStatus(mSyncing);
		}
	}
	
	/**
	 * Parses global state into intent to be used for getting arguments.
	 */
	protected void reloadFromFragment(Bundle extras){
		// Every later step reads the intent built here, so this must come first.
		setIntent(BaseFragmentActivity.fragmentArgumentsToIntent(extras));
		if(getIntent().getStringExtra("icon")!=null)
		{
			// Presence is checked on the intent, but the name is read from the raw arguments
			// bundle.
			setErrorIcon(extras.getString("icon"));
		}
		else 
		{
			setErrorIcon();
		}
		getIntentArgs();
		topBarTitle = getIntent().getStringExtra(INTENT_TITLE);
		// On a repeat call the old adapter is detached and its loader destroyed before a new one
		// starts.
		if (mAdapter != null) {
			setListAdapter(null);
			getLoaderManager().destroyLoader(getLoaderIdentifier());
		}
		getLoaderManager().restartLoader(getLoaderIdentifier(), null, this);
		mAdapter = createCursorAdapter();
		// Search mode sets action bar mode 0, clears list navigation and shows the title.
		if(isSearch()){
			triggerServerSearch(getIntent().getData());
			
			informActionBarModeChange(0);
			setActionBarListNavigationCallbacks(null,null);
			setFlockActionBarTitle(topBarTitle);
		}
	}
	/**
	 * Reads any data off of the intent for this fragment from arguments passed during construction.
	 */
	protected abstract void getIntentArgs();

	/**
	 * Whether the refresh button is added to the options menu.
	 */
	protected boolean isRefreshButtonVisible() {
		// Subclasses return false to keep the refresh item out of the options menu.
		return true;
	}
	
	/**
	 * Used if a scroll to index needs to be implemented
	 */
	protected int getAutoScrollInderx(){
		// Only adapters implementing AdapterConfig supply a scroll index; any other adapter gives
		// 0, meaning no scroll.
		if(getAbstractAdapter() instanceof AdapterConfig){
			return ((AdapterConfig)getAbstractAdapter()).getTimeScrollIndex();
		}
		return 0;
	}
}
