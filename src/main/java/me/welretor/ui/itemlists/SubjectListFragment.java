/*
 * Shows the lists that belong to one subject id, loaded through a CursorLoader from a ListTable
 * content URI and bound by a CursorAdapter created in onCreate. onCreate has to run first: it
 * reads subjectId and the update flag from the fragment arguments, and onActivityCreated then uses
 * them to start the full-list loader. Searching replaces that loader with one filtered by the
 * query, and closing the search brings the full list back. Tapping a row opens a detail screen; in
 * update mode that screen is started for a result, and an OK result's "item" is handed back to
 * this fragment's activity, which then finishes.
 */
package me.welretor.ui.itemlists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.ListTable;
import me.welretor.model.ListConfig;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.phone.ItemsWithDescriptionFragmentActivity;
import me.welretor.util.SearchHelper;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class SubjectListFragment extends BaseListFragment implements UtilCursor.IListQuery, LoaderManager.LoaderCallbacks<Cursor>, SearchHelper.SearchHandler {

	private final static String INTENT_ARGS = "ARGS";

	/**
	 * Loader ids that onCreateLoader branches on, so the two must stay distinct.
	 */
	private static final int SUBJECT_LIST_IDENTIFIER = 105;
	private static final int SEARCH_SUBJECT_LIST_IDENTIFIER = 106;

	private CursorAdapter mAdapter;

	private String subjectId;
	protected static final String SEARCH_FILTER = "search_filter";

	private boolean isUpdate;
	private Intent intent;

	@Override
	public void onListItemClick(AbsListView l, View v, int position, long id) {
		// CursorAdapter.getItem returns the shared cursor moved to this row, so ListConfig reads
		// the clicked row's columns.
		final Cursor c = (Cursor) mAdapter.getItem(position);
		final ListConfig listConfig = new ListConfig(c);

		Intent listIntent = ItemsWithDescriptionFragmentActivity.createIntent(getActivity(), listConfig,
				subjectId);

		trackItemClick(listConfig.getId());
		// The flag is forwarded so the detail screen knows it is picking an item, and its result
		// comes back through onActivityResult.
		if (isUpdate) {
			listIntent.putExtra("isUpdate", true);
			startActivityForResult(listIntent, 0);

		} else {
			startActivity(listIntent);
		}
		
	}

	@Override
	public String getViewTrackerConstant() {
		return "listGroup";
	}

	@Override
	public void onSearch(String query) {
		// The full-list loader is destroyed first so that only the search loader feeds the
		// adapter.
		getLoaderManager().destroyLoader(SUBJECT_LIST_IDENTIFIER);
		Bundle args = new Bundle();
		args.putString(SEARCH_FILTER, query);
		getLoaderManager().restartLoader(SEARCH_SUBJECT_LIST_IDENTIFIER, args, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Intent updateIntent = new Intent();
			// Only the "item" extra is copied into a new Intent; any other extras in the returned
			// data are not passed on.
			updateIntent.putExtra("item", data.getSerializableExtra("item"));
			getActivity().setResult(Activity.RESULT_OK, updateIntent);
			getActivity().finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setSearchEnabled(true);
		// The intent must be set here because getIntentArgs and onActivityCreated both read from
		// it.
		intent = BaseFragmentActivity.fragmentArgumentsToIntent(getArguments());

		getIntentArgs();
		// The adapter starts with no cursor and flags 0, so rows appear only once onLoadFinished
		// swaps a cursor in.
		mAdapter = new CursorAdapter(getActivity(), null, 0) {

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return newViewImpl(context, cursor, parent);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				getViewImpl(view, context, cursor);
			}
		};

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String title = intent.getStringExtra("TITLE");
		setActionBarTitle(title);
		setListAdapter(mAdapter);
		// restartLoader discards any earlier full-list loader and queries again each time the
		// activity is created.
		getLoaderManager().restartLoader(SUBJECT_LIST_IDENTIFIER, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		CursorLoader loader = null;
		if (arg0 == SEARCH_SUBJECT_LIST_IDENTIFIER) {

			String filter = arg1.getString(SEARCH_FILTER);
			// A null or empty query becomes a single space, so buildListSearchUri always receives
			// a non-empty filter; for example "" is searched as " ".
			if (StringUtils.isEmpty(filter)) {
				filter = " ";
			}
			Uri uri = ListTable.buildListSearchUri(subjectId, filter);
			// "COLLATE LOCALIZED" makes SQLite sort names by the device locale instead of by raw
			// character codes.
			loader = new CursorLoader(getActivity(), uri, UtilCursor.IListQuery.PROJECTION, null, null, "name COLLATE LOCALIZED");
		} else if (arg0 == SUBJECT_LIST_IDENTIFIER) {
			Uri uri = ListTable.buildGetBySubjectId(subjectId);
			loader = new CursorLoader(getActivity(), uri, UtilCursor.IListQuery.PROJECTION, null, null, "name COLLATE LOCALIZED");
		}
		// An id other than the two constants yields null.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
		// swapCursor does not close the previous cursor; the loader that produced it is
		// responsible for closing it.
		mAdapter.swapCursor(arg1);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Drops the adapter's reference so it does not read a cursor the loader is about to close.
		mAdapter.swapCursor(null);
	}
	
	@Override
	protected void trackFragmentView() {
		MetricBuilder.create()
			.setMetricType("view")
				.setIdentifier(getViewTrackerConstant())
				.addMetadata("ListGroupId", subjectId)
				.track();
	}

	@Override
	public void onSearchClose() {
		getLoaderManager().destroyLoader(SEARCH_SUBJECT_LIST_IDENTIFIER);
		getLoaderManager().restartLoader(SUBJECT_LIST_IDENTIFIER, null, this);
	}

	protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		final View view = getActivity().getLayoutInflater().inflate(R.layout.generic_list_item, parent, false);
		return view;
	}

	protected void getViewImpl(View view, Context context, Cursor cursor) {

		final TextView descTextView = (TextView) view.findViewById(R.id.generic_list_item_description);
		final TextView titleTextView = (TextView) view.findViewById(R.id.generic_list_item_text);
		// projection columns: 2 = name, 3 = description, 6 = image url
		titleTextView.setText(cursor.getString(2));
		// The view is hidden with GONE when there is no description, so a recycled row does not
		// keep an earlier row's text; when a description is present, Html.fromHtml renders its
		// markup.
		if (UtilCursor.hasSubjectDescription(cursor)) {
			descTextView.setText(Html.fromHtml(cursor.getString(3)));
			descTextView.setVisibility(View.VISIBLE);
		} else {
			descTextView.setVisibility(View.GONE);
		}

		CircularPersonView iconView = (CircularPersonView) view.findViewById(R.id.generic_list_item_icon);
		String logo = cursor.getString(6);
		iconView.setGenericData(logo, cursor.getString(2));
	}

	/**
	 * Reads the subject id and the update flag from the Intent arguments
	 * 
	 */
	protected void getIntentArgs() {
		String args = intent.getStringExtra(INTENT_ARGS);
		// finish() only asks the activity to close and does not return from this method, so the
		// assignments below still run.
		if (args == null) {
			Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}

		subjectId = args;
		isUpdate = intent.getBooleanExtra("isUpdate", false);

	}

	/**
	 * Records the click with the subject id and this screen's tracker constant.
	 */
	private void trackItemClick(String lidentifier) {
		MetricBuilder.create()
			.setMetricType("action")
				.setIdentifier("itemButton")
				.addMetadata("ListId", subjectId)
				.addMetadata("View", getViewTrackerConstant())
				.track();
	}

}
