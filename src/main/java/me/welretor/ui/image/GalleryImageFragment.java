/*
 * Reads the image URL and the optional check-in from its arguments and loads the photo with
 * Picasso into a PhotoView. When a check-in is present, it also offers a like action and a
 * tappable likes-and-comments line. Liking only queues a CheckinLikerJob; the EventBus subscriber
 * later redraws the icon and the line from current state. Events can therefore reach both update
 * methods before or after the view and menu exist, which is why each of them checks for nulls.
 */
package me.welretor.ui.image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.ApiJobManager;
import me.welretor.job.CheckinLikerJob;
import me.welretor.job.JobStatusEvent;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

import uk.co.senab.photoview.PhotoView;

/**
 * The photo of a check-in, full screen and zoomable (argument "ARGS" is the image URL,
 * {@link #ARG_ACTIVITY_FEED_ITEM} the check-in). The check-in can be liked from the toolbar; its likes and comments
 * are shown below the photo, and tapping them opens the check-in's comments.
 */
public class GalleryImageFragment extends BaseFragment {

    /**
     * Reuses the base fragment's ARGS key for the image URL.
     */
    public static final String ARG_IMAGE_URL = ARGS;
    public static final String ARG_ACTIVITY_FEED_ITEM = "ACTIVITY_FEED_ITEM_OBJECT";

    @Inject
    ApiJobManager mApiJobManager;

    private String mImageUrl;
    private ActivityFeedItem mActivityFeedItem;
    private PhotoView mImageView;
    private TextView mLikesAndComments;
    private MenuItem mLikeMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelreTorApplication.getInstance().inject(this);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mImageUrl = args.getString(ARG_IMAGE_URL);
        mActivityFeedItem = (ActivityFeedItem) args.getSerializable(ARG_ACTIVITY_FEED_ITEM);
        // The like menu is created only when a check-in was passed; without one the screen shows
        // just the photo.
        setHasOptionsMenu(mActivityFeedItem != null);
        // Registered in onCreate, so an event can arrive before onCreateView or
        // onCreateOptionsMenu has run; that is why the update methods check for null views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_image_fragment, container, false);
        mImageView = (PhotoView) view.findViewById(R.id.gallery_image_photo);
        mLikesAndComments = (TextView) view.findViewById(R.id.gallery_image_likes_comments);

        // A blank URL shows an error toast and leaves the photo empty, but the rest of the screen
        // is still built.
        if (StringUtils.isBlank(mImageUrl)) {
            Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
        } else {
            try {
                // fit() scales the image to the view's size and centerInside() keeps the whole
                // photo visible. An IllegalArgumentException from Picasso is logged instead of
                // ending the screen.
                Picasso.with(getActivity()).load(mImageUrl).fit().centerInside().into(mImageView);
            } catch (IllegalArgumentException e) {
                DDLog.e("Image URL is null", e);
            }
        }

        // Without a check-in the text is empty and the view is GONE (see updateLikesAndComments),
        // so this listener is never reached with a null check-in.
        mLikesAndComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CheckinCommentsFragmentActivity.createIntent(getActivity(), mActivityFeedItem,
                        mActivityFeedItem.getActivityId(), mActivityFeedItem.getActivityGroupId(), false));
            }
        });
        updateLikesAndComments();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.like_menu, menu);
        mLikeMenuItem = menu.findItem(R.id.menu_like);
        updateLikeIconState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_like && mActivityFeedItem != null) {
            // The job is only queued here; the icon and counts change when its status event
            // arrives.
            mApiJobManager.addJobInBackground(new CheckinLikerJob(mActivityFeedItem));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onEventMainThread(JobStatusEvent jobStatusEvent) {
        // Any CheckinLikerJob event refreshes both views, whichever check-in it was for, and each
        // view re-reads its state rather than taking it from the event.
        if (isAdded() && jobStatusEvent.mJob instanceof CheckinLikerJob) {
            updateLikeIconState();
            updateLikesAndComments();
        }
    }

    private void updateLikeIconState() {
        if (mLikeMenuItem != null && mActivityFeedItem != null) {
            // The liked state is looked up in the user-context cache, not read from the check-in
            // object itself.
            mLikeMenuItem.setIcon(UserContextCacheImpl.getInstance().isLiked(mActivityFeedItem)
                    ? R.drawable.liked_actionbar : R.drawable.like_actionbar);
        }
    }

    private void updateLikesAndComments() {
        if (mLikesAndComments == null) {
            return;
        }
        // Trimming means whitespace-only text also hides the view.
        String text = mActivityFeedItem != null ? mActivityFeedItem.getLikesandCommentDisplayText().trim() : "";
        mLikesAndComments.setText(text);
        mLikesAndComments.setVisibility(StringUtils.isNotEmpty(text) ? View.VISIBLE : View.GONE);
    }
}
