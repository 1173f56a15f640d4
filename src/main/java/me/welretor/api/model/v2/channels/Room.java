/*
 * Holds a chat room and maps it to and from the room table, with the newest message kept as JSON
 * in the last_message column. Which columns are written depends on type: TOPIC rooms add image,
 * member data, description and sort order, and TOPIC and SESSION rooms add membership.
 * getContentProviderOperation either inserts the row or, when the room is disabled, deletes the
 * room with its messages and room-user rows and clears its stored channel state. Sample member ids
 * travel as a comma-separated string built by buildSampleMemberCsv and split again in the cursor
 * readers.
 */
package me.welretor.api.model.v2.channels;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.db.tables.channnel.RoomUserTable;
import me.welretor.image.Utils;
import me.welretor.model.BaseModel;

import org.apache.commons.lang3.StringUtils;

public class Room extends BaseModel {

	private String type;
	private String title;
	/**
	 * Set only through the constructor and setter; it is neither stored in nor read from the
	 * table.
	 */
	private List<String> members;
	private Date created;
	private int count;
	private String image;
	private String description;
	private int memberCount;
	private List<String> sampleMembers;
	private boolean isMember;
	private int sortOrder;
	private Message lastMessage;


	public Room() {

	}

	public Room(String type, String title, List<String> members, Date created) {
		this.type = type;
		this.title = title;
		this.members = members;
		this.created = created;
	}

	/**
	 * Column 7 holds the member count and column 8 the description; column 12 must hold the JSON
	 * written by getContentValues.
	 */
	public Room(Cursor cursor) {
		this.id = cursor.getString(1);
		this.type = cursor.getString(2);
		this.title = cursor.getString(3);
		this.created = new Date(cursor.getLong(4));
		this.count = cursor.getInt(5);
		this.image = cursor.getString(6);
		this.description = cursor.getString(8);
		this.memberCount = cursor.getInt(7);

		String sampleMemberString = cursor.getString(9);

		// A null or blank column leaves sampleMembers null rather than empty; the text "a,b" gives
		// the list [a, b].
		if(StringUtils.isNotBlank(sampleMemberString)) {
            String[] userIds = sampleMemberString.split(",");
            sampleMembers = new ArrayList<>();
            for (String id : userIds) {
                sampleMembers.add(id);
            }
        }

		this.isMember = cursor.getInt(10) == 1;
		this.sortOrder = cursor.getInt(11);
		// A room saved with no last message holds the JSON text null, which Gson reads back as
		// null here.
		lastMessage = Message.createMessage(cursor.getString(12), Utils.createV2GsonChatParser());

	}

	/**
	 * Reads the same columns as the cursor constructor up to column 10 but skips 11 and 12, so
	 * sortOrder stays 0 and lastMessage stays null.
	 */
	public static Room createCacheRoom(Cursor cursor) {
		Room room = new Room();
		room.id = cursor.getString(1);
		room.type = cursor.getString(2);
		room.title = cursor.getString(3);
		room.created = new Date(cursor.getLong(4));
		room.count = cursor.getInt(5);
		room.image = cursor.getString(6);
		room.description = cursor.getString(8);
		room.memberCount = cursor.getInt(7);

		String sampleMemberString = cursor.getString(9);

		if(StringUtils.isNotBlank(sampleMemberString)) {
			String[] userIds = sampleMemberString.split(",");
			room.sampleMembers = new ArrayList<>();
			for (String id : userIds) {
				room.sampleMembers.add(id);
			}
		}

		room.isMember = cursor.getInt(10) == 1;

		return room;
	}

	public Message getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(Message lastMessage) {
		this.lastMessage = lastMessage;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public boolean isMember() {
		return isMember;
	}

	public void setIsMember(boolean isMember) {
		this.isMember = isMember;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public List<String> getSampleMembers() {
		return sampleMembers;
	}

	public void setSampleMembers(List<String> sampleMembers) {
		this.sampleMembers = sampleMembers;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getMembers() {
		return members;
	}

	public void setMembers(List<String> members) {
		this.members = members;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * type and created must be non-null. Columns outside the type rules are left out of the values
	 * entirely rather than set to null.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();

		cv.put("room_id", this.id);
		cv.put("type", this.type);
		cv.put("title", this.title);
		cv.put("created", this.created.getTime());
		cv.put("count", this.count);

		if(this.type.equals("TOPIC")) {
			cv.put("image", this.image);
			cv.put("member_count", this.memberCount);
			cv.put("description", this.description);
			// Omitted for a null or empty list, so no empty string is stored for a room without
			// sample members.
			if(this.sampleMembers != null && !this.sampleMembers.isEmpty()) {
				cv.put("sample_members", buildSampleMemberCsv());
			}
			cv.put("sort_order", this.sortOrder);
		}

		if(this.type.equals("TOPIC") || this.type.equals("SESSION")) {
			cv.put("is_member", this.isMember ? 1 : 0);
		}

		cv.put("last_message",Message.createMessageJson(lastMessage, Utils.createV2GsonChatParser()));

		return cv;
	}

	@Override
	public String toString() {
		return "Room{" +
                "type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", members=" + members +
                ", created=" + created +
                ", count=" + count +
                ", image='" + image + '\'' +
                ", description='" + description + '\'' +
                ", memberCount=" + memberCount +
                ", sampleMembers=" + sampleMembers +
                ", isMember=" + isMember +
                ", sortOrder=" + sortOrder +
                '}';
	}

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... params) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();

        // A disabled room yields three deletes keyed by its id and no insert; the channel state is
        // cleared at once, not as part of the returned batch.
        if(isDisabled()){
            batch.add(ContentProviderOperation.newDelete(RoomTable.buildRoomForIdUri(id)).build());
            batch.add(ContentProviderOperation.newDelete(MessageTable.buildMessageForRoomIdUri(id)).build());
            batch.add(ContentProviderOperation.newDelete(RoomUserTable.buildRoomUserForRoomIdUri(id)).build());
            ChannelStateManager.clearRoomState(WelreTorApplication.getInstance(), id);
        } else {
            batch.add(ContentProviderOperation.newInsert(RoomTable.CONTENT_URI).withValues(getContentValues()).build());
        }
        return batch;
    }

	/**
	 * For distinct ids a, b, c the loop adds a comma after each id whose first index is below 2,
	 * giving "a,b,c".
	 */
	private String buildSampleMemberCsv() {
		String csvIds = "";
		for(String id : this.sampleMembers) {
			csvIds = csvIds + id;
			if(sampleMembers.indexOf(id) < sampleMembers.size() - 1) {
				csvIds = csvIds + ",";
			}
		}
		return csvIds;
	}

}
