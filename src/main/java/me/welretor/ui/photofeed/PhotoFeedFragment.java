/*
 * Shows a list of photo feed cards read from the local photo feed table, and asks the server for
 * more pages as the user scrolls. On activity creation it requests page 1 from ServerApi, installs
 * a scroll listener that requests later pages, and starts a cursor loader whose results feed the
 * adapter. Sync progress comes back through the result receiver to onReceiveResult, which toggles
 * the loading view. The fragment must be hosted by a MainTabActivity and given an arguments
 * bundle, and tapping a card opens the comments screen for that card's activity id.
 */
package me.welretor.ui.photofeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.ServerApi;
import me.welretor.cache.service.CResultReceiver;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.PhotoFeedTable;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.util.InfiteScrollDelegate;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;

public class PhotoFeedFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, CResultReceiver.Receiver {

    /**
     * Used for every margin of the add-photo button, except the bottom one when a bottom bar is
     * present.
     */
    private static final int MARGIN = 16;
	private Context mContext;
	private PhotoFeedAdapter mAdapter;
    /**
     * Created in onCreate and cleared in onDestroy; sync requests pass it to ServerApi, and
     * onReceiveResult handles what it receives.
     */
    private CResultReceiver mResultReceiver;

	/**
	 * Each index names a position in PROJECTION, so the two must change together; loader cursors
	 * are read only through these indexes.
	 */
	private interface IPhotoFeedQuery {
		int _ID = 0;
		int ACTIVITY_ID = 1;
		int CREATED = 2;
		int NUMBER_COMMENTS = 3;
		int NUMBER_LIKES = 4;
		int IMAGE = 5;
		
		String[] PROJECTION = {
				"photo_feed._id",
				"photo_feed.activity_id",
				"photo_feed.created",
				"photo_feed.numberOfComments",
				"photo_feed.numberOfLikes",
				"photo_feed.image"
		};
	}

    @InjectView(R.id.photo_feed_add_photo) FloatingActionButton mAddPhotoButton;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        boolean syncing = false;
        // 1 = running, 2 = finished, 3 = error
        switch (resultCode) {
            case 1:
                syncing = true;
                break;
            case 2:
                syncing = false;
                break;
            case 3:
                syncing = false;
                break;
        }
        // Any code other than 1 counts as not syncing, so an unknown code also hides the loading
        // view.
        updateLoadingEmptyView(syncing);
    }

    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// getArguments must not be null here, so the fragment has to be created with an arguments
		// bundle.
		Bundle extras = getArguments();
		String title = extras.getString("TITLE");
		setFlockActionBarTitle(title);

		// The Handler is bound to the looper of the thread running onCreate, which is the main
		// thread.
		mResultReceiver = new CResultReceiver(new Handler());
        mResultReceiver.setReceiver(this);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new PhotoFeedAdapter(mContext, null);
		setListAdapter(mAdapter);
		setListShown(true);
		// Page 1 is requested once per activity creation; further pages come from the scroll
		// listener.
		triggerDataSync(1);
		AbsListView absListView = getAbsListView();
        absListView.setOnScrollListener(new PhotoFeedScrollListener(10));
		// restartLoader drops any earlier loader with this id and runs a fresh query instead of
		// reusing a previous result.
		this.getLoaderManager().restartLoader(2002, null, this);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        mResultReceiver.clearReceiver();
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows come back newest first, and the column order must match the IPhotoFeedQuery
        // indexes.
        return new CursorLoader(mContext, PhotoFeedTable.CONTENT_URI,
                IPhotoFeedQuery.PROJECTION, null, null, "created DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// changeCursor also closes the previous cursor, so each load replaces the old data without
		// leaking it.
		mAdapter.changeCursor(data);
		setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		mAdapter.changeCursor(null);
	}

	@Override
	public void onListItemClick(AbsListView l, View v, int position, long id) {
		// getItem returns the adapter's cursor moved to this row, so the activity id read next
		// belongs to the tapped card.
		Cursor c = (Cursor) mAdapter.getItem(position);
		Intent intent = CheckinCommentsFragmentActivity.createIntent(getActivity(), null, c.getString(IPhotoFeedQuery.ACTIVITY_ID), null, false);
		startActivity(intent);
	}

	public int getViewIdToInflate() {
		return R.layout.photo_feed_grid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Injection needs the view that super.onCreateView inflated, so it has to run after that
		// call.
		ButterKnife.inject(this, v);
        boolean isStatusUpdateDisabled = CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.DISABLE_STATUS_UPDATE);
        // The button is set up only when the disable-status-update setting is off; otherwise it is
        // hidden.
        if(!isStatusUpdateDisabled) {
            // Casts the host, so this fragment fails with a ClassCastException in any other
            // activity.
            MainTabActivity mainTabActivity = (MainTabActivity) getActivity();
            if(mainTabActivity.getMode() == MainTabActivity.MODE.MORE_MENU ) {
                UIUtils.setMargins(mAddPhotoButton, MARGIN, MARGIN, MARGIN, MARGIN);
            } else {
                // The bottom bar height is divided by screen density, so 168 pixels at density 3.0
                // gives a bottom margin value of 56.
                UIUtils.setMargins(mAddPhotoButton, MARGIN, MARGIN, MARGIN, (int)(getResources().getDimension(R.dimen.bottom_bar_with_fab_height) / getResources().getDisplayMetrics().density));
            }
            
            mAddPhotoButton.setBackgroundTintList(UIUtils.getPrimaryColorStateList(getActivity()));
            mAddPhotoButton.setImageDrawable(UIUtils.colorImageDrawables(R.drawable.add_photo, getActivity(), getResources().getColor(R.color.white)));
            mAddPhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UpdateFragmentActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            mAddPhotoButton.setVisibility(View.GONE);
        }

		return v;
	}
	
	
	@Override
	public String getViewTrackerConstant() {
		return "photoFeed";
	}
	
	private class PhotoFeedAdapter extends CursorAdapter {

        private final Drawable commentDrawable;
        private final Drawable likeDrawable;
        private int color;

        public PhotoFeedAdapter(Context context, Cursor c) {
			super(context, c, 0);
            // Computed once from the stored primary color and a white text color resource; the
            // text color and both icons reuse it for every row.
            color = UIUtils.getCustomColor(StateManager.getPrimaryColor(context), R.color.white_text_color, context);
			commentDrawable = UIUtils.colorImageDrawables(R.drawable.comment_small, getActivity(), color);
			likeDrawable = UIUtils.colorImageDrawables(R.drawable.mini_like, getActivity(), color);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// newView applies only styling that is the same for every row; bindView fills in row
			// data, so recycled views need no restyling.
			final View v = getActivity().getLayoutInflater().inflate(R.layout.photo_feed_card_item, parent, false);
			TextView commentsTextView = (TextView) v.findViewById(R.id.photo_feed_comment_text);
            TextView textView = (TextView) v.findViewById(R.id.photo_feed_likes_text);
			commentsTextView.setTextColor(color);
			textView.setTextColor(color);
			commentsTextView.setCompoundDrawablesWithIntrinsicBounds(commentDrawable, null, null, null);
			textView.setCompoundDrawablesWithIntrinsicBounds(likeDrawable, null, null, null);
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
            ImageView imageView = (ImageView) view.findViewById(R.id.photo_feed_image);
			TextView commentsTextView = (TextView) view.findViewById(R.id.photo_feed_comment_text);
            TextView textView = (TextView) view.findViewById(R.id.photo_feed_likes_text);
            
            String image = cursor.getString(IPhotoFeedQuery.IMAGE);
            // A path Picasso rejects with IllegalArgumentException is logged, and the row still
            // gets its counts below.
            try {
                Picasso.with(mContext).load(image).fit().centerInside().into(imageView);
            } catch (IllegalArgumentException e) {
                DDLog.e("Image URL is null",e);
            }

            int likeCount = cursor.getInt(IPhotoFeedQuery.NUMBER_LIKES);
            int commentCount = cursor.getInt(IPhotoFeedQuery.NUMBER_COMMENTS);
            
            // A zero count hides the label, so 0 likes shows nothing and 3 likes shows "3"; both
            // branches set visibility because views are recycled.
            if(likeCount != 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(String.valueOf(likeCount));
            } else {
                textView.setVisibility(View.GONE);
            }
            
            if(commentCount != 0) {
                commentsTextView.setVisibility(View.VISIBLE);
                commentsTextView.setText(String.valueOf(commentCount));
            } else {
                commentsTextView.setVisibility(View.GONE);
            }
		}
	}
	
    /**
     * Passes both scroll callbacks on to an InfiteScrollDelegate, whose onLoadMore requests the
     * given page from the server.
     */
    private class PhotoFeedScrollListener implements AbsListView.OnScrollListener {

        private final InfiteScrollDelegate mInfiterScrollDelegate;

        public PhotoFeedScrollListener(int size) {
            mInfiterScrollDelegate = new InfiteScrollDelegate(size) {
                @Override
                public void onLoadMore(int page, int totalItemCount) {
                    triggerDataSync(page);
                }
            };
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mInfiterScrollDelegate.onScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mInfiterScrollDelegate.onScroll(view, firstVisibleItem, visibleItemCount,totalItemCount);
        }
    }

    /**
     * Loading hides the empty view; when loading stops only the loading view is hidden, leaving
     * the empty view as it was.
     */
    private void updateLoadingEmptyView(boolean isLoading) {
        if(isLoading) {
            mLoadingView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    private void triggerDataSync(int number) {
        // The page number goes to ServerApi together with mResultReceiver, the receiver whose
        // results onReceiveResult handles.
        ServerApi.getPhotoFeedImages(number, mResultReceiver);
    }
}
