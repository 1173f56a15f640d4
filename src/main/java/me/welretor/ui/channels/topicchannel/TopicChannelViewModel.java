package me.welretor.ui.channels.topicchannel;

/**
 * A topic channel as the channel list shows it.
 */
public class TopicChannelViewModel {

    public String roomId;
    public String title;
    public String description;
    public String imageUrl;
    public boolean isMember;
    /**
     * Shown through a plural string, which picks its wording by this number.
     */
    public int memberCount;
    /** Messages posted in the channel since the user last read it (0 unless the user is a member). */
    public int unReadMessageCount;
}
