/*
 * Turns a list of users into card rows: the superclass calls createRowView for each user, and each
 * row shows the avatar, name and company, and opens that user's profile when tapped. setData fills
 * in a pluralized people-count subtitle before passing the list up. generateTrackedUsers builds
 * analytics entries for the displayed rows from the inherited mData and mNumRows. Subclasses
 * decide what a row tap reports through trackUserRowAction.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.TrackerHelper;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.User;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * A custom view used to display a list of users.
 */
public abstract class PeopleCard extends ListCardView<User> {

    public PeopleCard(Context context) {
        this(context, null);
    }

    public PeopleCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeopleCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View createRowView(User user, int pos) {
        View view = inflate(mContext, R.layout.user_list_item, null);
        CircularPersonView userImg = ButterKnife.findById(view, R.id.user_list_item_profile_image);
        TextView userName = ButterKnife.findById(view, R.id.user_list_item_text);
        TextView userDescription = ButterKnife.findById(view, R.id.user_list_item_description);

        // Manually remove the "follow" button, as we don't want it on this card
        ImageButton followButton = ButterKnife.findById(view, R.id.user_list_item_follow_button);
        followButton.setVisibility(View.GONE);

        // We've got some room in the card, so expand on the default behavior
        userName.setMaxLines(Integer.MAX_VALUE);

        userImg.setUserData(user, 1, getViewTrackerConstant());
        userName.setText(user.getName());
        userDescription.setText(user.getCompany());
        // A blank or whitespace-only company hides the description line instead of leaving an
        // empty gap; the else branch restores it for users who do have a company.
        if (StringUtils.isBlank(user.getCompany())) {
            userDescription.setVisibility(View.GONE);
        } else {
            userDescription.setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile screen is started first, then the subclass hook receives the same
                // user and row position that were passed to createRowView.
                Intent profileIntent = ProfileDisplayFragmentActivity.createProfileActivityIntent(user.getUserId(), getContext());
                getContext().startActivity(profileIntent);
                trackUserRowAction(user, pos);
            }
        });

        return view;
    }

    @Override
    @CallSuper
    protected void setData(List<User> data, String viewTrackerConstant) {
        // A null list leaves any earlier subtitle in place; for a list of 3 users the plural
        // resource is looked up for quantity 3 and formatted with 3.
        if (data != null) {
            mSubtitleMessage = getResources().getQuantityString(R.plurals.people, data.size(), data.size());
        }

        super.setData(data, viewTrackerConstant);
    }

    protected List<TrackerHelper.TrackedUser> generateTrackedUsers() {
        List<TrackerHelper.TrackedUser> usersToTrack = new ArrayList<>();
        // Only the first mNumRows entries are reported, each with its index as position, its
        // current follow state from the user-context cache, and whether it has a non-blank image
        // URL.
        for (int i = 0; i < mNumRows; i++) {
            User user = mData.get(i);
            boolean isFollowing = UserContextCacheImpl.getInstance().isFollowing(user.getUserId());
            usersToTrack.add(new TrackerHelper.TrackedUser(user.getUserId(), i, isFollowing, StringUtils.isNotBlank(user.getImageUrl())));
        }

        return usersToTrack;
    }

    /**
     * Called from a row tap, after the profile screen for that user has been started.
     */
    public abstract void trackUserRowAction(@NonNull User item, int pos);
}
