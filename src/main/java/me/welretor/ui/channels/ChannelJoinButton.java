/*
 * Shows a join or leave button for one channel and carries out that action when clicked. A click
 * checks that there is a room id, that no request is pending and that the network is up, then
 * parses the id. It then goes pending and disabled, hands a join to the messaging manager or
 * queues a leave as a ChannelJoinJob, and records an action metric. While attached to a window,
 * the view is subscribed to the default EventBus. The first TopicChannelJoinEvent after a click
 * re-enables the button; on success it flips the action and its text, and on failure it shows a
 * toast. Clicks do nothing until setChannelJoinButton has given a room id.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.events.ChannelEvents;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.channels.ChannelJoinJob;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * The button that joins a topic or session channel (action {@link #ACTION_JOIN}) or leaves it
 * ({@link #ACTION_LEAVE}) through a {@link ChannelJoinJob}. It waits, disabled, for the job's
 * {@link ChannelEvents.TopicChannelJoinEvent}; once that succeeds the button offers the opposite action.
 */
public class ChannelJoinButton extends Button implements View.OnClickListener {

    public static final String ACTION_JOIN = "join";
    public static final String ACTION_LEAVE = "leave";

    @Inject
    MessagingManager mChannelCache;

    @Inject
    ApiJobManager mApiJobManager;

    private String mRoomId;
    /**
     * Starts as join, so the constructor's updateText shows the join label before any room is
     * bound.
     */
    private String mAction = ACTION_JOIN;
    private String mItemId;
    /**
     * True from an accepted click until the next join event arrives; it both blocks further clicks
     * and tells the event handler to act.
     */
    private boolean mIsPending;

    public ChannelJoinButton(Context context) {
        this(context, null);
    }

    public ChannelJoinButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ChannelJoinButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor the application graph is not injected, so the injected fields stay
        // null there and only the label is set.
        if (!isInEditMode()) {
            WelreTorApplication.getInstance().inject(this);
            setTextColor(UIUtils.getPrimaryColor(context));
        }
        setOnClickListener(this);
        updateText();
    }

    /**
     * The session whose channel this is, for the metrics.
     */
    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    /**
     * @param roomId the channel
     * @param action {@link #ACTION_JOIN} or {@link #ACTION_LEAVE}
     */
    public void setChannelJoinButton(String roomId, String action) {
        mRoomId = roomId;
        // Any value other than ACTION_LEAVE, null included, becomes ACTION_JOIN.
        mAction = ACTION_LEAVE.equals(action) ? ACTION_LEAVE : ACTION_JOIN;
        // Rebinding clears a pending state and re-enables the button, so a request made for an
        // earlier room no longer blocks clicks.
        mIsPending = false;
        setEnabled(true);
        updateText();
    }

    @Override
    public void onClick(View v) {
        // Clicks without a room, or made while a request is outstanding, are ignored.
        if (StringUtils.isBlank(mRoomId) || mIsPending) {
            return;
        }
        if (!Utils.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), R.string.network_not_available, Toast.LENGTH_LONG).show();
            return;
        }
        int roomId;
        try {
            // The id is kept as a string but the requests need an int; for example "42" gives 42.
            // A non-numeric id is logged and the click ends before the pending state is set, so
            // the button stays enabled.
            roomId = Integer.parseInt(mRoomId);
        } catch (NumberFormatException e) {
            DDLog.e(e.getMessage(), e);
            return;
        }
        mIsPending = true;
        setEnabled(false);
        if (ACTION_JOIN.equals(mAction)) {
            mChannelCache.joinTopicChannel(roomId);
        } else {
            Room room = mChannelCache.getRoomForId(mRoomId);
            // The cached room's member count goes into the job; an uncached room sends 0.
            mApiJobManager.addJobInBackground(new ChannelJoinJob(roomId, false, room != null ? room.getMemberCount() : 0));
        }
        // mAction is still the action that was clicked here, because it only flips in the event
        // handler.
        trackClick(roomId);
    }

    /**
     * EventBus event: the join or leave asked for has been done (or refused).
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ChannelEvents.TopicChannelJoinEvent event) {
        // Events that arrive without a click from this button pending are ignored.
        if (!mIsPending) {
            return;
        }
        mIsPending = false;
        setEnabled(true);
        if (event.isSuccess()) {
            // A successful join turns the button into leave, and a successful leave turns it back
            // into join.
            mAction = ACTION_JOIN.equals(mAction) ? ACTION_LEAVE : ACTION_JOIN;
            updateText();
        } else {
            Toast.makeText(getContext(), R.string.w3chat_channel_join_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check keeps a view that is attached again from being subscribed a
        // second time.
        if (!isInEditMode() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void updateText() {
        setText(ACTION_JOIN.equals(mAction) ? R.string.w3chat_join_channel : R.string.w3chat_leave_channel);
    }

    private void trackClick(int roomId) {
        MetricBuilder builder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("channelJoinButton")
                .addMetadata("ChannelId", roomId)
                .addMetadata("Type", mAction);
        // ItemId is added only when setItemId gave a non-empty value.
        if (StringUtils.isNotEmpty(mItemId)) {
            builder.addMetadata("ItemId", mItemId);
        }
        builder.track();
    }
}
