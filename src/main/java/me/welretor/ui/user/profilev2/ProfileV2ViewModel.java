/*
 * Holds everything the profile screens show for one user: the user, interest groups, followers,
 * following, every badge and acquired badges, plus a status code. It is Serializable so it can be
 * passed through fragment argument bundles.
 */
package me.welretor.ui.user.profilev2;

import java.io.Serializable;
import java.util.List;

import me.welretor.model.Badge;
import me.welretor.model.User;
import me.welretor.model.UserGroup;

/**
 * Data for the User Profile
 */
public class ProfileV2ViewModel implements Serializable {

	/**
	 * Status codes. The loader sets only NOT_FOUND, so a profile that was found keeps status 0.
	 */
	public static final int LOADED = 1;
	public static final int ERROR = 2;
	public static final int NOT_FOUND = 3;

	@interface RequestState {

	}

	public String userId;
	public User user;
	public List<UserGroup> userGroupList;
	public List<User> following;
	public List<User> followers;
	public List<Badge> allBadges;
	public List<Badge> acquiredBadges;

	public int status;

	ProfileV2ViewModel(@RequestState int requestState, String userId) {
		this.status = requestState;
		this.userId = userId;
	}

	// Used for the Loader to set data.
	ProfileV2ViewModel() {

	}


	@Override
	public String toString() {
		return "ProfileV2ViewModel{" +
				"userId='" + userId + '\'' +
				", user=" + user +
				", userGroupList=" + userGroupList +
				", following=" + following +
				", followers=" + followers +
				", allBadges=" + allBadges +
				", acquiredBadges=" + acquiredBadges +
				", status=" + status +
				'}';
	}
}
