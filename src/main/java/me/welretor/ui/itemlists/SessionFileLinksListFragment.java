/*
 * Lists the files and links of one item, named by the "ARGS" argument, in display order, and opens
 * a tapped entry with a view intent. getIntentArgs reads the arguments, then the loader queries by
 * that item id, and each row shows the file name in the primary color. The view metric waits for
 * the first finished load, when the file ids are known, instead of trackFragmentView. Each tap
 * records an attachment action before launching.
 */
package me.welretor.ui.itemlists;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.image.Utils;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

public class SessionFileLinksListFragment extends AbstractListView {
	private static final int FILE_LINK_LOADER_ID = 1201;

	private Context mContext;
	private String mItemFileItemId;
	private String mSessionId;
	private ListView mListView;
	/**
	 * Set on the first non-null load, so the list view metric goes out at most once per fragment
	 * instance.
	 */
	private boolean hasViewBeenTracked = false;
	
	
	public SessionFileLinksListFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public boolean isSectionEnabled()
	{
		return false;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = (ListView) getAbsListView();
		// A transparent cache color hint keeps the list from drawing a solid color behind rows
		// while scrolling.
		mListView.setCacheColorHint(0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// no-op
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		super.onLoadFinished(loader, cursor);
		trackFilesMetrics(cursor);
	}

	@Override
	protected void onItemSelection(AbsListView l, View v, int position, long id) {
		Cursor c = (Cursor) getAbstractAdapter().getItem(position);
		// Column 3 is passed as the URL, column 1 as the file id and column 6 as the download id;
		// column 7 equal to 1 marks the file as downloaded.
		String url = c.getString(3);
		String fileId = c.getString(1);
		long downloadId = c.getLong(6);
		onClicked(url, fileId, position, (c.getInt(7) == 1), downloadId);
	}

	@Override
	protected CursorLoader createCursorLoader(int loaderId, final Bundle args) {
		// The loader id is ignored: the query always filters by mItemFileItemId and sorts by
		// item_file_display_order ascending.
		return new CursorLoader(mContext, ItemFileTable.buildByItemFileItemId(mItemFileItemId), UtilCursor.IItemFileQuery.PROJECTION, null, null,
				"item_file_display_order ASC ");
	}

	@Override
	protected void getViewImpl(View view, Context context, Cursor cursor) {

		String text = cursor.getString(2);
		final TextView textView = (TextView) view.findViewById(R.id.file_name_textView);
		textView.setText(text);

		textView.setTextColor(UIUtils.getPrimaryColor(mContext));

	}

	@Override
	protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.session_file_list_item, parent, false);
	}

	@Override
	protected void getIntentArgs() {
		Bundle args = getArguments();
		// Without arguments there is no item to query, so the screen shows an error and closes its
		// activity.
		if(args == null) {
			Toast.makeText(mContext, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
			getActivity().finish();
		} else {
			mItemFileItemId = getArguments().getString("ARGS");
			mSessionId = getArguments().getString("sessionId");
		}
	}

	@Override
	protected int getLoaderIdentifier() {
		return FILE_LINK_LOADER_ID;
	}

	@Override
	protected void triggerDataSync() {

	}

	@Override
	protected void goSearch() {

	}

	@Override
	protected int getGroupColumn() {
		return 0;
	}

	@Override
	public String getViewTrackerConstant()
	{
		return "file";
	}
	
	@Override
	protected boolean isSearch()
	{
		return false;
	}

	@Override
	protected void trackFragmentView()
	{
		// will be tracked on cursorLoaded
	}
	
	private void trackFileAttachmentMetric(String fileId, int position) {
		me.welretor.analytics.MetricBuilder.create()
		.setMetricType("action")
		.setIdentifier("attachmentButton")
		.addMetadata("FileId", fileId)
		.addMetadata("ItemId", mItemFileItemId)
		.addMetadata("AssociatedViewItemId", mSessionId)
		.addMetadata("View", "list")
		.addMetadata("Index", position)
		.addMetadata("Type", "file")
		.track();
	}
	
	private void trackFilesMetrics(Cursor cursor)
	{

		// Walks the rows with moveToNext from the cursor's current position, collecting column 1
		// of each. The metric is sent only if at least one id was found, but the flag is set
		// either way, so a later load does not retry.
		if(!hasViewBeenTracked && cursor != null)
		{
			hasViewBeenTracked = true;
			me.welretor.analytics.MetricBuilder metricBuilder = me.welretor.analytics.MetricBuilder.create().setMetricType("view").setIdentifier("list");
			if(!StringUtils.isEmpty(mSessionId))
			{
				metricBuilder.addMetadata("AssociatedViewItemId",  mSessionId);
			}
			
			List<Object> ids = new ArrayList<Object>();
			while(cursor.moveToNext())
			{
				ids.add(cursor.getString(1));
			}
			
			if(ids.size() > 0)
			{
				metricBuilder.addMetadata("Files", ids);
				metricBuilder.track();
			}
		}
	}

	protected void onClicked(String url, String fileId, int position,  boolean isDownloaded, long downloadId)
	{
		trackFileAttachmentMetric(fileId, position);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A downloaded file opens through its DownloadManager URI and MIME type; otherwise a
		// non-empty URL becomes the data, and with neither the intent carries no data. The intent
		// starts only if some activity can handle it; otherwise a long toast appears.
		if (isDownloaded)
		{
			DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

			intent.setDataAndType(downloadManager.getUriForDownloadedFile(downloadId), downloadManager.getMimeTypeForDownloadedFile(downloadId));
		}
		else  if(!StringUtils.isEmpty(url))
		{
			intent.setData(Uri.parse(url));
		}

		if (Utils.canIntentBeHandled(getActivity(), intent))
		{
			startActivity(intent);
		}
		else
		{
			Toast.makeText(getActivity(), R.string.action_cannot_be_handled, Toast.LENGTH_LONG).show();
		}
	}
}
