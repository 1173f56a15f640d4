/*
 * Renders a session's attached files and links as a capped list card. Each ItemFile becomes a
 * two-line text row showing its name, or its URL when the name is blank. setup stores the item and
 * session ids, then decides whether a file-count subtitle and a view-all footer are needed before
 * handing the list to ListCardView.setData, which builds the rows through createRowView. Tapping a
 * row records a metric and opens the file in another app. The footer opens a full list activity
 * for the same item and session.
 */
package me.welretor.ui.cards;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.image.Utils;
import me.welretor.model.ItemFile;
import me.welretor.ui.itemlists.SessionFileLinksListFragmentActivity;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

public class FilesAndLinksCard extends ListCardView<ItemFile> {
	
	private String mItemFileItemId;
	private String mSessionId;
	private int mCardMaxItem;
	
	public FilesAndLinksCard(Context context) {
		this(context, null);
	}
	
	public FilesAndLinksCard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FilesAndLinksCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Reads the same max-items attribute the base class reads. When no value is set it falls
		// back to 0, so any non-empty list counts as overflowing.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListCardView);
		// Index 2 of ListCardView styleable: maximum number of list items
		mCardMaxItem = a.getInt(2, 0);
		a.recycle();
	}
	
	public void setup(List<ItemFile> data, String itemFileItemId, String viewTrackerConstant, String sessionId) {
		mItemFileItemId = itemFileItemId;
		mSessionId = sessionId;
		
		// A footer is only requested when there are more files than the card limit. For example,
		// limit 3 and 5 files sets a subtitle for 5 files and makes addFooter true; with 3 or
		// fewer files, neither is set here.
		boolean addFooter = false;
		if (data != null && data.size() > mCardMaxItem) {
			mSubtitleMessage = getResources().getQuantityString(R.plurals.files, data.size(), data.size());
			addFooter = true;
		}
		
		// mSubtitleMessage has to be assigned before this call, because setData renders the header
		// from it straight away.
		setData(data, viewTrackerConstant, addFooter);
	}
	
	@Override
	public View createRowView(ItemFile itemFile, int pos) {
		View rowView = View.inflate(mContext, R.layout.list_card_simple_item, null);
		TextView fileNameTextView = ButterKnife.findById(rowView, R.id.list_card_simple_item_text);
		String name = StringUtils.isBlank(itemFile.getName()) ? itemFile.getUrl() : itemFile.getName();
		
		fileNameTextView.setMaxLines(2);
		fileNameTextView.setText(name);
		fileNameTextView.setTextColor(UIUtils.getPrimaryColor(mContext));
		
		setupRowOnClickListener(rowView, itemFile, pos);
		
		return rowView;
	}

	@Override
	public void trackCardImpression() {
		// No impression metric for this card.
	}

	@Override
	public OnClickListener createViewAllOnClickListener(final List<ItemFile> mData) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackViewAll();
				mContext.startActivity(SessionFileLinksListFragmentActivity.createIntent(mContext, mItemFileItemId, mSessionId));
			}
		};
	}

	private void trackViewAll() {
		MetricBuilder.create()
					 .setMetricType("action")
					 .setIdentifier("sessionDetailButton")
					 .addMetadata("Type", "linkAndFileCardViewAll")
					 .addMetadata("ItemId", mItemFileItemId)
					 .track();
	}
	
	private void setupRowOnClickListener(final View view, final ItemFile itemFile, final int pos) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With neither a downloaded copy nor a URL, the intent carries no data, and the
				// handler check below decides what happens.
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        String url = itemFile.getUrl();
		        
		        if (itemFile.isDownloaded) {
		        	DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		        	// A downloaded file is opened from its local copy, using the MIME type the
		        	// download manager recorded for downloadId.
		        	intent.setDataAndType(downloadManager.getUriForDownloadedFile(itemFile.downloadId), downloadManager.getMimeTypeForDownloadedFile(itemFile.downloadId));	        	
		        } else if (!StringUtils.isEmpty(url)) {
		        	intent.setData(Uri.parse(url));	        	
		        }
		        
		        // The click is tracked before the handler check, so it is counted even when the
		        // toast is shown instead.
		        trackFileClickedMetrics(mItemFileItemId, itemFile, pos);
		        
		        if (Utils.canIntentBeHandled(getContext(), intent)) {
			        getContext().startActivity(intent);
				} else {
					Toast.makeText(getContext(), R.string.action_cannot_be_handled, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private void trackFileClickedMetrics(String itemId, ItemFile itemFile, int index) {
		MetricBuilder.create()
					 .setMetricType("action")
					 .setIdentifier("attachmentButton")
					 .addMetadata("FileId", itemFile.getId())
					 .addMetadata("Type", "file")
					 .addMetadata("View", "item")
					 .addMetadata("Index", index)
					 .addMetadata("ItemId", itemId)
					 .addMetadata("AssociatedViewItemId", itemId)
					 .track();
	}
	
}
