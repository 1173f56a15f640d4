/*
 * Shows the items of one list, whose id comes from the fragment arguments, through a CursorLoader
 * that feeds a CursorSectionAdapter. Two loaders take turns: the plain list loader, started in
 * onActivityCreated, and a search loader keyed on the typed filter. onSearch destroys the plain
 * loader and starts the search loader, and onSearchClose does the reverse. Rows are built through
 * CustomCursorAdapter, which calls newViewImpl and getViewImpl, and the description line comes
 * from timing or summary columns. A tap opens the item details screen, and views, searches and
 * clicks are sent as metrics.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.activity.MainTabActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.Admin;
import me.welretor.model.ListType;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;
import me.welretor.util.SearchHelper;
import me.welretor.views.CircularPersonView;
import me.welretor.views.CursorSectionAdapter;

import org.apache.commons.lang3.StringUtils;

public class BaseItemsListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, UtilCursor.IItemsQuery, SearchHelper.SearchHandler{
	/**
	 * Loader id for the unfiltered list; it ignores its bundle in onCreateLoader.
	 */
	protected static final int ITEM_LIST_FRAGMENT_IDENTIFIER = 1;
	/**
	 * Loader id for the filtered query; its bundle must carry SEARCH_FILTER or no loader is
	 * created.
	 */
	protected static final int SEARCH_ITEM_LIST_FRAGMENT_IDENTIFIER = 103;
	protected static final String SEARCH_FILTER = "search_filter";

	private Context mContext;
	private TextView mEmptyView;
	private View mLoadingView;
	/**
	 * Handed to the plain loader when search closes, then cleared.
	 */
	protected Bundle mPreSearchBundle;
	private Intent mIntent;
	/**
	 * Only REGULAR lists send the view metric in trackFragmentView.
	 */
	private ListType listType = ListType.REGULAR;
	private String mListId;
	/**
	 * Latest search term, null after search closes; a non-blank value reopens the search input and
	 * is reported with the search metric.
	 */
	private String mFilter;
	/**
	 * Stays null when no event config exists, and is passed as is to DateUtils.getPeriod.
	 */
	private String mEventTimeZone;
	private CursorSectionAdapter mAdapter;
	/**
	 * Never reset, so enterListSearchTextField is sent at most once per fragment instance.
	 */
	private boolean isTextViewEnterTextTracked = false;


	public Intent getIntent() {
		return mIntent;
	}

	public void setIntent(Intent mIntent) {
		this.mIntent = mIntent;
	}

	public View newViewImpl(Context context, Cursor cursor, ViewGroup viewGroup) {
		// Passing the parent with attachToRoot false applies its layout params while leaving
		// attachment to the adapter.
		return getActivity().getLayoutInflater().inflate(R.layout.generic_list_item, viewGroup, false);
	}


	public void getViewImpl(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.generic_list_item_text)).setText(cursor.getString(4));
		// Column 4 holds the item name, which is also handed to the icon along with the image URL
		// from column 3.
		setItemDescriptionView((TextView) view.findViewById(R.id.generic_list_item_description), cursor);
		CircularPersonView imageView = (CircularPersonView) view.findViewById(R.id.generic_list_item_icon);
		String imageUrl = cursor.getString(3);
		imageView.setGenericData(imageUrl, cursor.getString(4));
	}

	public CursorSectionAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(CursorSectionAdapter adapter){
		mAdapter = adapter;
	}


	public String getListId() {
		return mListId;
	}
	public void setListId(String listId) {
		this.mListId = listId;
	}

	/**
	 * Type of the list. By default REGULAR is set.
	 */
	public ListType getListType() {
		return listType;
	}

	public void setListType(ListType listType) {
		this.listType = listType;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before reloadFromFragment, because getIntentArgs uses it for the error
		// toast.
		mContext = this.getActivity();
		setHasOptionsMenu(true);
		// Builds the adapter that onActivityCreated later attaches.
		reloadFromFragment(getArguments());
		Admin event = CloudConfigFileManager.getEventConfig(mContext);
		if(event !=null){
			mEventTimeZone = event.getTimeZone();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Single choice mode is set only when the view is a ListView.
		if(getAbsListView() instanceof ListView)
			getAbsListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getAbsListView().setFastScrollEnabled(true);
		this.setListAdapter(getAdapter());
		// restartLoader drops any existing loader with this id, so the query runs for the current
		// list id.
		getLoaderManager().restartLoader(ITEM_LIST_FRAGMENT_IDENTIFIER, null, this);
		// Needs the list view to already have a parent, which it gets its empty view from.
		createCustomEmptyView();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Keeps the search input open while a filter is active, for example when the menu is
		// rebuilt.
		if(isSearchEnabled() && StringUtils.isNotBlank(mFilter)){
			MenuItem menuItem = menu.findItem(R.id.menu_search);
			if(menuItem !=null && globalSearchView !=null && globalSearchView.isIconified()){
				globalSearchView.setInputVisible(true);
			}
		}
	}

	public void reloadFromFragment(Bundle args) {
		setIntent(BaseFragmentActivity.fragmentArgumentsToIntent(args));
		getIntentArgs();
		String title = getIntent().getStringExtra("TITLE"); 
		// On a repeat call the old adapter is detached and its loader destroyed, so stale results
		// cannot reach the new adapter.
		if(getAdapter() != null) {
			setListAdapter(null);
			getLoaderManager().destroyLoader(ITEM_LIST_FRAGMENT_IDENTIFIER);
		}
		setAdapter(createCursorAdapter());
		setFlockActionBarTitle(title);
		setSearchEnabled(true);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		CursorLoader cl = null;
		Uri peopleUri = null;
		if(id == SEARCH_ITEM_LIST_FRAGMENT_IDENTIFIER){
			if(this.getActivity()!=null && bundle !=null){
				String filter = bundle.getString(SEARCH_FILTER);
				// An empty filter becomes a single space: "" gives buildSearchUri(listId, " ").
				if(StringUtils.isEmpty(filter))
					filter=" ";
				peopleUri = ItemTable.buildSearchUri(getListId(),filter);
				// Search results are sorted by name with localized collation; the plain list keeps
				// the provider's order.
				cl = new CursorLoader(this.getActivity(),peopleUri,PROJECTION, null, null, "items.name COLLATE LOCALIZED");
			}
		}
		else if(id == ITEM_LIST_FRAGMENT_IDENTIFIER){
			peopleUri = ItemTable.buildGetByTopicUri(getListId());
			cl = new CursorLoader(this.getActivity(),peopleUri,PROJECTION, null, null, null);
		}
		// Null for an unknown id, or for a search without an activity or bundle.
		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		getAdapter().swapCursor(data);
		if(loader.getId() == SEARCH_ITEM_LIST_FRAGMENT_IDENTIFIER){
			// Only search loads are reported as searches.
			trackListItemSearch(data);
		}
		// After the first load the spinner hides and the empty text shows; the list shows this
		// container only when the adapter is empty.
		if(mLoadingView!=null){
			mLoadingView.setVisibility(View.GONE);
		}
		if(mEmptyView!=null){
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor that the loader is releasing.
		getAdapter().swapCursor(null);
	}

	@Override
	public void onSearchClose() {
		mFilter = null;
		// The search loader is destroyed first so its results cannot land after the plain list is
		// restored.
		getLoaderManager().destroyLoader(SEARCH_ITEM_LIST_FRAGMENT_IDENTIFIER);
		getLoaderManager().restartLoader(ITEM_LIST_FRAGMENT_IDENTIFIER, mPreSearchBundle, this);
		mPreSearchBundle = null;		
	}

	@Override
	public void onListItemClick(AbsListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		startItemOnClickActivity(l, v, position, id);
	}
	protected void startItemOnClickActivity(AbsListView l, View v, int position,
			long id) {
		// getItem returns the cursor at that row; column 1 holds the item id.
		String itemId = ((Cursor)getAdapter().getItem(position)).getString(1);
		Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(itemId, mContext);
		trackItemClick(itemId, getAdapter().getPositionInAdaptor(position));
		startActivity(intent);
	}

	@Override
	public String getViewTrackerConstant() {
		return "list";
	}

	@Override
	public void onResume() {
		super.onResume();
		MainTabActivity mainTabActivity = ((MainTabActivity)getActivity());
		// Hides the title while the search input is showing.
		if(isSearchEnabled() && isSearchInputTextVisible())
			mainTabActivity.setDisplayShowTitleEnabled(false);
		// Only hosts that are not TabFragmentActivity lose the Up button.
		if(mainTabActivity instanceof TabFragmentActivity == false)
			mainTabActivity.setDisplayHomeAsUpEnabled(false);
	}

	/**
	 * True only when the intent has a data URI that ItemTable reports as a search URI.
	 */
	protected boolean isSearch() {
		boolean isSearch = false;
		if (getIntent() != null) {
			Uri data = getIntent().getData();
			if(data!=null){
				isSearch = ItemTable.isBusinessSearch(data);
			}
		}
		return isSearch;
	}

	protected void createCustomEmptyView() {
		// One centred container holds both the empty text and the spinner, so the spinner shows
		// while the adapter is empty before loading and the text after.
		LinearLayout mLayout = new LinearLayout(getActivity());
		mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mLayout.setGravity(Gravity.CENTER);

		mEmptyView = new TextView(getActivity());
		mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mEmptyView.setId(R.id.empty_list_textview);
		mEmptyView.setText(getEmptyViewText());
		// Hidden until onLoadFinished reveals it.
		mEmptyView.setVisibility(View.GONE);
		mLayout.addView(mEmptyView);

		mLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);
		mLoadingView.setId(R.id.loading_spinner);
		mLayout.addView(mLoadingView);
		
		((ViewGroup)getAbsListView().getParent()).addView(mLayout);
		getAbsListView().setEmptyView(mLayout);
	}

	protected String getEmptyViewText() {
		// With a title, the text is R.string.no, a space and the title; without one,
		// R.string.nothing_here_.
		return (getFlockActionBarTitle() != null) ? getString(R.string.no) + " "
				+ getFlockActionBarTitle() : getString(R.string.nothing_here_);
	}
	@Override
	public void onSearch(String searchTerm) {
		if(!isTextViewEnterTextTracked){
			trackSearchTextChange();
			isTextViewEnterTextTracked=true;
		}
		mFilter = searchTerm;
		// Each new term replaces the search loader's bundle, so only the latest query feeds the
		// adapter.
		getLoaderManager().destroyLoader(ITEM_LIST_FRAGMENT_IDENTIFIER);
		Bundle args = new Bundle();
		args.putString(SEARCH_FILTER, searchTerm);
		getLoaderManager().restartLoader(SEARCH_ITEM_LIST_FRAGMENT_IDENTIFIER, args, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(isSearchEnabled()){
			FragmentActivity fragActivity = getActivity();
			// Only hosts that are not TabFragmentActivity have their toolbar reset.
			if(fragActivity instanceof TabFragmentActivity == false)
				((MainTabActivity)getActivity()).resetToolbar();
		}
	}

	protected CursorSectionAdapter createCursorAdapter() {
		// Sections are built from column 4, the same name column shown as row text.
		return new CustomCursorAdapter(getActivity(), null, 4);
	}

	protected boolean getCanAdd() {
		boolean isBundledApp = StateManager.isBundledApp(getActivity());
		// Adding requires a bundled app and DISABLE_ITEM_ADDITIONS off, which is its default.
		return isBundledApp && !CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.DISABLE_ITEM_ADDITIONS, false);
	}

	protected void getIntentArgs() {
		if(isSearch()){
			// the list id is the third path segment of the search uri
			Uri searchData = getIntent().getData();
			setListId(searchData.getPathSegments().get(2));
		}
		else{
			// The "ARGS" extra holds the list id; without it a toast is shown and the activity
			// finishes.
			String listId = getIntent().getStringExtra("ARGS");
			if(listId == null) {
				Toast.makeText(mContext, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
			setListId(listId);
		}
	}
	
	@Override
	protected void trackFragmentView() {
		// Only REGULAR lists send a view metric, tagged with the list id.
		if(getListType() == ListType.REGULAR){
			MetricBuilder.create().setMetricType("view")
			.setIdentifier(getViewTrackerConstant()).addMetadata("ListId", mListId).track();
		}
	}
	
	/**
	 * Read by the three-argument CustomCursorAdapter constructor; subclasses override it to turn
	 * sections off.
	 */
	protected boolean isSectionEnabled(){
		return true;
	}


	// Custom view binder that takes care of setting the images if needed
	public class CustomCursorAdapter extends CursorSectionAdapter {

		public CustomCursorAdapter(Context context, Cursor c, int sectionPosition) {
			// Calls isSectionEnabled during construction, so an override must not depend on state
			// set later.
			super(context, c, sectionPosition, isSectionEnabled());
		}

		public CustomCursorAdapter(Context context, Cursor c, int sectionPosition, boolean sectionEnabled) {
			super(context, c, sectionPosition, sectionEnabled);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
			// Delegates so that subclasses change row views by overriding newViewImpl and
			// getViewImpl.
			return newViewImpl(context, cursor, viewGroup);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			getViewImpl(view, context, cursor);
		}
	}

	protected void setItemDescriptionView(TextView description, Cursor c) {
		// Visibility is reset first because rows are reused and may have been hidden earlier.
		description.setVisibility(View.VISIBLE);
		if (UtilCursor.hasTimigs(c)) {
			// Columns 20 and 19 hold the end and start times as milliseconds.
			Date end = new Date(c.getLong(20));
			Date start = new Date(c.getLong(19));
			// Only the end time decides, so an item already in progress still shows its period in
			// dark text.
			boolean pastDate = DateUtils.isInPast(end);
			if (!pastDate) {
				description.setTextColor(getResources().getColor(R.color.dark_text_color));
				description.setText(DateUtils.getPeriod(start, end, mEventTimeZone));
			} else {
				description.setText(DateUtils.getFriendlyTime(end));
				description.setTextColor(getResources().getColor(R.color.text_color));
			}
		}
		else if (UtilCursor.hasSummary(c)) {
			// Column 24 holds the summary text.
			String summary = c.getString(24);
			description.setText(summary);
		}
		else{
			description.setVisibility(View.GONE);
		}
	}
	
	/*
	 * Sends an event the first time text is entered in the list search field
	 */
	private void trackSearchTextChange() {
		MetricBuilder.create()
			.setMetricType("action")
			.setIdentifier("enterListSearchTextField")
			.addMetadata("ListId", mListId)
			.addMetadata("View", getViewTrackerConstant())
			.track();		
	}	
	
	protected void trackItemClick(String businessId, int position) {
		MetricBuilder.create()
			.setMetricType("action")
			.setIdentifier("itemButton")
			.addMetadata("ItemId", businessId)
			.addMetadata("View", getViewTrackerConstant())
			.track();
	}

	/*
	 * Sends a list item search event
	 */
	private void trackListItemSearch(Cursor c) {
		// No search metric is sent when buildListSearchMetric returns null.
		MetricBuilder metricBuilder = buildListSearchMetric(c, mFilter, "submitListSearch");
		if(metricBuilder !=null){
			metricBuilder.addMetadata("ListId", mListId);
			metricBuilder.track();
		}
	}

}
