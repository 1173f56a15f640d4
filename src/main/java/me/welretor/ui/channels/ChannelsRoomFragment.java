/*
 * Hosts the room list screen. It inflates a layout, places a ChannelsRoomListFragment in its
 * headlines container, and sets up a floating button that opens the attendee list to start a chat.
 * The title comes from a TITLE extra in the fragment arguments, and falls back to the messages
 * string. Leaving with back clears the new-message flag in ChannelStateManager.
 */
package me.welretor.ui.channels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnykov.fab.FloatingActionButton;

import me.welretor.ChannelStateManager;
import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.activity.MainTabActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.image.Utils;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;

public class ChannelsRoomFragment extends BaseFragment {

    /**
     * Side margin of the floating button, passed to UIUtils.setMargins for each edge it sets.
     */
    private static final int MARGIN = 16;
    private FloatingActionButton mFloatingActionButton;
    private Context mContext;
    private Intent intent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Kept for onActivityCreated, which reads the title extra from it.
        intent = BaseFragmentActivity.fragmentArgumentsToIntent(getArguments());

        View v = inflater.inflate(R.layout.channels_room_list_layout, container,false);

        // replace puts in a fresh list fragment each time the view is created.
        getChildFragmentManager().beginTransaction().replace(R.id.headlines_fragment, new ChannelsRoomListFragment()).commit();
        setupFloatingActionButton(v, mContext);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActionBarTitle(intent.hasExtra("TITLE") ? intent.getStringExtra("TITLE") : getResources().getString(R.string.messages));
    }

    @Override
    public String getViewTrackerConstant() {
        return "list";
    }

    @Override
    public boolean onBackButtonPressed(int keyCode) {
        ChannelStateManager.setNewMessageReceive(mContext,false);
        return super.onBackButtonPressed(keyCode);
    }

    private void setupFloatingActionButton(View v, final Context context) {
        mFloatingActionButton = (FloatingActionButton) v.findViewById(R.id.button_floating_action);
        // The host is cast to MainTabActivity, so this fragment assumes it is hosted by one. In
        // the more-menu mode all four margins equal MARGIN. Otherwise the bottom margin is the bar
        // height divided by the display density; for example, a 112 pixel dimension at density 2.0
        // gives 56.
        MainTabActivity.MODE mode = ((MainTabActivity)getActivity()).getMode();
        if(mode == MainTabActivity.MODE.MORE_MENU) {
            UIUtils.setMargins(mFloatingActionButton, MARGIN, MARGIN, MARGIN, MARGIN);
        }
        else {
            int fabBottomMargin = (int) (getResources().getDimension(R.dimen.bottom_bar_with_fab_height) / getResources().getDisplayMetrics().density);
            UIUtils.setMargins(mFloatingActionButton, MARGIN, MARGIN, MARGIN, fabBottomMargin);
        }
        mFloatingActionButton.setColorNormal(UIUtils.getPrimaryColor(context));
        // The pressed colour is the primary colour darkened with a factor of .9 in HSB.
        mFloatingActionButton.setColorPressed(UIUtils.getDarkerPrimaryColorWithHSB(context, .9f));
        mFloatingActionButton.setColorRipple(UIUtils.getAccentColor(context));
        Utils.tintDrawable(mFloatingActionButton.getDrawable(), Color.WHITE);
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MetricBuilder.create()
                        .setMetricType("action")
                        .setIdentifier("addChatButton")
                        .addMetadata("View","chat")
                        .track();

                final Intent intent = ChannelsAttendeeListActivity.createIntent(context);
                startActivity(intent);
            }
        });
    }
}
