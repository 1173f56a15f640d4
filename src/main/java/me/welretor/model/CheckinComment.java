/*
 * Holds one comment on a check-in, with its author, creation time, display order and metadata
 * tags, and converts whole lists of comments to and from JSON using a Gson instance the caller
 * passes in. Sync state is kept in the inherited syncState field. The no-argument getSyncState and
 * setSyncState pass nulls to the BaseModel overrides, which ignore their Context and UserAction
 * arguments. equals and hashCode both start from the BaseModel versions before checking this
 * class's fields.
 */
package me.welretor.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import me.welretor.events.ApiSyncStatus;
import me.welretor.model.activityfeed.MetadataTag;

public class CheckinComment extends BaseModel {
    
    private static final long serialVersionUID = 1L;
    private String userId;
    private String checkInId;
    private String comments;
    private Date created;
    private User user;
    private int displayOrder;
    private List<MetadataTag> metadataTags;
    
    public static String createCommentListJson(List<CheckinComment> checkins, Gson gson) {
        return gson.toJson(checkins);
    }
    
    public static List<CheckinComment> createCommentList(String commentJsonString, Gson gson) {
        // The anonymous TypeToken subclass keeps the generic type List<CheckinComment>, which
        // List.class would lose, so Gson builds CheckinComment elements instead of generic maps.
        Type listType = new TypeToken<List<CheckinComment>>(){}.getType();
        // Gson returns null for null or empty input and throws JsonSyntaxException on malformed
        // JSON, so callers must handle a null list.
        List<CheckinComment> checkinComments = gson.fromJson(commentJsonString, listType);
        return checkinComments;
    }
    
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    public String getCheckInId() {
        return checkInId;
    }
    public void setCheckInId(String checkInId) {
        this.checkInId = checkInId;
    }
    public String getComments() {
        return comments;
    }
    public void setComments(String comments) {
        this.comments = comments;
    }
    public Date getCreated() {
        return created;
    }
    public void setCreated(Date created) {
        this.created = created;
    }
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
    
    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }
    
    public List<MetadataTag> getMetadataTags() {
        return metadataTags;
    }

    public void setMetadataTags(List<MetadataTag> metadataTags) {
        this.metadataTags = metadataTags;
    }
    
    /**
     * Passes null context and action, which the override below never reads.
     */
    public ApiSyncStatus getSyncState() {
        return getSyncState(null, null);
    }
    
    public void setSyncState(ApiSyncStatus syncState) {
        updateSyncState(null, syncState, null);
    }

    /**
     * Returns the inherited field whatever context and type are passed, so every overload gives
     * the same value.
     */
    @Override
    public ApiSyncStatus getSyncState(Context context, UserAction type) {
        return syncState;
    }
    
    @Override
    public void updateSyncState(Context context, ApiSyncStatus syncState, UserAction type) {
        this.syncState=syncState;
    }

    @Override
    public int hashCode() {
        // Starts from BaseModel's hash and folds in each field with the multiply-by-31 scheme; a
        // null field adds 0.
        int result = super.hashCode();
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (checkInId != null ? checkInId.hashCode() : 0);
        result = 31 * result + (comments != null ? comments.hashCode() : 0);
        result = 31 * result + (created != null ? created.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        // The int is added directly. For example, displayOrder 3 on a running result r gives 31*r
        // + 3.
        result = 31 * result + displayOrder;
        result = 31 * result + (metadataTags != null ? metadataTags.hashCode() : 0);
        return result;
    }
    
    @Override
    public boolean equals(Object o) {
        // The identity check comes first and skips all field comparisons when both references are
        // the same object.
        if (this == o) {
            return true;
        } else if (!(o instanceof CheckinComment)) {
            return false;
        } else if (!super.equals(o)) {
            return false;
        } else {
            CheckinComment other = (CheckinComment) o;
            // The fields compared here are userId, displayOrder, checkInId, comments, created and
            // user; metadataTags is not among them.
            return (ObjectUtils.isEqual(this.userId, other.userId) &&
                    ObjectUtils.isEqual(displayOrder, other.displayOrder) &&
                    ObjectUtils.isEqual(checkInId, other.checkInId)  &&
                    ObjectUtils.isEqual(comments, other.comments)  &&
                    ObjectUtils.isEqual(created, other.created) &&
                    ObjectUtils.isEqual(user, other.user) );
        }
    }
    
    @Override
    public String toString() {
        // Builds a single line with each value in quotes. For example, a comment with displayOrder
        // 2 and userId u1 starts with "CheckinComment [ displayOrder='2' userId='u1'". Metadata
        // tags and sync state are not printed.
        StringBuilder buffer = new StringBuilder();
        buffer.append("CheckinComment [");
        buffer.append(" displayOrder='").append(displayOrder).append("'");
        buffer.append(" userId='").append(userId).append("'");
        buffer.append(" checkinId='").append(checkInId).append("'");
        buffer.append(" comments='").append(comments).append("'");
        buffer.append(" created='").append(created).append("'");
        buffer.append(" user='").append(user).append("'");
        buffer.append(" ]");
        return buffer.toString();
    }

}
