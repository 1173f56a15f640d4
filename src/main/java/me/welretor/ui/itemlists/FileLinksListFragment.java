/*
 * Lists the file links of one list and lets the user open a file or email several links. The list
 * id comes from the "ARGS" intent extra and scopes a CursorLoader sorted by file name. Ticking a
 * row's checkbox records its cursor position in mCheckedPosition and starts or refreshes a support
 * action mode. That mode's title counts the ticked rows, and its email action builds a numbered
 * message of their URLs. Tapping a row body ends any open mode and opens the downloaded copy or
 * the URL, while ending the mode, including on pause, clears every tick.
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
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.FileTable;
import me.welretor.image.Utils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment to display a list of files (ListItemsType.FILES)
 */
public class FileLinksListFragment extends AbstractListView implements
		ActionMode.Callback {

	/**
	 * Log tag used when building the email intent fails.
	 */
	private final static String TAG = LogUtils.getTag(FileLinksListFragment.class);

	/**
	 * Loader id handed to the base class through getLoaderIdentifier.
	 */
	private final static int FILE_LINK_LOADER_ID = 1302;
	/**
	 * Set in onAttach and used for the loader, toasts, the DownloadManager lookup and the event
	 * config.
	 */
	private Context mContext;
	/**
	 * Filled by getIntentArgs and used both for the loader URI and as metric metadata.
	 */
	private String listId;
	/**
	 * Non-null only between onCreateActionMode and onDestroyActionMode; checkbox clicks use it to
	 * choose between starting a new mode and refreshing the current one.
	 */
	private ActionMode mActionMode;
	/**
	 * Cursor positions of ticked rows; binding restores each checkbox from it because row views
	 * are reused, and emailIntent reads URLs at these positions.
	 */
	private Set<Integer> mCheckedPosition = new HashSet<Integer>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public String getViewTrackerConstant() {
		return "list";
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ListView mListView = (ListView) getAbsListView();
		mListView.setCacheColorHint(0);
		// Multiple choice lets several rows be ticked at once for the email action.
		mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		super.onLoadFinished(loader, data);

	}

	@Override
	protected void onItemSelection(AbsListView l, View v, int position, long id) {

	}

	@Override
	protected CursorLoader createCursorLoader(int arg0, Bundle arg1) {
		// getViewImpl reads PROJECTION by index (1 file id, 2 name, 3 URL, 6 download id, 7
		// downloaded flag), so its column order matters; names sort with locale-aware collation.
		return new CursorLoader(mContext, FileTable.buildByListId(listId),
				UtilCursor.IFileQuery.PROJECTION, null, null,
				"file_name COLLATE LOCALIZED");
	}

	@Override
	protected void getViewImpl(View v, final Context c,
			final android.database.Cursor cursor) {

		final String filename = cursor.getString(2);
		FrameLayout ll = (FrameLayout) v.findViewById(R.id.touch_interceptor);
		TextView nameTv = (TextView) v.findViewById(R.id.file_name_textView);

		final String url = cursor.getString(3);
		final String fileid = cursor.getString(1);
		// Captured so the listeners below refer to this row even after the cursor moves on.
		final int position = cursor.getPosition();
		nameTv.setText(filename);
		final CheckBox checkbox = (CheckBox) v.findViewById(R.id.file_multi_mode_checkBox);
		// Set in both branches because a reused view may still show another row's state.
		if (mCheckedPosition.contains(position)) {
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}

		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled when onClick runs, so isChecked is the new
				// state.
				if (checkbox.isChecked()) {
					mCheckedPosition.add(position);
				} else {
					mCheckedPosition.remove(position);
				}
				// The first tick starts the mode; later ticks invalidate it so onPrepareActionMode
				// recounts and ends the mode once nothing is ticked.
				if (mActionMode == null) {
					((MainTabActivity) getActivity())
							.startSupportActionMode(FileLinksListFragment.this);
				} else {
					mActionMode.invalidate();
				}
			}
		});

		ll.setOnClickListener(new View.OnClickListener() {

			// Read while the listener is built during binding, when the cursor still sits on this
			// row; reading inside onClick would see whichever row the cursor was last moved to.
			final long downloadId = cursor.getLong(6);
			final boolean isDownLoaded = cursor.getInt(7) == 1;

			@Override
			public void onClick(View v) {
				// Finishing the mode runs onDestroyActionMode, which clears all ticks before the
				// file opens.
				if (mActionMode != null) {
					mActionMode.finish();
				}
				onClicked(url, fileid, downloadId, isDownLoaded);
			}
		});
	}

	@Override
	protected View newViewImpl(Context arg0,
			android.database.Cursor cursor, ViewGroup group) {

		return LayoutInflater.from(arg0).inflate(R.layout.file_list_item,
				group, false);
	}

	@Override
	protected void getIntentArgs() {
		String listId = getIntent().getStringExtra("ARGS");
		// A missing extra shows an error toast and finishes the host activity.
		if (listId == null) {
			Toast.makeText(mContext, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT)
					.show();
			getActivity().finish();
		}
		this.listId = listId;
	}

	@Override
	protected int getLoaderIdentifier() {
		return FILE_LINK_LOADER_ID;
	}

	@Override
	protected void triggerDataSync() {}

	@Override
	protected void goSearch() {}

	@Override
	protected int getGroupColumn() {
		return 0;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen ends the mode, which clears the ticked positions through
		// onDestroyActionMode.
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	@Override
	protected void trackFragmentView() {
		MetricBuilder.create().setMetricType("view")
				.setIdentifier(getViewTrackerConstant())
				.addMetadata("ListId", listId).track();
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Stored so checkbox clicks can invalidate this mode instead of starting another.
		mActionMode = mode;
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// The menu is rebuilt on every prepare; with 3 ticks the title uses the plural string for
		// quantity 3.
		menu.clear();
		mode.setTitle(getResources().getQuantityString(R.plurals.links,
				mCheckedPosition.size(), mCheckedPosition.size()));
		switch (mCheckedPosition.size()) {
		// Unticking the last box leaves zero, so the mode finishes itself.
		case 0:
			mode.finish();
			return true;
		default:
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.file_email_menu, menu);
			return false;
		}
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Only the email item is handled; any other item returns false to the action mode.
		if (item.getItemId() == R.id.menu_file_email) {
			emailIntent();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clearing the reference lets the next tick start a fresh mode.
		mActionMode = null;
		clearAllCheckMark();
	}

	private void trackFileAttachmentMetric(String fileId) {
		MetricBuilder.create().setMetricType("action")
				.setIdentifier("attachmentButton")
				.addMetadata("LinkId", fileId)
				.addMetadata("Type", "file")
				.track();
	}

	/**
	 * Handle clicking a Link item and launch a web browser or the corresponding app if available
	 * 
	 * @param url
	 * @param fileId
	 * @param downloadId
	 * @param isDownLoaded
	 */
	protected void onClicked(String url, String fileId, long downloadId, boolean isDownLoaded) {

		trackFileAttachmentMetric(fileId);
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// A downloaded file opens by DownloadManager content URI and MIME type; otherwise a
		// non-empty URL is parsed; with neither, the intent has no data and the handling check
		// decides.
		if (isDownLoaded) {
			DownloadManager dm = (DownloadManager) mContext
					.getSystemService(Context.DOWNLOAD_SERVICE);
			intent.setDataAndType(dm.getUriForDownloadedFile(downloadId),
					dm.getMimeTypeForDownloadedFile(downloadId));
		} else if (!StringUtils.isEmpty(url)) {
			intent.setData(Uri.parse(url));
		}

		// Checked before startActivity so an unhandled intent shows a toast instead.
		if (Utils.canIntentBeHandled(getActivity(), intent)) {
			startActivity(intent);
		} else {
			Toast.makeText(getActivity(), R.string.action_cannot_be_handled, Toast.LENGTH_LONG).show();
		}
	}

	private void clearAllCheckMark() {
		mCheckedPosition.clear();
		// Redraws the rows so their checkboxes pick up the cleared set.
		getAbstractAdapter().notifyDataSetChanged();
	}

	private void emailIntent() {
		// Starts empty so the email still opens when the adapter or cursor is missing.
		String finalMsg = "";
		try {
			if (getAbstractAdapter() != null) {
				Cursor cursor = getAbstractAdapter().getCursor();

				if (cursor != null) {
					StringBuilder sb = new StringBuilder();
					int i = 1;
					// HashSet order is not sorted; the number rises only for positions the cursor
					// reaches, so ticked rows with URLs a and b give "1. a\n\n2. b\n\n".
					for (Integer num : mCheckedPosition) {
						if (cursor.moveToPosition(num)) {
							sb.append(i).append(". ");
							sb.append(cursor.getString(3));
							sb.append("\n\n");
							i++;
						}
					}
					finalMsg = sb.toString();
				}
			}

			Intent intent = new Intent(Intent.ACTION_SENDTO);
			// An empty mailto recipient leaves the address to the chosen mail app.
			intent.setData(Uri.fromParts("mailto", "", null));
			intent.putExtra(
					Intent.EXTRA_SUBJECT,
					String.format(getResources().getString(R.string.link_email_subject),
							EventConfigManager.getInstance(mContext).getEventConfig().getName()));
			intent.putExtra(Intent.EXTRA_TEXT, finalMsg);
			startActivity(Intent.createChooser(intent, "Send Email"));
		} catch (Exception e) {
			DDLog.e(TAG, e.getMessage(), e);
			Toast.makeText(mContext, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
		}
	}
}
