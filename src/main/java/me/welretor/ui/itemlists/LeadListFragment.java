/*
 * Shows the stored leads in the base class's list, newest scan first. The list sits inside a
 * layout that adds a total-count header and an overall sync status line. The loader feeds rows to
 * getViewImpl, which reads the name, image, description and row sync icon from fixed cursor
 * columns, and onLoadFinished updates the count. Overall status arrives as ApiSyncEvent on the
 * main thread through EventBus, which is registered in onViewCreated and unregistered in
 * onDestroy; the sticky event is read once at view creation so the header starts current. Tapping
 * a row opens lead details.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.LeadsTable;
import me.welretor.events.ApiSyncEvent;
import me.welretor.events.ApiSyncStatus;
import me.welretor.ui.LeadDetailsFragmentActivity;
import me.welretor.util.DDLog;
import me.welretor.util.UserHelper;

import org.apache.commons.lang3.StringUtils;

public class LeadListFragment extends AbstractListView {

	/**
	 * Identifies the leads loader: createCursorLoader builds a loader only for this id, and
	 * getLoaderIdentifier reports it.
	 */
	private static final int LEADS_LOADER_ID = 1000;

	private Context mContext;

	//Lead Sync status
	private View mFooterView;
	private TextView mLeadCountTextView;
	private TextView mLeadSyncStatusTextView;
	private ProgressBar mLeadSyncingProgressBar;
	private LinearLayout mLeadHeadLinearLayout;

	public LeadListFragment() {
		super();
	}

	/**
	 * Updates the header for each posted sync status. The guard skips the update while the header
	 * views are unbound or the event carries no status.
	 */
	public void onEventMainThread(ApiSyncEvent leadStatusEvent) {
		final ApiSyncStatus leadSyncStatus = leadStatusEvent.getApiSyncStatus();
		if (mLeadSyncingProgressBar == null || mLeadSyncStatusTextView == null || leadSyncStatus == null) {
			return;
		}
		setSyncStatus(leadSyncStatus);
	};

	public void clearLeadActivityUI() {
		if (mLeadHeadLinearLayout != null) {
			mLeadHeadLinearLayout.setVisibility(View.GONE);
		}
	}

	public void onLeadCount(int scans) {
		mLeadCountTextView.setText(getString(R.string.total_scanned_leads, scans));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The lead layout is the view returned, so onViewCreated finds the header views in it. The
		// base list view is placed into its top_container and fills it.
		View leadLayout = inflater.inflate(R.layout.lead_activity_layout, container, false);

		View superView = super.onCreateView(inflater, container, savedInstanceState);

		ViewGroup topContainer = (ViewGroup) leadLayout.findViewById(R.id.top_container);

		topContainer.addView(superView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		return leadLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Guarded because EventBus rejects registering the same subscriber twice, and the view can
		// be created again for one fragment instance.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		mLeadCountTextView = (TextView) view.findViewById(R.id.lead_count_textview);
		mLeadSyncStatusTextView = (TextView) view.findViewById(R.id.lead_status_overview_textview);
		mLeadSyncingProgressBar = (ProgressBar) view.findViewById(R.id.lead_syncing_progress_bar);
		mLeadHeadLinearLayout = (LinearLayout) view.findViewById(R.id.lead_count_info_linearLayout);

		LayoutInflater leadInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFooterView = leadInflater.inflate(R.layout.lead_footer_framelayout, null, false);

		// The footer is added invisible rather than gone, so it still takes its space below the
		// last row.
		mFooterView.setVisibility(View.INVISIBLE);
		((ListView) getAbsListView()).addFooterView(mFooterView);

		try {
			// Reads the last posted sync event so the header shows the current status without
			// waiting for the next post. Any failure here is only logged.
			ApiSyncEvent leadSyncOverviewStatusEvent = EventBus.getDefault().getStickyEvent(ApiSyncEvent.class);
			if (leadSyncOverviewStatusEvent != null) {
				setSyncStatus(leadSyncOverviewStatusEvent.getApiSyncStatus());
			}
		} catch (Exception e) {
			DDLog.e("Offline", e.getMessage(), e);
		}
	}

	@Override
	public String getViewTrackerConstant() {
		return "leads";
	}

	@Override
	protected boolean isSearch() {
		return false;
	}

	@Override
	public boolean isSectionEnabled() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = this.getActivity();
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.leads);
	}

	@Override
	public void onDestroy() {
		// Unregistering here rather than with the view means status events can still arrive
		// between view teardown and destruction.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		super.onLoadFinished(loader, cursor);
		// An empty cursor leaves the count text unchanged. Otherwise the row count becomes the
		// total, e.g. 12 rows give the scanned-leads text for 12.
		if (cursor.moveToFirst()) {
			onLeadCount(cursor.getCount());
		}
	}
	
	@Override
	protected void onItemSelection(AbsListView l, View v, int position, long id) {
		    Cursor c = (Cursor)getAbstractAdapter().getItem(position);
		    // Column 4 wins and is passed with type 0; otherwise column 14 is passed with type 1.
		    // A row with both blank only shows a toast. Example: a blank column 4 and "t-7" in
		    // column 14 open details for "t-7" with type 1.
		    String leadId = c.getString(4);
		    String tempId = c.getString(14);
		    
		    String argId;
		    int argType;
		    if(StringUtils.isNotBlank(leadId)) {
		    	argId = leadId;
		    	argType = 0;
		    } else if(StringUtils.isNotBlank(tempId)){
		    	argId = tempId;
		    	argType = 1;
		    } else {
		    	Toast.makeText(mContext, mContext.getString(R.string.lead_is_invalid),Toast.LENGTH_SHORT).show();
		    	return;
		    }
		    startActivity(LeadDetailsFragmentActivity.createIntent(mContext, argId, argType));
		    
	}

	@Override
	protected CursorLoader createCursorLoader(int loaderId, Bundle args) {
		if (loaderId == LEADS_LOADER_ID) {
			// Queries the leads list URI with the shared leads projection, newest lead_scanned_at
			// first. Any other loader id gets null.
			return new CursorLoader(this.getActivity(), LeadsTable.buidLeadsListUri(), UtilCursor.ILeadsQuery.PROJECTION, null, null,
					"lead_scanned_at DESC ");
		}
		return null;
	}

	@Override
	protected void getViewImpl(View view, Context context, Cursor cursor) {
		TextView descTextView = (TextView) view.findViewById(R.id.lead_list_item_description);
		TextView nameView = (TextView) view.findViewById(R.id.lead_list_item_text);

		ImageView chevron = (ImageView) view.findViewById(R.id.cheveron_list_item_icon);
		
		// The name is built from columns 1 and 2; a blank result falls back to the generic
		// scanned-lead label.
		String useFullname = UserHelper.createUserFullName(cursor.getString(1),
				cursor.getString(2), null);
		if (StringUtils.isNotBlank(useFullname)) {
			nameView.setText(useFullname);
		} else {
			nameView.setText(R.string.scanned_lead);
		}

		ImageView leadImage = (ImageView) view.findViewById(R.id.lead_list_item_icon);
		String imageUrl = cursor.getString(7);

		// The catch logs an IllegalArgumentException from Picasso so the rest of the row still
		// binds. The no-user image shows while loading and on error.
		try {
			Picasso.with(mContext).load(imageUrl).error(R.drawable.no_user_image).placeholder(R.drawable.no_user_image).fit().centerInside()
					.into(leadImage);
		} catch (IllegalArgumentException iae) {
			DDLog.e("Image URL is null", iae);
		}

		descTextView.setText(constructLeadDescription(cursor));

		ImageView syncImage = (ImageView) view.findViewById(R.id.sync_list_item_icon);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.lead_item_syncing_progress_bar);

		boolean isSynced;
		boolean isSyncing;
		// Column 13 takes priority over column 6. A syncing row shows only the spinner, a synced
		// row only the chevron, and any other row only the sync icon, so exactly one of the three
		// is visible.
		isSynced = cursor.getInt(6) > 0 ? true : false;
		isSyncing = cursor.getInt(13) > 0 ? true : false;

		if (!isSyncing) {
			progressBar.setVisibility(View.GONE);
			if (isSynced) {
				chevron.setVisibility(View.VISIBLE);
				syncImage.setVisibility(View.GONE);
			} else {
				chevron.setVisibility(View.GONE);
				syncImage.setVisibility(View.VISIBLE);
			}

		} else {
			syncImage.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			chevron.setVisibility(View.GONE);
		}
	}

	@Override
	protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		return getActivity().getLayoutInflater().inflate(R.layout.client_list_item, parent, false);
	}

	@Override
	protected void getIntentArgs() {

	}

	@Override
	protected int getLoaderIdentifier() {
		return LEADS_LOADER_ID;
	}

	@Override
	protected void triggerDataSync() {
		ServerApi.getLeads(getReceiver());
	}

	@Override
	protected void goSearch() {

	}

	@Override
	protected int getGroupColumn() {
		return 2;
	}

	/**
	 * Joins the non-empty title (column 8) and company (column 20) with ", ". Example: "Engineer"
	 * and "Acme" give "Engineer, Acme", and "Acme" alone gives "Acme".
	 */
	private String constructLeadDescription(Cursor cursor) {
		String title = cursor.getString(8);
		String company = cursor.getString(20);
		String scannedData = cursor.getString(12);

		List<String> descArray = new ArrayList<String>();

		if (StringUtils.isNotEmpty(title)) {
			descArray.add(title);
		}

		if (StringUtils.isNotEmpty(company)) {
			descArray.add(company);
		}

		// Fall back to the scanned data when there is neither a title nor a company
		if (StringUtils.isEmpty(title) && StringUtils.isEmpty(company)) {
			descArray.add(scannedData);
		}

		return StringUtils.join(descArray, ", ");
	}

	/**
	 * The spinner shows only for SYNCING. NO_NETWORK and NOTHING_TO_SYNC each show their own text,
	 * and any other status hides both views.
	 */
	protected void setSyncStatus(ApiSyncStatus leadSyncStatus) {
		switch (leadSyncStatus) {
		case SYNCING:
			mLeadSyncingProgressBar.setVisibility(View.VISIBLE);
			mLeadSyncStatusTextView.setText(R.string.syncing_);
			mLeadSyncStatusTextView.setVisibility(View.VISIBLE);
			break;
		case NO_NETWORK:
			mLeadSyncingProgressBar.setVisibility(View.GONE);
			mLeadSyncStatusTextView.setText(R.string.waiting_for_network);
			mLeadSyncStatusTextView.setVisibility(View.VISIBLE);
			break;
		case NOTHING_TO_SYNC:
			mLeadSyncingProgressBar.setVisibility(View.GONE);
			mLeadSyncStatusTextView.setText(R.string.all_leads_synced);
			mLeadSyncStatusTextView.setVisibility(View.VISIBLE);
			break;
		default:
			mLeadSyncStatusTextView.setVisibility(View.GONE);
			mLeadSyncingProgressBar.setVisibility(View.GONE);
			break;
		}
	}

}
