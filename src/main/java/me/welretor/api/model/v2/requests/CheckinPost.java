package me.welretor.api.model.v2.requests;

import java.util.List;

import me.welretor.model.Item;
import me.welretor.model.activityfeed.MetadataTag;

/**
 * The body of a new check-in (post) to the activity feed: the text, the item it is about, where to
 * share it, its mentions and hashtags, and how many photos will be uploaded with it.
 */
public class CheckinPost {

    private String notes;
    private Item target;
    /**
     * The three share flags and notify default to false, so a post is shared nowhere unless they
     * are set.
     */
    private boolean postToFacebook;
    private boolean postToTwitter;
    private boolean postToLinkedIn;
    private boolean notify;
    /**
     * Null when no mentions or hashtags are set.
     */
    private List<MetadataTag> metadataTags;
    /**
     * The number of photos uploaded with the post; 0, the int default, when there are none.
     */
    private int expectedImageCount;

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setTarget(Item target) {
        this.target = target;
    }

    public void setPostToFacebook(boolean postToFacebook) {
        this.postToFacebook = postToFacebook;
    }

    public void setPostToTwitter(boolean postToTwitter) {
        this.postToTwitter = postToTwitter;
    }

    public void setPostToLinkedIn(boolean postToLinkedIn) {
        this.postToLinkedIn = postToLinkedIn;
    }

    /** Whether the user's followers are notified of the post. */
    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setMetadataTags(List<MetadataTag> metadataTags) {
        this.metadataTags = metadataTags;
    }

    public void setExpectedImageCount(int expectedImageCount) {
        this.expectedImageCount = expectedImageCount;
    }
}
