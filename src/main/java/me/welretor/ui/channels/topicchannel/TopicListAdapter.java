/*
 * Binds the topic channel list to rows of image, title, description, member count and unread
 * badge. setData replaces the whole list (null becomes empty) and redraws every row. Each holder
 * remembers the model it last bound, so a tap opens that channel's room in MessagingActivity
 * through createIntentChannelRoom.
 */
package me.welretor.ui.channels.topicchannel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * The rows of the topic channel list: the channel's image, name, description, member count and unread
 * messages. A row opens the channel's room (members post there, others see it with a join button).
 */
public class TopicListAdapter extends RecyclerView.Adapter<TopicListAdapter.ViewHolder> {

    private final Context mContext;
    private List<TopicChannelViewModel> mChannels = new ArrayList<>();

    public TopicListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<TopicChannelViewModel> channels) {
        // The list is stored as given, not copied; null becomes an empty list so getItemCount and
        // onBindViewHolder never see null.
        mChannels = channels != null ? channels : new ArrayList<TopicChannelViewModel>();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_channel_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mChannels.get(position));
    }

    @Override
    public int getItemCount() {
        return mChannels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final CircularPersonView mImageView;
        private final TextView mTitleView;
        private final TextView mDescriptionView;
        private final TextView mMembersView;
        private final TextView mUnreadView;
        private TopicChannelViewModel mChannel;

        ViewHolder(View view) {
            super(view);
            mImageView = (CircularPersonView) view.findViewById(R.id.topic_channel_image);
            mTitleView = (TextView) view.findViewById(R.id.topic_channel_title);
            mDescriptionView = (TextView) view.findViewById(R.id.topic_channel_description);
            mMembersView = (TextView) view.findViewById(R.id.topic_channel_members);
            mUnreadView = (TextView) view.findViewById(R.id.topic_channel_unread_count);
            // The badge colour is set once per holder, since it does not depend on the channel.
            mUnreadView.setBackgroundColor(UIUtils.getPrimaryColor(mContext));
            view.setOnClickListener(this);
        }

        void bind(TopicChannelViewModel channel) {
            mChannel = channel;
            // A null title becomes an empty string for both the title and the initial.
            String title = StringUtils.defaultString(channel.title);
            // The image placeholder letter is the title's first character upper-cased; for example
            // "rust" gives "R", and an empty title gives "#".
            mImageView.setTopicChannelUserData(channel.imageUrl, title.isEmpty() ? "#" : title.substring(0, 1).toUpperCase());
            mTitleView.setText(title);
            mDescriptionView.setText(channel.description);
            // A blank description hides its line instead of leaving an empty gap.
            mDescriptionView.setVisibility(StringUtils.isBlank(channel.description) ? View.GONE : View.VISIBLE);
            // The plural form is chosen by memberCount, and the same count fills the text.
            mMembersView.setText(mContext.getResources().getQuantityString(R.plurals.w3chat_channel_members,
                    channel.memberCount, channel.memberCount));
            // The badge is hidden at 0, which is always the case for non-members.
            if (channel.unReadMessageCount > 0) {
                mUnreadView.setText(String.valueOf(channel.unReadMessageCount));
                mUnreadView.setVisibility(View.VISIBLE);
            } else {
                mUnreadView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // mChannel stays null until the first bind, so an early tap does nothing.
            if (mChannel != null) {
                mContext.startActivity(MessagingActivity.createIntentChannelRoom(mContext, mChannel.roomId));
            }
        }
    }
}
