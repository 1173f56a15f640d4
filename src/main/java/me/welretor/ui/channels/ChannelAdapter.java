package me.welretor.ui.channels;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import me.welretor.R;
import me.welretor.api.model.v2.channels.ChannelMessageUser;
import me.welretor.model.User;
import me.welretor.util.DateUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter for the messages of a channel room
 */
public class ChannelAdapter extends BaseChatAdapter {
    /**
     * Standard constructor
     *
     * @param context context
     * @param cursor  cursor passed in
     */
    public ChannelAdapter(Context context, Cursor cursor) {
        super(context, cursor, null);
    }

    /**
     * Binds the message at the given position to its holder: left for other users,
     * right for the current user and centre for info messages.
     *
     * @param holder   Holder view passed in
     * @param position Position in the view
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Cursor columns are read by index. Column 1 is the group id, 3 the message type, 4 the
        // sender id and 6 the info text.
        mCursor.moveToPosition(position);
        // This stays null for "INFO" rows. Only the centre holder, which never reads it, may see
        // null.
        ChannelMessageUser channelUser = null;

        if (!StringUtils.equals(mCursor.getString(3), "INFO")) {
            channelUser = new ChannelMessageUser(mCursor);
        }

        switch (holder.getItemViewType()) {
            case 0:
                ViewHolderLeft holderLeft = (ViewHolderLeft) holder;
                holderLeft.setViewData(channelUser);
                break;
            case 2:
                ViewHolderRight holderRight = (ViewHolderRight) holder;
                holderRight.mMessageView.setText(channelUser.getMessage());
                holderRight.mTimeView.setText(DateUtils.getDisplayTimeForActivityFeed(new Date(channelUser.getCreated())) + " " + mAgo);
                break;
            case 4:
                ViewHolderCentre holderCentre = (ViewHolderCentre) holder;
                holderCentre.mMessageView.setText(mCursor.getString(6));
                break;
        }
    }

    /**
     * Method to determine the type of item view.
     *
     * @param position Position in the view
     * @return Type of the view
     */

    @Override
    public int getItemViewType(int position) {
        mCursor.moveToPosition(position);
        // 4 for info rows (type matched ignoring case), 2 when column 4 equals the current user
        // id, otherwise 0.
        return !StringUtils.equalsIgnoreCase(mCursor.getString(3), "INFO") ? StringUtils.equals(mCursor.getString(4), mCurrentUserId) ? 2 : 0 : 4;
    }

    /**
     * Returns the view holder for messages from other users
     *
     * @param v          Layout of the view.
     * @param mFriendObj the sender, not used here
     * @return A view holder that holds the layout
     */
    @Override
    protected RecyclerView.ViewHolder getViewHolderLeft(View v, User mFriendObj) {
        // The sender argument is ignored. Data arrives later through setViewData.
        return new ViewHolderLeft(v);
    }

    /**
     * Public class for the leftside view
     */
    public class ViewHolderLeft extends RecyclerView.ViewHolder {
        private TextView mMessageView;
        private TextView mTimeView;
        private CircularPersonView cpv;
        private TextView mNameView;
        private ImageView mSeparatorView;
        private User mSender;

        public ViewHolderLeft(View v) {
            super(v);
            this.mMessageView = (TextView) v.findViewById(R.id.chat_text_view_sender);
            this.mTimeView = (TextView) v.findViewById(R.id.time_text_view_sender);
            this.cpv = (CircularPersonView) v.findViewById(R.id.chat_profile_pic_view);
            this.mNameView = (TextView) v.findViewById(R.id.text_view_sender_name);
            this.mSeparatorView = (ImageView) v.findViewById(R.id.name_time_separator);
        }

        /**
         * Sets all the views to the viewholder for this layout type
         *
         * @param channelUser
         */
        public void setViewData(ChannelMessageUser channelUser) {
            mMessageView.setText(channelUser.getMessage());
            mTimeView.setText(DateUtils.getDisplayTimeForActivityFeed(new Date(channelUser.getCreated())) + " " + mAgo);

            mSender = channelUser.getUser();

            if (mSender != null) {
                if (StringUtils.isNotBlank(mSender.getUserId())) {
                    cpv.setUserData(mSender, 1, null);
                    cpv.updateTextSize(14);
                } else {
                    cpv.setGenericData(null, null);
                }

                if (mSender != null) {
                    mNameView.setVisibility(View.VISIBLE);
                    mSeparatorView.setVisibility(View.VISIBLE);
                    mNameView.setText(mSender.createFullUserNameString());
                }
            } else {
                cpv.setGenericData(null, null);
                mNameView.setVisibility(View.GONE);
                mSeparatorView.setVisibility(View.GONE);
            }

            // A new listener replaces the old one on every bind, so the click always refers to the
            // row bound last.
            cpv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // NO_POSITION occurs while the holder is being removed or laid out. The click
                    // is dropped then.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The cursor is shared and moved by every bind, so it must be re-positioned
                    // before reading the group id.
                    mCursor.moveToPosition(position);
                    final int mGroupId = mCursor.getInt(1);
                    trackProfilePicClick(mGroupId);
                    if (mSender != null && mSender.getUserId() != null) {

                        ChannelsProfileCardDialogFragment profileCardView = ChannelsProfileCardDialogFragment.createInstance(mSender.getUserId(), mGroupId, false);
                        profileCardView.setItemId(mItemId);
                        // The adapter's context must be a FragmentActivity, or this cast throws.
                        FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                        profileCardView.show(fragmentManager, "Profile_Card");
                    }

                }
            });
        }

    }
}
