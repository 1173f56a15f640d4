package me.welretor.social;

import android.content.Context;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.requests.OAuthTokenRequest;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.events.SocialNetworkStateUpdatedEvent;
import me.welretor.model.OAuthPartner;
import me.welretor.model.User;
import me.welretor.ui.UserUpdateContentProviderTask;

/**
 * Server-side handling of a user's social network link. Each method sends one ServerApi request
 * with a progress-dialog callback. On success it updates the in-memory user in
 * WelreTorApplication, calls the UpdateUserCallback and posts SocialNetworkStateUpdatedEvent on
 * EventBus. deleteToken and updateToken only change the OAuth token, then refetch the full user
 * through getUser. updateUser sends the changed field directly and uses the user it gets back.
 */
public abstract class BaseSocialProvider {

    public static final String FACEBOOK_USER_ID = "FacebookUserId";
	
	public static void deleteToken(Context context, OAuthPartner oauthPartner, final UpdateUserCallback callback) {
						
		// The current user is read before the request so its id is at hand when the callback runs.
		final User user = StateManager.getUser(context);
		
		ServerApi.deleteUserOAuthToken(oauthPartner, new NetworkRequestProgressDialogCallback<Boolean>(context, R.string.disconnecting_, R.string.disconnected_) {
			@Override
			public void onResult(final ApiResponse<Boolean> response) {

				// A successful delete is followed by a fresh fetch, so memory, local storage and
				// listeners see the server's updated user.
				getUser(user.getId(), this.context, callback);

            }

            @Override
            public void onError(final ResponseException error) {
            }

        });

    }
	
	public void updateToken(Context context,OAuthPartner oauthPartner, final OAuthTokenRequest token, final UpdateUserCallback callback){
		final User user = StateManager.getUser(context);
		
		ServerApi.updateUserOAuthToken(oauthPartner,token, new NetworkRequestProgressDialogCallback<Boolean>(context, R.string.login_with_partner, R.string.login_successful) {
			@Override
			public void onResult(final ApiResponse<Boolean> response) {

                getUser(user.getId(), this.context, callback);

            }
            @Override
            public void onError(final ResponseException error) {
                if (callback != null) {
                    // A failure is reported to the caller as a null user.
                    callback.userUpdated(null);
                }

            }
        });
    }
	
	public void updateUser(String tokenKey, String accessToken, Context context, final UpdateUserCallback callback){
		    // The delta holds one entry, for example "FacebookUserId" mapped to a token. A null
		    // token selects the logging-out dialog strings instead of the login ones.
		    HashMap<String, String> userDelta = new HashMap<String,String>();
		    userDelta.put(tokenKey, accessToken);
	        ServerApi.updateUser(userDelta, new NetworkRequestProgressDialogCallback<User>(context, accessToken == null ? R.string.logging_out : R.string.login_with_partner, accessToken == null ? R.string.logout : R.string.login_successful) {

	            @Override
	            public void onResult(final ApiResponse<User> response) {
	            	// first update the user object in memory
	        		((WelreTorApplication)this.context.getApplicationContext()).updateUser(response.getValue());

	            	   // then post
	                if (callback != null) {
	                    callback.userUpdated(response.getValue());
	                }
	             
	                
	                EventBus.getDefault().post(new SocialNetworkStateUpdatedEvent(response.getValue()));
	            }

	            @Override
	            public void onError(final ResponseException error) {
	            	if (callback != null) {
                        callback.userUpdated(null);
                    }
	            }
	        });
	}
	
	
	 private static void getUser(String userId, Context context, final UpdateUserCallback callback){
		//get the user
	 	ServerApi.getUserById(userId, new NetworkRequestProgressDialogCallback<User>(context, R.string.updating_results) {
	 		@Override
	 		public void onResult(ApiResponse<User> response) {
	 			// This is the shared ending for both token methods: update memory, persist the
	 			// user through UserUpdateContentProviderTask, notify the caller, then broadcast
	 			// the event.
	 			User user = response.getValue();

	 			// update the user object in memory
	 			((WelreTorApplication)this.context.getApplicationContext()).updateUser(user);

	            // update locally stored user object
	            new UserUpdateContentProviderTask(this.context.getApplicationContext()).execute(user);
	 			
	            callback.userUpdated(user);

					
				EventBus.getDefault().post(new SocialNetworkStateUpdatedEvent(user));
	 		}

	 		@Override
	 		public void onError(ResponseException error) {
                if (callback != null) {
                    callback.userUpdated(null);
                }
	 		}
		});

	 }
	
	
		
}
