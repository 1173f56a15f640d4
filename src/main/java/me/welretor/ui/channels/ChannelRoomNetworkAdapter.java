/*
 * Issues network requests for channel rooms, their messages, user profiles and blocked users, and
 * turns each request's callbacks into events for up to four optional listeners. Cursor scans pick
 * rooms whose stored last-received message number is below the room's count, and users missing a
 * first or last name, then hand them to fetchMessages and fetchUsers. The counters
 * mRequestedRoomNumber and mUserRequestCount go up as requests are queued and down as callbacks
 * arrive, so "done" events fire once they reach zero or below. The id sets keep a room or user
 * from being queued again by the scans for the life of the adapter. Users the server answers with
 * code 1106 are collected and merged into the persisted deleted-user set once their batch ends,
 * and later batches drop them before requesting.
 */
package me.welretor.ui.channels;

import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.model.v2.services.channels.ChannelFetcher;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class ChannelRoomNetworkAdapter{
	private static final String TAG = "ChannelRoomAdapter";
	
	/**
	 * Outstanding message requests; callers bump it per queued room and MessageApiCallback counts
	 * it down.
	 */
	int mRequestedRoomNumber = 0;
	
	/**
	 * Outstanding user lookups; fetchUsers sets it to the batch size and UserApiCallback counts it
	 * down.
	 */
	int mUserRequestCount = 0;
	
	/**
	 * Rooms already queued; the cursor scans skip these, and nothing ever clears the set.
	 */
	private Set<Integer> mRequestedRoomIdSet = new HashSet<Integer>();
	
	/**
	 * Users already requested or known deleted; never cleared, so a scan skips them from then on.
	 */
	private Set<String> mRequestedUserIdSet = new HashSet<String>();
	
	/**
	 * Ids answered with code 1106 during this adapter's life, merged into the persisted set by
	 * saveDeletedUserIds.
	 */
	private Set<String> mDeletedUserIdSet = new HashSet<String>();
	
	private ChannelFetcherListener mFetcherListener;
	
	private UserFetcherListener mUserFetcherListener;
	
	private MessageFetcherListener mMessageFetcherListener;
	
	private BlockedUserFetcherListener mBlockedUserFetcherListener;
	
	/**
	 * Leaves every listener null, so only blocked-user events can be delivered, once
	 * setBlockedUserFetcherListener is called.
	 */
	public ChannelRoomNetworkAdapter(){
		
	}
	
	public ChannelRoomNetworkAdapter(ChannelFetcherListener fetcherListener, UserFetcherListener userFetcherListener, MessageFetcherListener messageFetcherListener){
		mFetcherListener = fetcherListener;
        mUserFetcherListener = userFetcherListener;
        mMessageFetcherListener = messageFetcherListener;
	}
	
	/**
	 * User and message listeners stay null, so their events are dropped.
	 */
	public ChannelRoomNetworkAdapter(ChannelFetcherListener fetcherListener){
		this(fetcherListener, null, null);
	}
	
	public void setBlockedUserFetcherListener(BlockedUserFetcherListener blockedUserFetcherListener){
		mBlockedUserFetcherListener = blockedUserFetcherListener;
	}
	
	/**
	 * Does not touch mRequestedRoomNumber; callers must count each room first. An empty list
	 * starts nothing and fires no event.
	 */
	public void fetchMessages(List<Integer> newRoomList){
	    if(!newRoomList.isEmpty()){
	        for(final int roomId: newRoomList){
	            //This stops us from making a bunch of identical requests
	        	mRequestedRoomIdSet.add(roomId);	
	          	ChannelFetcher fetcher = new ChannelFetcher();
                ChannelReceiver resultReceiver = new ChannelReceiver();
				resultReceiver.setCallback(new MessageApiCallback());
				// Starts one past the stored last-received message, e.g. a stored 41 asks from 42
				// onward.
				fetcher.fetchMessages(resultReceiver.getReceiver(), roomId, (ChannelStateManager.getLastReceivedMessageForRoomId(WelreTorApplication.getInstance(), Integer.toString(roomId)) + 1));
	        }
	    }
	}
	
	/**
	 * With nothing new, or no room, the message event fires at once so the listener is not left
	 * waiting. A non-numeric room id makes parseInt throw NumberFormatException. This path does
	 * not check mRequestedRoomIdSet, so repeated calls request again.
	 */
	public void getNewMessages(Room room){
		if(room != null){
			int roomId = Integer.parseInt(room.getId());
			if(hasMoreMessages(room.getCount(), roomId)){
				List<Integer> roomList = new ArrayList<Integer>();
		        roomList.add(roomId);
		        mRequestedRoomNumber++;
		        fetchMessages(roomList);
			} else {
				sendMessageFetchEvent();
			}
		}else{
			sendMessageFetchEvent();
		}
	}
	
	/**
	 * The logged-in user id comes from StateManager; BlockedUserApiCallback fires the same event
	 * on running, success and error.
	 */
	public void fetchBlockedUsers(){
		String loggedInUserId = StateManager.getUserId(WelreTorApplication.getInstance());
		ChannelFetcher fetcher = new ChannelFetcher();
		ChannelReceiver resultReceiver = new ChannelReceiver();
		resultReceiver.setCallback(new BlockedUserApiCallback());
		fetcher.fetchBlockedUsers(resultReceiver.getReceiver(), loggedInUserId);
	}
	
	/**
	 * Pending callbacks still arrive afterwards, but each send method checks for null, so their
	 * events are dropped; counters and id sets are kept.
	 */
	public void clean(){
		mFetcherListener = null;
		mMessageFetcherListener = null;
		mUserFetcherListener = null;
		mBlockedUserFetcherListener = null;
	}

	/**
	 * RoomApiCallback reports only through the channel listener: true while running, false on
	 * success or error.
	 */
	public void fetchRooms(){
		ChannelFetcher fetcher = new ChannelFetcher();
		ChannelReceiver resultReceiver = new ChannelReceiver();
		resultReceiver.setCallback(new RoomApiCallback());
		fetcher.fetchRoom(resultReceiver.getReceiver());
	}
	
	
	/**
	 * Reads room id from column 1 and count from column 4. On an empty or null cursor nothing is
	 * fetched and no event fires. Any exception is logged and swallowed; if it is thrown mid-scan,
	 * neither fetch runs.
	 */
	protected void getData(Cursor cursor){
	    final List<Integer> newRoomList = new ArrayList<Integer>();
	    final List<String> newUserList = new ArrayList<String>();
	    
	    if(cursor != null){
			try{
			    if(cursor.moveToFirst()){

			        do{
			            int roomID = cursor.getInt(1);
			            int count = cursor.getInt(4);
			            if ( (!mRequestedRoomIdSet.contains(roomID)) && hasMoreMessages(count, roomID)) {
			                mRequestedRoomNumber++;
			                newRoomList.add(roomID);
			            }
			            String userID = cursor.getString(5);
			            String firstName = cursor.getString(13);
			            String lastName = cursor.getString(14);
			            // Requires column 6 not equal to 1, a blank first or last name, a
			            // non-empty id, and no earlier request.
			            if ((cursor.getInt(6) != 1) && (StringUtils.isBlank(firstName) || StringUtils.isBlank(lastName)) && !StringUtils.isEmpty(userID) && !mRequestedUserIdSet.contains(userID)){
			                mUserRequestCount++;
			                newUserList.add(userID);
			            }
			        }while (cursor.moveToNext());

			        // Users go first; with an empty list fetchUsers fires the user event and a
			        // channel false event at once. fetchUsers sets mUserRequestCount itself,
			        // replacing the increments above.
			        fetchUsers(newUserList);

			        fetchMessages(newRoomList);
			    }
			}catch(Exception e){
				DDLog.e(TAG, e.toString(), e);
			}
		}
	}
	
	/**
	 * Same room selection as getData, but the count comes from column 5 and no users are
	 * collected.
	 */
	protected void getTopicChannelData(Cursor cursor){
	    final List<Integer> newRoomList = new ArrayList<Integer>();
	    
	    if(cursor != null){
			try{
			    if(cursor.moveToFirst()){

			        do{
			            int roomID = cursor.getInt(1);
			            int count = cursor.getInt(5);
			            if ( (!mRequestedRoomIdSet.contains(roomID)) && hasMoreMessages(count, roomID)) {
			                mRequestedRoomNumber++;
			                newRoomList.add(roomID);
			            }
			        }while (cursor.moveToNext());
			        
			        fetchMessages(newRoomList);
			    }
			}catch(Exception e){
				DDLog.e(TAG, e.toString(), e);
			}
		}
	
	}
	
	/**
	 * Example: a stored last-received 10 with count 12 gives true; with count 10 it gives false.
	 */
	private boolean hasMoreMessages(int count, int roomID){
		int lastReceivedMessage = ChannelStateManager.getLastReceivedMessageForRoomId(WelreTorApplication.getInstance(), Integer.toString(roomID));
		return lastReceivedMessage < count;
	}

	
	/**
	 * Rows whose column 3 equals "INFO" are skipped. Otherwise users are chosen like getData,
	 * minus the column 6 test and the counter update.
	 */
	protected void getChannelUsers(Cursor cursor){

	    final List<String> newUserList = new ArrayList<String>();
	    
	    if(cursor != null){
			try{
			    if(cursor.moveToFirst()){

			        do{
			        	if(!StringUtils.equals(cursor.getString(3), "INFO")){

			        		String userID = cursor.getString(4);
			        		String firstName = cursor.getString(8);
			        		String lastName = cursor.getString(9);
			        		if ((StringUtils.isBlank(firstName) || StringUtils.isBlank(lastName)) && !StringUtils.isEmpty(userID) && !mRequestedUserIdSet.contains(userID)){
			        			newUserList.add(userID);
			        		}

			        	}
			        }while (cursor.moveToNext());

			        fetchUsers(newUserList);
			    }
			}catch(Exception e){
				DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
			}
		}
	}
	
	/**
	 * Example: [a, b, c] with b in the persisted deleted set leaves [a, c] and a count of 2. Each
	 * user gets its own receiver and callback carrying its id. If nothing remains, the user event
	 * and a channel false event fire at once.
	 */
	protected void fetchUsers(List<String> newUserList){
	    mUserRequestCount = newUserList.size();
	    
	    removeDeletedUsers(newUserList);
	    
	    if(!newUserList.isEmpty()){
	        // Set again from the filtered list, which replaces the adjustment removeDeletedUsers
	        // made.
	        mUserRequestCount = newUserList.size();
	        for(final String userId: newUserList){
	            mRequestedUserIdSet.add(userId);
	            
          		ChannelReceiver resultReceiver = new ChannelReceiver();
          		UserApiCallback callback = new UserApiCallback();
          		callback.user_id = userId;
				resultReceiver.setCallback(callback);
				ServerApi.getUserById(userId, resultReceiver.getReceiver());
	        }
	    }else{
	    	sendUserFetchEvent();
	    	sendChannelFetchEvent(false);
	    }
	}

	/**
	 * Persisted deleted ids are removed from the batch and marked requested so later scans skip
	 * them. A null persisted set leaves the list untouched.
	 */
	private void removeDeletedUsers(List<String> newUserList){
		if(!newUserList.isEmpty()){
			Set<String> alreadyDeletedUsers = ChannelStateManager.getDeletedUsers(WelreTorApplication.getInstance());
			if(alreadyDeletedUsers != null){
				newUserList.removeAll(alreadyDeletedUsers);
				mRequestedUserIdSet.addAll(alreadyDeletedUsers);
				mUserRequestCount = mUserRequestCount - alreadyDeletedUsers.size();
			}
		}
	}

	private void sendUserFetchEvent(){
	    if(mUserFetcherListener != null){
	        mUserFetcherListener.userFetchEvent();   
	    }
	}
	
	private void sendChannelFetchEvent(boolean state){
	    if(mFetcherListener != null){
	    	mFetcherListener.channelFetchEvent(state);   
	    }
	}
	
	private void sendMessageFetchEvent(){
	    if(mMessageFetcherListener != null){
	        mMessageFetcherListener.messageFetchEvent(); 
	    }
	}
	
	private void sendBlockedUserFetchEvent(){
	   if (mBlockedUserFetcherListener != null){
		   mBlockedUserFetcherListener.blockedUserFetchEvent();
	   }
	}
	
	/**
	 * A null stored set is treated as empty before merging. The session set is not cleared, and
	 * merging the same ids again leaves the stored set unchanged.
	 */
	private void saveDeletedUserIds(){
		if(!mDeletedUserIdSet.isEmpty()){
			Set<String> alreadyDeletedUsers = ChannelStateManager.getDeletedUsers(WelreTorApplication.getInstance());
			if(alreadyDeletedUsers == null){
				alreadyDeletedUsers = new HashSet<String>();
			}
			alreadyDeletedUsers.addAll(mDeletedUserIdSet);
			ChannelStateManager.setDeletedUsers(WelreTorApplication.getInstance(), alreadyDeletedUsers);
		}
	}
	

	/**
	 * Running, success and error all fire the same blocked-user event, so the listener cannot tell
	 * them apart.
	 */
	private class BlockedUserApiCallback implements ChannelReceiver.OnFinishedCallback {

		public BlockedUserApiCallback() {
		}

		@Override
		public void onSuccess(Bundle resultData) {
			sendBlockedUserFetchEvent();
		}

		@Override
		public void onError(Bundle resultData) {
			DDLog.e(TAG, "error fetching blocked users");
			sendBlockedUserFetchEvent();
		}

		@Override
		public void onRunning() {
			sendBlockedUserFetchEvent();
		}
	}
	
	/**
	 * user_id must be set before the callback is used; onError records it when the code is 1106.
	 */
	private class UserApiCallback implements ChannelReceiver.OnFinishedCallback {

		String user_id;
		
		public UserApiCallback() {
		}

		@Override
		public void onSuccess(Bundle resultData) {
		    // Only the last outstanding lookup fires the channel false and user events.
		    mUserRequestCount--;
		    if(mUserRequestCount <= 0){
		        sendChannelFetchEvent(false);
		        sendUserFetchEvent();
		    }
		}

		@Override
		public void onError(Bundle resultData) {
			// An absent ERROR_CODE reads as 0. The countdown fires the user event and persists
			// deleted ids at zero, while the channel false event fires on every error.
			int errorCode = resultData.getInt("ERROR_CODE");
			
			// 1106: the user has been deleted
			if(errorCode == 1106){
				mDeletedUserIdSet.add(user_id);
			}
			
			mUserRequestCount--;
			if(mUserRequestCount <= 0){
		        sendUserFetchEvent();
		        saveDeletedUserIds();
		    }
			
			sendChannelFetchEvent(false);
		}

		@Override
		public void onRunning() {
			sendChannelFetchEvent(true);
		}
	}
	
	private class RoomApiCallback implements ChannelReceiver.OnFinishedCallback {

		public RoomApiCallback() {
		}

		@Override
		public void onSuccess(Bundle resultData) {
			sendChannelFetchEvent(false);
		}

		@Override
		public void onError(Bundle resultData) {
			DDLog.e(TAG, "error fetching rooms");
			sendChannelFetchEvent(false);
		}

		@Override
		public void onRunning() {
			sendChannelFetchEvent(true);
		}
	}
	
	
	
	/**
	 * Success fires events only when the count reaches zero or below; onError fires both events at
	 * once, whatever the count.
	 */
	private class MessageApiCallback implements ChannelReceiver.OnFinishedCallback {

		public MessageApiCallback() {
		}

		@Override
		public void onSuccess(Bundle resultData) {
		    mRequestedRoomNumber--;
		    if(mRequestedRoomNumber <= 0){
		        sendChannelFetchEvent(false);
		        sendMessageFetchEvent();
		    }
		}

		@Override
		public void onError(Bundle resultData) {
			DDLog.e(TAG, "error fetching messages");
			mRequestedRoomNumber--;
            sendChannelFetchEvent(false);
            sendMessageFetchEvent();
		}

		@Override
		public void onRunning() {
			sendChannelFetchEvent(true);
		}
	}
	
	public interface UserFetcherListener{
	    //Sends done event if no fetching is done, or sends done event after all users are fetched
	    public void userFetchEvent();
	}
	
	public interface MessageFetcherListener{
	    //Sends done event if no fetching is done, or sends done event after all messages are fetched
	    public void messageFetchEvent();
	}
	
	public interface ChannelFetcherListener{
	    //Reports whether a fetch is currently running
	    public void channelFetchEvent(boolean state);
	}
	
	/**
	 * Fired by BlockedUserApiCallback on running, success and error.
	 */
	public interface BlockedUserFetcherListener{
		public void blockedUserFetchEvent();
	}
}
