/*
 * Binds chat messages from a cursor into a RecyclerView, using a left-hand layout with an avatar
 * for other people's messages and a right-hand layout for the current user's. getItemViewType,
 * onBindViewHolder and the click handlers all move the one shared cursor to the row they need,
 * then read fixed column positions: 1 room id, 4 sender user id, 5 timestamp, 6 text and 7 send
 * status. Tapping a failed message of the current user queues it again as a background send job.
 * Tapping another user's avatar logs a metric and opens that user's profile card. Callers replace
 * the data through swapCursor.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.job.ApiJobManager;
import me.welretor.job.channels.ChannelSendMessageJob;
import me.welretor.model.User;
import me.welretor.ui.util.DDActionMode;
import me.welretor.util.DateUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class BaseChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values pass between getItemViewType and onCreateViewHolder to pick a row layout.
     */
    protected static final int OTHER_USER_TYPE=0;
    protected static final int CURRENT_USER_TYPE=2;
    protected static final int SERVER_USER_TYPE=4;
    /**
     * Text size passed to updateTextSize for the avatar's initials.
     */
    protected static final int INITIALS_SIZE=14;
    @Inject
    ApiJobManager apiJobManager;
    protected Cursor mCursor;
    protected Context mContext;
    protected User mSender;
    protected String mItemId;
    protected String mAgo;
    protected String mCurrentUserId;

    public BaseChatAdapter(Context c, Cursor cursor, User sender){
        mContext = c;
        mCursor = cursor;
        mSender = sender;
        // Suffix appended after each displayed time, read once here.
        mAgo = mContext.getString(R.string.ago);
        mCurrentUserId = StateManager.getUserId(mContext);
        // Fills apiJobManager, which sendMessage needs in order to queue resend jobs.
        WelreTorApplication.getInstance().inject(this);
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    /**
     * Hands back the previous cursor for the caller to manage, or null when the same cursor is
     * passed again. For example, swapping A for B returns A and refreshes the list. Swapping B for
     * B returns null and changes nothing. Swapping to null returns B without notifying observers.
     */
    public Cursor swapCursor(Cursor cursor) {
        if (mCursor == cursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        mCursor = cursor;
        if (cursor != null) {
            this.notifyDataSetChanged();
        }
        return oldCursor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType)  {
            case OTHER_USER_TYPE:
                View otherUserView = LayoutInflater.from(parent.getContext()).inflate(R.layout.direct_messaging_list_row_item_sender, null);
                // Every other-user row gets the sender given to the constructor, not a user read
                // from the row.
                vh = getViewHolderLeft(otherUserView, mSender);
                break;
            case CURRENT_USER_TYPE:
                View currentUserView = LayoutInflater.from(parent.getContext()).inflate(R.layout.direct_messaging_list_row_item_user, null);
                vh = getViewHolderRight(currentUserView);
                break;
            case SERVER_USER_TYPE:
                View serverMessageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_channel_server_message_view, null);
                vh = getViewHolderCentre(serverMessageView);
                break;

        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions the shared cursor on this row before reading the text, the timestamp and the
        // send status; new Date treats the timestamp as milliseconds since the epoch.
        mCursor.moveToPosition(position);
        String message = mCursor.getString(6);
        long time = mCursor.getLong(5);
        int sendStatus = mCursor.getInt(7);
        if (holder.getItemViewType() == OTHER_USER_TYPE)  {
            ViewHolderLeft holderSender = (ViewHolderLeft) holder;

            holderSender.mMessageView.setText(message);
            holderSender.mTimeView.setText(DateUtils.getDisplayTimeForActivityFeed(new Date(time)) + " " + mAgo);
        } else if (holder.getItemViewType() == CURRENT_USER_TYPE) {
            ViewHolderRight holderUser = (ViewHolderRight) holder;
            holderUser.mMessageView.setText(message);
            holderUser.mTimeView.setText(DateUtils.getDisplayTimeForActivityFeed(new Date(time)) + " " + mAgo);
            // status 1: the message failed to send
            if (sendStatus == 1) {
                // Makes the bubble tappable so the ViewHolderRight click listener can resend it.
                holderUser.mMessageView.setClickable(true);
                appendColoredText(holderUser.mMessageView, "\n" + mContext.getResources().getString(R.string.send_message_error), Color.RED);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        mCursor.moveToPosition(position);
        // A row belongs to the current user when its column 4 equals the stored user id;
        // StringUtils.equals also counts two nulls as equal.
        return StringUtils.equals(mCursor.getString(4), mCurrentUserId) ? CURRENT_USER_TYPE : OTHER_USER_TYPE;
    }

    @Override
    public int getItemCount() {
        return mCursor == null? 0 : mCursor.getCount();
    }

    /**
     * Appends text and colours only the appended part. With "Hi" already shown and "\nFailed"
     * added, start is 2 and end is 9, so the span covers just the new characters. The cast relies
     * on the TextView holding spannable text after append.
     */
    protected void appendColoredText(TextView tv, String text, int color) {
        int start = tv.getText().length();
        tv.append(text);
        int end = tv.getText().length();

        Spannable spannableText = (Spannable) tv.getText();
        spannableText.setSpan(new ForegroundColorSpan(color), start, end, 0);
    }

    // Holds the views for adding it to image and text
    public class ViewHolderLeft extends  RecyclerView.ViewHolder {
        public  TextView mMessageView;
        public  TextView mTimeView;
        public CircularPersonView cpv;
        public User mSender;

        public ViewHolderLeft(View v, User sender) {
            super(v);
            mMessageView = (TextView) v.findViewById(R.id.chat_text_view_sender);
            mMessageView.setCustomSelectionActionModeCallback(new DDActionMode(mMessageView));
            mTimeView  = (TextView) v.findViewById(R.id.time_text_view_sender);
            cpv = (CircularPersonView) v.findViewById(R.id.chat_profile_pic_view);
            mSender = sender;
            // A sender with a non-blank id gets their own avatar and initials; otherwise a generic
            // placeholder is shown.
            if(StringUtils.isNotBlank(mSender.getUserId())){
                cpv.setUserData(mSender, 1, null);
                cpv.updateTextSize(INITIALS_SIZE);
            }else{
                cpv.setGenericData(null, null);
            }

            cpv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mSender.getUserId() != null ){
                        // Reads the room id from column 1 of the row this holder currently shows,
                        // then logs the click and opens the profile card. The cast below requires
                        // the adapter's context to be a FragmentActivity.
                        mCursor.moveToPosition(getAdapterPosition());
                        int roomId = mCursor.getInt(1);
                        trackProfilePicClick(roomId);
                        ChannelsProfileCardDialogFragment profileCardView = ChannelsProfileCardDialogFragment.createInstance(mSender.getUserId(), roomId, true);
                        FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                        profileCardView.show(fragmentManager,"Profile_Card");
                    }
                }
            });
        }
    }

    public class ViewHolderRight extends RecyclerView.ViewHolder {
        public  TextView mMessageView;
        public  TextView mTimeView;
        public ViewHolderRight(View v) {
            super(v);
            mMessageView = (TextView) v.findViewById(R.id.chat_text_view_user);
            mTimeView  = (TextView) v.findViewById(R.id.time_text_view_user);
            mMessageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition maps the tapped holder to its current cursor row before
                    // column 7 is checked.
                    mCursor.moveToPosition(getAdapterPosition());
                    // resend a failed message after resetting its status
                    if(mCursor.getInt(7)== 1){
                        Message message = new Message(mCursor);
                        message.getContentValues().put("status", Integer.valueOf(0));
                        sendMessage(message);
                    }
                }
            });
            mMessageView.setCustomSelectionActionModeCallback(new DDActionMode(mMessageView));
        }
    }

    public class ViewHolderCentre  extends RecyclerView.ViewHolder{
        public TextView mMessageView;
        public ViewHolderCentre(View v) {
            super(v);
            // Server message rows reuse the chat_text_view_user id inside their own layout.
            mMessageView = (TextView) v.findViewById(R.id.chat_text_view_user);
        }
    }

    private RecyclerView.ViewHolder getViewHolderRight(View currentUserView) {
        return new ViewHolderRight(currentUserView);
    }

    private RecyclerView.ViewHolder getViewHolderCentre(View serverMessageView) {
        return new ViewHolderCentre(serverMessageView);
    }

    /**
     * Protected so subclasses can supply their own left-hand holder; onCreateViewHolder passes it
     * the adapter's sender.
     */
    protected RecyclerView.ViewHolder getViewHolderLeft(View otherUserView, User sender) {
        return new ViewHolderLeft(otherUserView, sender);
    }

    private void sendMessage(Message message) {
        ChannelSendMessageJob job = new ChannelSendMessageJob(message);
        apiJobManager.addJobInBackground(job);
    }

    /**
     * Logs an action metric with the room id and a user type. The item id is added only when one
     * was set through setItemId and is not empty.
     */
    protected void trackProfilePicClick(int roomId) {
        MetricBuilder builder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("chatButton")
                .addMetadata("ChannelId", roomId)
                .addMetadata("Type", "user");
        if(StringUtils.isNotEmpty(mItemId)){
            builder.addMetadata("ItemId",mItemId);
        }
        builder.track();
    }
}
