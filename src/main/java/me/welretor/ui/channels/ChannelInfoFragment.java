/*
 * Builds the channel info view from the fragment arguments: the name, an optional description, and
 * a ChannelJoinButton set up with the room id and a join or leave action. The channel name is kept
 * in a field so onActivityCreated, which runs after onCreateView, can use it as the action bar
 * title.
 */
package me.welretor.ui.channels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.BaseFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * The info of a topic channel: its name and description, with a button to join it or, for a member, to
 * leave it. Shown by {@link ChannelInfoActivity}, whose extras it reads.
 */
public class ChannelInfoFragment extends BaseFragment {

    private String mChannelName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.channel_info_fragment, container, false);
        // Without arguments an empty bundle is used, so the strings read as null and the member
        // flag as false, which gives a join button.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mChannelName = args.getString(ChannelInfoActivity.ARG_CHANNEL_NAME);
        String description = args.getString(ChannelInfoActivity.ARG_CHANNEL_DESCRIPTION);

        ((TextView) view.findViewById(R.id.channel_info_name)).setText(mChannelName);
        TextView descriptionView = (TextView) view.findViewById(R.id.channel_info_description);
        descriptionView.setText(description);
        // A blank description hides its line instead of leaving an empty gap.
        descriptionView.setVisibility(StringUtils.isBlank(description) ? View.GONE : View.VISIBLE);

        ChannelJoinButton joinButton = (ChannelJoinButton) view.findViewById(R.id.channel_info_join_button);
        joinButton.setChannelJoinButton(args.getString(ChannelInfoActivity.ARG_ROOM_ID),
                args.getBoolean(ChannelInfoActivity.ARG_IS_MEMBER) ? ChannelJoinButton.ACTION_LEAVE : ChannelJoinButton.ACTION_JOIN);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A blank name falls back to the generic channel info title.
        setActionBarTitle(StringUtils.isNotBlank(mChannelName) ? mChannelName : getString(R.string.w3chat_channel_info));
    }
}
