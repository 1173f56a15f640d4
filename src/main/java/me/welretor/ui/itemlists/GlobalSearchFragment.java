/*
 * Runs a full-text search over people and items, reloading on each text change. handleSearchText
 * stores the filter and restarts loader 803 with it, and onActivityCreated calls it once with an
 * empty string. onCreateLoader turns the filter into a search URI, and onLoadFinished swaps the
 * result into CustomCursorAdapter, updates the empty view and records a search metric. Rows are
 * bound and opened by the type in column 1. Back and home first clear non-blank search text, then
 * pop the fragment and show the bottom bar again.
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
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import me.welretor.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.GlobalSearchFTSTable;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DateUtils;
import me.welretor.util.UserHelper;
import me.welretor.views.CircularPersonView;
import me.welretor.views.CursorSectionAdapter;

import org.apache.commons.lang3.StringUtils;

public class GlobalSearchFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Bundle key carrying the filter from handleSearchFilter to onCreateLoader.
	 */
	private static final String SEARCH_FILTER = "search_filter";
	/**
	 * Loader id; onCreateLoader returns null for any other id.
	 */
	private static final int GLOBAL_SEARCH_IDENTIFIER = 803;
	private Context mContext;
	private TextView mEmptyView;
	private LinearLayout mEmptyLayoutView;
	private CursorAdapter mAdapter;
	/**
	 * With mIsTracked, limits the text-field metric to the first handleSearchText call that passes
	 * the validity check; both flags are only ever set to true.
	 */
	private boolean isTextViewEnterTextTracked = false;
	/**
	 * Last filter sent to the loader; onLoadFinished shows "no results" only when it is non-empty.
	 */
	private String mCurrentFilter;
	private boolean mIsTracked = false;

	public void handleSearchText(String text) {
		// Calls made while the fragment fails the validity check neither reload nor track.
		if (UIUtils.isFragmentInValidState(this)) {
			handleSearchFilter(text);

			if (!isTextViewEnterTextTracked) {

				if (!mIsTracked) {
					trackGlobalSearchTextChange();
					mIsTracked = true;
				}

				isTextViewEnterTextTracked = true;
			}
		}
	}

	@Override
	public void quitSearch() {
		UIUtils.hideKeyboard(globalSearchView);
		globalSearchView.clearSearch();
	}

	@Override
	public void onListItemClick(AbsListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		UIUtils.hideKeyboard(getActivity());

		// The adapter's item is its cursor moved to this row; type 1 rows open item details by
		// column 3, all other rows open a profile by column 2.
		Cursor c = ((Cursor) mAdapter.getItem(position));
		int usertype = c.getInt(1);
		if (usertype == 1) {
			Intent intent = ItemDetailsFragmentActivity
					.createItemDetailsIntent(
							c.getString(3),
							mContext);
			startActivity(intent);
		} else {
			Intent intent = ProfileDisplayFragmentActivity
					.createProfileActivityIntent(
							c.getString(2),
							mContext);
			startActivity(intent);
		}

	}

	@Override
	public String getViewTrackerConstant() {
		return "moreButtonMenu";
	}

	@Override
	public boolean onBackButtonPressed(int keyCode) {

		// Back first clears a non-blank query; only a second back with empty text leaves the
		// screen.
		if (globalSearchView != null
				&& StringUtils.isNotBlank(globalSearchView.getText())) {
			quitSearch();
		} else {
			// Hosts other than TabFragmentActivity are cast to MainTabActivity, whose bottom bar
			// onResume hid.
			if (!(getActivity() instanceof TabFragmentActivity)) {
				((MainTabActivity) getActivity()).changeBottomBarVisibility(true);
			}
			getFragmentManager().popBackStack();
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		FragmentActivity fragmentActivity = getActivity();
		// Hides the bottom bar and custom toolbar views while search is shown; onBackButtonPressed
		// restores the bar.
		if (!(fragmentActivity instanceof TabFragmentActivity)) {
			((MainTabActivity) fragmentActivity).removeCustomToolbarViews();
			((MainTabActivity) fragmentActivity)
					.changeBottomBarVisibility(false);
		}
		setDisplayShowHomeEnabled(true);
		setDisplayHomeAsUpEnabled(false);
		setDisplayShowTitleEnabled(false);


	}

	@Override
	protected void onSearch(String searchString) {
		handleSearchText(searchString);

	}

	@Override
	protected boolean expandInitialSearchTextField() {
		return true;
	}

	@Override
	protected boolean startSearchTextFieldFocused() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		setHasOptionsMenu(true);
		setSearchEnabled(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getAbsListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		getAbsListView().setFastScrollEnabled(true);

		// The adapter starts without a cursor and gets one in onLoadFinished; column 9 is the
		// group column, with sections on.
		mAdapter = new CustomCursorAdapter(getActivity(), null,
				9, true);
		setListAdapter(mAdapter);

		createCustomEmptyView();

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard up because the search field starts focused.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);

		// An empty search starts the first load before the user types.
		handleSearchText("");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Home behaves exactly like the back key.
			return onBackButtonPressed(KeyEvent.KEYCODE_BACK);
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		if (id == GLOBAL_SEARCH_IDENTIFIER) {
			String filter = args.getString(SEARCH_FILTER);
			// A null or empty filter becomes a single space, so the URI builder always gets a
			// non-empty string.
			if (StringUtils.isEmpty(filter)) {
				filter = " ";
			}
			Uri searchUri = GlobalSearchFTSTable.builSearchUriI(filter);

			loader = new CursorLoader(mContext, searchUri,
					UtilCursor.IGlobalSearchQuery.PROJECTION, null, null,
					GlobalSearchFTSTable.GLOBAL_SEARCH_SORT_ORDER);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		if (UIUtils.isFragmentInValidState(this)) {

			mAdapter.swapCursor(data);

			// With a blank filter the empty view keeps its current text, "type to search" from
			// createCustomEmptyView unless an earlier search changed it.
			if (StringUtils.isNotEmpty(mCurrentFilter)) {
				if (data == null || data.getCount() == 0) {
					mEmptyView.setText(getString(R.string.no_results_found_));
				}
			}

			// When loading is finished, we can track GlobalSearch submission and number of results
			trackGlobalSearch(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor the loader is releasing.
		mAdapter.swapCursor(null);
	}

	protected void createCustomEmptyView() {
		mEmptyLayoutView = new LinearLayout(getActivity());
		mEmptyLayoutView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mEmptyLayoutView.setGravity(Gravity.CENTER);

		mEmptyView = new TextView(getActivity());
		mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The 200-pixel bottom padding lifts the hint above the center of the screen.
		mEmptyView.setPadding(0, 0, 0, 200);
		mEmptyView.setId(R.id.empty_list_textview);
		mEmptyView.setText(getString(R.string.type_to_search));
		mEmptyView.setVisibility(View.VISIBLE);

		mEmptyLayoutView.addView(mEmptyView);

		((ViewGroup) getAbsListView().getParent()).addView(mEmptyLayoutView);

		getAbsListView().setEmptyView(mEmptyLayoutView);
	}

	private void handleSearchFilter(String searchTerm) {
		mCurrentFilter = searchTerm;
		Bundle args = new Bundle();
		args.putString(SEARCH_FILTER, searchTerm);
		// restartLoader drops the previous query, so only results for the latest filter reach
		// onLoadFinished.
		getLoaderManager().restartLoader(GLOBAL_SEARCH_IDENTIFIER, args, this);
	}

	protected class CustomCursorAdapter extends CursorSectionAdapter {

		public CustomCursorAdapter(Context context, Cursor c, int groupColumn) {
			this(context, c, groupColumn, false);
		}

		public CustomCursorAdapter(Context context, Cursor c, int groupColumn,
				boolean enableSection) {
			super(context, c, groupColumn, enableSection);
			setIsFullHeaderText(true);
		}

		/**
		 * Layout and binding are delegated to the fragment's newViewImpl and getViewImpl.
		 */
		@Override
		public View newView(Context arg0, final Cursor cursor, ViewGroup group) {
			return newViewImpl(arg0, cursor, group);
		}

		@Override
		public void bindView(View v, Context context, Cursor cursor) {
			getViewImpl(v, context, cursor);

		}

	}

	View newViewImpl(Context arg0, Cursor cursor, ViewGroup group) {
		return getActivity().getLayoutInflater().inflate(
				R.layout.generic_list_item, group, false);
	}

	void getViewImpl(View v, final Context context, Cursor cursor) {
		TextView descTextView = (TextView) v
				.findViewById(R.id.generic_list_item_description);
		TextView nameTextView = (TextView) v
				.findViewById(R.id.generic_list_item_text);
		CircularPersonView profileImageView = (CircularPersonView) v
				.findViewById(R.id.generic_list_item_icon);
		int usertype = cursor
				.getInt(1);

		// Type 2 rows show a name from columns 5 and 7, a job title from column 4 when it is not
		// null, and an avatar from the URL in column 6.
		if (usertype == 2) {

			String title = UserHelper.createUserFullName(
					cursor.getString(5),
					cursor.getString(7),
					"");

			nameTextView.setText(title);

			String jobTitle = cursor
					.getString(4);
			if (jobTitle != null) {
				descTextView.setText(jobTitle);
			}

			String profileUrl = cursor
					.getString(6);
			profileImageView.setGenericData(profileUrl, title);
			profileImageView.setVisibility(View.VISIBLE);
		} else if (usertype == 1) {
			Long startDateLong = cursor
					.getLong(12);
			Long endDateLong = cursor
					.getLong(13);
			// When both timestamps in columns 12 and 13 are positive the description is their
			// period; otherwise it is the summary from column 11.
			if (startDateLong > 0 && endDateLong > 0) {
				Date startDate = new Date(startDateLong);
				Date endDate = new Date(endDateLong);
				String txt = DateUtils.getPeriod(startDate, endDate);
				descTextView.setText(txt);
			} else {
				String summary = cursor
						.getString(11);
				descTextView.setText(summary);
			}
			String title = cursor
					.getString(10);
			nameTextView.setText(title);
			profileImageView.setVisibility(View.GONE);

		}
	}

	private void trackGlobalSearchTextChange() {
		MetricBuilder
				.create()
				.setMetricType("action")
				.setIdentifier(
						"enterGlobalSearchTextField")
				.addMetadata("View",
						getViewTrackerConstant()).track();
	}

	private void trackGlobalSearch(Cursor data) {
		// Built from the result cursor and the current search text; a null builder means nothing
		// is tracked.
		MetricBuilder metricBuilder = buildListSearchMetric(data,
				globalSearchView.getText(),
				"submitGlobalSearch");

		if (metricBuilder != null) {
			metricBuilder.track();
		}
	}
}
