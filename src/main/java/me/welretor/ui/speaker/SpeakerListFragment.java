/*
 * Shows a searchable list of speaker items with an analytics event on each resume and on each item
 * click. When the arguments carry a speaker id list, both the main loader and the search loader
 * query only those ids. Otherwise the main loader lists every item under the fragment's topic, and
 * search falls back to the base class. Rows sort by lower-cased last name, then by localized name.
 * A row's subtitle is built from its title and company columns.
 */
package me.welretor.ui.speaker;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.BaseItemsListFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.speaker.details.SpeakerViewModel;
import me.welretor.views.CursorSectionAdapter;

import org.apache.commons.lang3.StringUtils;

public class SpeakerListFragment extends BaseItemsListFragment {

	/**
	 * Session id taken from the arguments; sent as AssociatedViewItemId on every metric this
	 * fragment emits.
	 */
	private String                         mSessionId;
	/**
	 * Starts empty and is replaced only in getIntentArgs; an empty list selects the topic-wide
	 * query in onCreateLoader.
	 */
	private List<String> mSessionSpeakerList = new ArrayList<>();

	public SpeakerListFragment() {
		this.isSearchEnabled = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSearchEnabled(true);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> cursor;
		// Loader 1 is the main list: the passed id list when present, otherwise every item under
		// getListId().
		if (id == 1) {
			if (!mSessionSpeakerList.isEmpty()) {
				cursor = new CursorLoader(getActivity(), ItemTable.buildItemListUri(mSessionSpeakerList), UtilCursor.IItemsQuery.PROJECTION, null, null, "LOWER(items.item_last_name) ASC,items.name COLLATE LOCALIZED");
			} else {
				cursor = new CursorLoader(getActivity(), ItemTable.buildGetByTopicUri(getListId()), UtilCursor.IItemsQuery.PROJECTION, null, null, "LOWER(items.item_last_name) ASC,items.name COLLATE LOCALIZED");
			}
		} else if (!mSessionSpeakerList.isEmpty() && id == 103) {
			if(getActivity()!=null && args!=null){
				String search = args.getString("search_filter");
				if (StringUtils.isEmpty(search)) {
					search = " ";
				}
				// A missing or empty search_filter has already become a single space, so the URI
				// builder always gets a non-empty term.
				Uri uri = ItemTable.buildSearchUriForItemIdList(mSessionSpeakerList, search);
				cursor = new CursorLoader(getActivity(), uri, UtilCursor.IItemsQuery.PROJECTION, null, null, "LOWER(items.item_last_name) ASC,items.name COLLATE LOCALIZED");
			} else {
				cursor = super.onCreateLoader(id, args);
			}
		} else {
			cursor = super.onCreateLoader(id, args);
		}

		return cursor;
	}

	@Override
	public void onResume() {
		super.onResume();
		trackSpeakers();
	}

	@Override
	protected CursorSectionAdapter createCursorAdapter() {
		return new CustomCursorAdapter(getActivity(), null, 28);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getIntentArgs() {
		// Both fields change only when the speaker list key is present; the base class then reads
		// its own arguments.
		if (getArguments()!= null && getArguments().containsKey("sessionSpeakerList")) {
			mSessionSpeakerList = getArguments().getStringArrayList("sessionSpeakerList");
			mSessionId = getArguments().getString("sessionId");
		}
		super.getIntentArgs();
	}

	@Override
	protected void setItemDescriptionView(TextView descView, Cursor cursor) {
		// Columns 26 and 27 of the projection hold title and company; if both are blank the
		// subtitle view is removed from layout.
		String title = cursor.getString(26);
		String company = cursor.getString(27);
		if (StringUtils.isNotBlank(title) || StringUtils.isNotBlank(company)) {
			descView.setVisibility(View.VISIBLE);
			String displayTitle = SpeakerViewModel.createSpeakerTitleText(title, company);
			descView.setText(displayTitle);
		} else {
			descView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void trackItemClick(String itemId, int position) {
		MetricBuilder.create()
				.setMetricType("action")
				.setIdentifier("itemButton")
				.addMetadata("AssociatedViewItemId", mSessionId)
				.addMetadata("ItemId", itemId)
				.addMetadata("Index", position)
				.addMetadata("View", "list")
				.track();
	}

	/**
	 * Sends a view metric of type Speakers for the session, attaching the speaker ids as Items.
	 */
	private void trackSpeakers() {
		MetricBuilder builder = MetricBuilder.create()
				.setMetricType("view")
				.setIdentifier("list")
				.addMetadata("AssociatedViewItemId", mSessionId)
				.addMetadata("Type", "Speakers");

		List<Object> speakers = new ArrayList<>();
		for(String speaker : mSessionSpeakerList) {
			speakers.add(speaker);
			if(speakers.size() > 0) {
				builder.addMetadata("Items", speakers);
				builder.track();
			}
		}
	}
}
