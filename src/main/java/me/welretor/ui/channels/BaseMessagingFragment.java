/*
 * Shared base for the group and direct message screens. It shows messages in a reversed
 * RecyclerView above a compose layout and keeps the room live through a chat subscription on the
 * injected WebSocketManager. The lifecycle order matters: onAttach keeps the activity as context,
 * onCreate injects fields, registers with the EventBus and a connectivity receiver and reads the
 * arguments, and onCreateView opens a direct-message room for a known sender or marks an existing
 * room as open. onResume subscribes only for an open room, and onPause closes the socket.
 * Socket-closed events drive up to ten resubscribe attempts, after which a Handler polls the room
 * every 15 seconds until onDestroy removes it.
 */
package me.welretor.ui.channels;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.websocket.WebSocketManager;
import me.welretor.api.websocket.WebSocketRequest;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.events.ChannelEvents;
import me.welretor.events.WebSocketEvent;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.offline.NetworkConnectivityManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Base fragment class for group and direct messages
 *
 */
public abstract class BaseMessagingFragment extends BaseFragment implements NetworkStateReceiver.NetworkChangeEventListener, ChannelRoomNetworkAdapter.MessageFetcherListener {

    /**
     * Constants
     */
    protected static final int VERTICAL_ITEM_SPACE = 20;
    /**
     * In milliseconds: 15 * 1000 = 15000. It is both the first delay after falling back and the
     * gap between later polls.
     */
    private static final long POLLING_INTERVAL = 15 * 1000; //every 15 seconds
    /**
     * Compared with >= in onEvent, so counts 0 through 9 allow ten resubscribe attempts before
     * polling starts.
     */
    private static final long WEB_SOCKET_MAX_RETRY_COUNT = 10;
    //local variables
    @Inject WebSocketManager mWebSocketManager;
    /**
     * Read from the "sender" argument. When it is set and there is no room id yet, onCreateView
     * asks the cache to open a direct-message room with this user.
     */
    protected User mSender;
    protected String mRoomId;
    protected String mRoomTitle;
    protected int mBeginIndex;
    /**
     * Stays -1 unless the arguments contain "endIndex"; mBeginIndex is always read and becomes 0
     * when its key is absent.
     */
    protected int mEndIndex = -1;
    protected int memberCount;
    protected Context mContext;
    protected int mPrimaryColor;
    protected NetworkConnectivityManager connectivityManager;
    /**
     * Null until onCreateOptionsMenu runs, which is why messageFetchEvent checks it before hiding
     * it.
     */
    protected MenuItem mSyncMenuItem;
    protected LinearLayoutManager mLayoutManager;
    protected RecyclerView mRecyclerView;
    protected MessageComposeLayout mMessageComposeLayout;
    //web socket related
    protected WebSocketRequest mRequest;
    protected boolean isMember = false;
    /**
     * Set only in onCreateView, and only when getRoomId() is non-empty. It gates the subscription
     * in onResume and the hiding of the sync item.
     */
    protected boolean isRoomOpen = false;
    /**
     * Set when triggerDataSync or the polling runnable starts a fetch, and cleared by
     * messageFetchEvent.
     */
    protected boolean isFetchingMessages = false;
    protected boolean mShouldJoinChannel;
    protected Cursor mCursor;
    @Inject
    MessagingManager mChannelCache;
    /**
     * Counts resubscribes since the last socket-opened event, which resets it to 0.
     */
    private int mWebSocketRetryCount = 0;
    /**
     * A no-argument Handler uses the looper of the thread that builds the fragment, so the polling
     * runnable runs on that thread.
     */
    private final Handler mPollFallbackHandler = new Handler();
    /**
     * Assigned only by triggerDataSync. onPause cleans it when present.
     */
    private ChannelRoomNetworkAdapter mChannelRoomNetworkAdapter;
    private static String BASE_MESSAGING_FRAGMENT = "BaseMessagingFragment";

    /**
     * Callback from Network changes
     */
    private BroadcastReceiver mNetworkStateReceiver;

    /**
     * Each run starts a fetch for the single room and then posts itself again, so polling
     * continues every POLLING_INTERVAL until its callbacks are removed. getRoomId() must parse as
     * an int.
     */
    private Runnable runnable = new Runnable() {//fallback to polling if web socket continuously fails
        @Override
        public void run() {
            ChannelRoomNetworkAdapter adapter = new ChannelRoomNetworkAdapter();
            List<Integer> roomIds = new ArrayList<>();
            roomIds.add(Integer.parseInt(getRoomId()));
            adapter.fetchMessages(roomIds);
            isFetchingMessages = true;
            mPollFallbackHandler.postDelayed(runnable, POLLING_INTERVAL);
        }
    };


    /**
     * Required overrides
     */
    protected abstract String getRoomId();

    protected abstract void refreshCursorLoader();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as the context for registering the receiver, opening dialogs and
        // the active-room marker, so it must be attached before onCreate.
        this.mContext = activity;
        this.mPrimaryColor = UIUtils.getPrimaryColor(activity);
        this.connectivityManager = WelreTorApplication.getInstance().getConnectivityManager();
    }

    /**
     * Registers for events, reads the fragment arguments and listens for network changes
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection has to come before any use of mWebSocketManager or mChannelCache.
        WelreTorApplication.getInstance().inject(this);
        // Registering routes WebSocketEvent and DisabledRoomEvent to the onEvent methods;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // getArguments() must be non-null, because getIntentArguments reads the bundle without a
        // null check.
        getIntentArguments(bundle);

        mNetworkStateReceiver = new NetworkStateReceiver(this);
        // Connectivity changes come back through onReceive; onDestroy unregisters this receiver on
        // the same context.
        mContext.registerReceiver(mNetworkStateReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * inflate the views
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View mRootView = inflater.inflate(R.layout.direct_messaging_view, container, false);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.chat_view_messages);

        mLayoutManager = new LinearLayoutManager(getActivity());
        // With reverse layout, item 0 is drawn at the bottom and the list grows upward.
        mLayoutManager.setReverseLayout(true);
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Three cases: an empty id with a sender opens a direct-message room and leaves isRoomOpen
        // false; a non-empty id marks the room open; an empty id with no sender does neither.
        if (StringUtils.isEmpty(getRoomId()) && mSender != null) { // Room not opened but we have the sender so open the room
            mChannelCache.openDMRoom(mSender);
        } else if (StringUtils.isNotEmpty(getRoomId())) {
            isRoomOpen = true;
        }

        mMessageComposeLayout = (MessageComposeLayout) mRootView.findViewById(R.id.message_compose_layout);

        return mRootView;
    }

    /**
     * Unregister from event bus, clean NetworkStateReceiver and clean legacy state marker
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removing the runnable stops any polling chain, so no fetch is posted after the fragment
        // is gone.
        mPollFallbackHandler.removeCallbacks(runnable);
        ChannelStateManager.removeActiveRoomId(mContext);
        if (mNetworkStateReceiver != null) {
            mContext.unregisterReceiver(mNetworkStateReceiver);
        }
    }

    /**
     * setup sync menu item
     *
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_room_menu, menu);
        mSyncMenuItem = menu.findItem(R.id.menu_syncing);
        mSyncMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        // The progress item stays visible while a fetch runs or while no room is open yet; it is
        // hidden only for an open room with no fetch running.
        if (isRoomOpen && !isFetchingMessages) { //if a room is open and we aren't fetching don't show sync button
            mSyncMenuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Called when the network connectivity changes
     *
     * @param networkState network state
     */
    @Override
    public void onReceive(boolean networkState) {
        // true means the network is connected.
        if (networkState) {
            hideNetworkErrorFrame();
        } else {
            showNetworkErrorFrame();
        }
    }

    @Override
    public boolean onBackButtonPressed(int keyCode) {
        boolean back;
        // A non-numeric room id makes parseInt throw before the metric is tracked. The exception
        // is logged, and both paths still return the result of super.onBackButtonPressed.
        try {
            MetricBuilder.create()
                    .setMetricType("action")
                    .setIdentifier("chatButton")
                    .addMetadata("ChannelId", Integer.parseInt(getRoomId()))
                    .addMetadata("Type", "back")
                    .track();
            back = super.onBackButtonPressed(keyCode);

        } catch (NumberFormatException e) {
            DDLog.e(e.getMessage(), e);
            back = super.onBackButtonPressed(keyCode);
        }
        return back;
    }

    /**
     * called when app is resumed
     */
    @Override
    public void onResume() {
        super.onResume();

        trackRoomViewing();

        // For a direct-message room opened in onCreateView, isRoomOpen is still false on the first
        // resume, so no subscription is made here.
        if (isRoomOpen) {
            setupWebSocket();//this is used as a measure to tell if the room is active
            mMessageComposeLayout.setIsRoomOpen(isRoomOpen);
        }
    }

    /**
     * called when application is paused
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mChannelRoomNetworkAdapter != null) {
            mChannelRoomNetworkAdapter.clean();
        }

        // Pausing clears the active-room marker and closes the socket; the next onResume
        // subscribes again for an open room.
        ChannelStateManager.removeActiveRoomId(mContext);
        mWebSocketManager.closeSocket();
        mMessageComposeLayout.saveState();
    }

    /**
     * EventBus Event
     */
    public void onEvent(WebSocketEvent sockEvent) {
        //if socket was closed for any reason, try to perform a connection.
        //We try 10 times and if it fails after that, we fallback to polling.
        if (sockEvent.getState() == WebSocketManager.WebSocketEvents.WEB_SOCKET_CLOSED) {
            // Example: after ten failed resubscribes the count is 10, and 10 >= 10 switches to
            // polling. Removing the runnable before posting keeps extra close events from starting
            // a second polling chain.
            if (mWebSocketRetryCount >= WEB_SOCKET_MAX_RETRY_COUNT) {
                if (mPollFallbackHandler != null) {
                    mPollFallbackHandler.removeCallbacks(runnable);
                    mPollFallbackHandler.postDelayed(runnable, POLLING_INTERVAL);
                }
            } else {
                try {
                    // mRequest is the request built in setupWebSocket. The count only goes up when
                    // subscribe returns without throwing.
                    mWebSocketManager.subscribe(mRequest);
                    mWebSocketRetryCount++;
                } catch (Exception e) {
                    DDLog.e(BASE_MESSAGING_FRAGMENT, e.toString(), e);
                }
            }
        } else if (sockEvent.getState() == WebSocketManager.WebSocketEvents.WEB_SOCKET_OPENED) {
            mWebSocketRetryCount = 0; //reset retry count after a successful retry
        }
    }

    /**
     * EventBus Event
     */
    @SuppressWarnings("unused")
    public void onEvent(ChannelEvents.DisabledRoomEvent disabledRoomEvent) {
        // Both tapping OK and dismissing the dialog finish the host activity.
        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.channels))
                .setMessage(getString(R.string.disabled_channel_post_error))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActivity().finish();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                getActivity().finish();
            }
        }).show();

    }


    /**
     * function called from MessageFetcherListener
     */
    @Override
    public void messageFetchEvent() {
        // Called back by the network adapter that triggerDataSync creates with this fragment as
        // its listener.
        isFetchingMessages = false;
        if (mSyncMenuItem != null && mSyncMenuItem.isVisible()) {
            mSyncMenuItem.setVisible(false);
        }
    }

    /**
     * Tracks a view event.
     */
    protected void trackRoomViewing() {
        try {
            // Uses the mRoomId field rather than getRoomId(), so nothing is tracked until mRoomId
            // holds a non-empty value.
            if (StringUtils.isNotEmpty(mRoomId)) {
                MetricBuilder.create()
                        .setMetricType("view")
                        .setIdentifier("chat")
                        .addMetadata("ChannelId", mRoomId)
                        .track();
            }
        } catch (NumberFormatException e) {
            DDLog.e(e.getMessage(), e);
        }
    }

    /**
     * Parses required arguments passed into this fragment
     *
     * @param bundle the existing bundle
     */
    private void getIntentArguments(Bundle bundle) {
        // Any key that is absent leaves its field at the default. For example, "memberCount"
        // missing keeps memberCount at 0.
        mBeginIndex = bundle.getInt("beginIndex");
        if (bundle.containsKey("endIndex")) {
            mEndIndex = bundle.getInt("endIndex");
        }
        if (bundle.containsKey("sender")) {
            mSender = (User) bundle.getSerializable("sender");
        }
        if (bundle.containsKey("hasJoined")) {
            isMember = bundle.getBoolean("hasJoined");
        }
        if (bundle.containsKey("memberCount")) {
            memberCount = bundle.getInt("memberCount");
        }
        if (bundle.containsKey("shouldJoin")) {
            mShouldJoinChannel = bundle.getBoolean("shouldJoin");
        }
    }

    /**
     * Triggers the messages for this particular room to be grabbed from the network.
     *
     * @param room the room to reload
     */
    protected void triggerDataSync(Room room) {
        isFetchingMessages = true;
        // A new adapter is made for each sync with this fragment as its listener. It is kept so
        // onPause can clean it.
        mChannelRoomNetworkAdapter = new ChannelRoomNetworkAdapter(null, null, this);
        mChannelRoomNetworkAdapter.getNewMessages(room);
    }

    /**
     * setup web socket and make request to join to the room
     */
    protected void setupWebSocket() {
        // Marks this room as active; onPause and onDestroy remove the marker.
        ChannelStateManager.setActiveRoomId(mContext, getRoomId());
        mRequest = new WebSocketRequest();
        mRequest.mType = WebSocketManager.WebSocketSubscriptionType.CHAT;
        // getRoomId() must be a decimal integer string. It is parsed outside the try, so a
        // NumberFormatException is not caught here.
        mRequest.args = Integer.parseInt(getRoomId());
        try {
            // Failures are only logged. The same mRequest is reused for the retries in onEvent.
            mWebSocketManager.subscribe(mRequest);
        } catch (Exception e) {
            DDLog.e(BASE_MESSAGING_FRAGMENT, e.toString(), e);
        }
    }

    /**
     * Calls to send an error frame informing user that they can't connect to network
     */
    private void showNetworkErrorFrame() {
        ((BaseFragmentActivity) getActivity()).showNetworkErrorFrame();
    }

    /**
     * Calls to hide the error frame from displaying
     */
    private void hideNetworkErrorFrame() {
        ((BaseFragmentActivity) getActivity()).hideNetworkErrorFrame();
    }

    /**
     * This class to create space in the recycler view
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int mVerticalSpaceHeight;

        public VerticalSpaceItemDecoration(int mVerticalSpaceHeight) {
            this.mVerticalSpaceHeight = mVerticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Only the bottom offset is set. For example, VERTICAL_ITEM_SPACE gives 20 px below
            // each message and no other spacing.
            outRect.bottom = mVerticalSpaceHeight;
        }
    }
}
