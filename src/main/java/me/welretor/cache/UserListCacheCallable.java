/*
 * Writes a list of users into the local store through UserDAO, either as a plain group list, as
 * followers of a user, or as users a user follows, depending on the Type given. It extends
 * ListCacheCallable and uses the context and eventCache fields it inherits, and its cacheData
 * always returns null.
 */
package me.welretor.cache;

import java.util.List;

import me.welretor.cache.service.ListCacheCallable;
import me.welretor.db.dao.UserDAO;
import me.welretor.model.User;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class UserListCacheCallable< T > extends ListCacheCallable<T> {
	
	private static final String TAG = LogUtils.getTag(UserListCacheCallable.class);
	
	private List<User> data;
	private UserDAO userDAO;
	private Type type = Type.List;
	private String groupId;
	private String callingUserId;
	
	public UserListCacheCallable(UserDAO userDAO, List<User> data, Type type) {
		super(userDAO, data);
		this.userDAO = userDAO;
		this.data = data;
		this.type = type;
	}
	
	public UserListCacheCallable(UserDAO userDAO, List<User> data, Type type, String groupId) {
		this(userDAO, data, type);
		this.groupId = groupId;
	}
	
	public UserListCacheCallable(UserDAO userDAO, List<User> data, Type type, String groupId, String callingUserId) {
		this(userDAO, data, type, groupId);
		this.callingUserId = callingUserId;
	}
	
	@Override
	protected T cacheData() throws Exception {
		// Null or empty data skips caching and only logs a warning.
		if(data != null && !data.isEmpty()) {
			switch(this.type) { 
				case List:
					// groupId is null when the three-argument constructor was used.
					userDAO.cacheAllUsers(context, data, groupId);
					break;
				case Follower:
					// Follower and Following modes reject a null, empty or whitespace user id by
					// throwing from cacheData, before anything is written.
					if(StringUtils.isBlank(callingUserId)) {
						throw new IllegalArgumentException("To cache follower, Followed user id must be provided ");
					}
					userDAO.cacheFollowers(context, data, callingUserId);
					break;
				case Following:
					if(StringUtils.isBlank(callingUserId)) {
						throw new IllegalArgumentException("To cache following, calling user id must be provided ");
					}
					userDAO.cacheFollowing(context, data, callingUserId);
					break;
			}
		} else {
			DDLog.w(TAG, eventCache.type() + " List is empty...nothing to cache");
		}
		return null;
	}

	public enum Type {
		List, Follower, Following
	}
}
