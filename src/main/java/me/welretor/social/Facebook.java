package me.welretor.social;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Facebook login helper built on BaseSocialProvider. The constructor builds the authorize URL.
 * retrieveAccessToken pulls the token out of the redirect URL's fragment, and getId sends it to
 * the Graph API to read the user's id. getId needs retrieveAccessToken to run first, since the
 * token is concatenated into the request URL.
 */
public class Facebook extends BaseSocialProvider {
	private String accessToken = null;
	private String authorizeUrl;
	private String callbackUrl;
	private String facebookConsumerKey;
	private String facebookConsumerSecret;
	private String facebookApplicationId;
	
	public Facebook(String authorizeUrlFormat, String facebookAppID, String callbackUrl, String consumerKey, String consumerSecret){
		
		facebookApplicationId = facebookAppID;
		this.callbackUrl = callbackUrl;
		facebookConsumerKey = consumerKey;
		facebookConsumerSecret = consumerSecret;
		
		// The format's first placeholder receives the application id and its second the callback
		// URL.
		authorizeUrl = String.format(authorizeUrlFormat, facebookApplicationId, this.callbackUrl);
	}
	
	public String getFacebookConsumerKey(){
		return facebookConsumerKey;
	}
	public String getFacebookConsumerSecret(){
		return facebookConsumerSecret;
	}
	
	public String getAuthorizeUrl() {
		return authorizeUrl;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void retrieveAccessToken(String callbackCallingUrl) {
		// For "cb#access_token=abc&expires_in=60", the fragment's first "&" part is
		// "access_token=abc", so the token becomes "abc". A URL with no fragment, or a first pair
		// with no "=", leaves the token null.
		String []urlFragment = callbackCallingUrl.split("#");
		if (urlFragment.length < 2) {
			accessToken = null;
			return;
		}
		String []tokenPair = urlFragment[1].split("&")[0].split("=");
		accessToken = tokenPair.length > 1 ? tokenPair[1] : null;
	}

	public String getAccessToken(){
		return accessToken;
	}

	public String getId(){
		
		String verifyUrl = "https://graph.facebook.com/me?access_token=" + accessToken;
		String partnerId;
		try {
			FaceBookUserIdTask userIdTask = new FaceBookUserIdTask();
			// Runs the task and waits on get() for its result, so the caller blocks until the
			// request finishes. An interruption or a failed task yields null.
			partnerId = userIdTask.execute(verifyUrl).get();
		} catch (InterruptedException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING,"Error retrieving id.", e);

			partnerId = null;
		} catch (ExecutionException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING,"Error retrieving id.", e);

			partnerId = null;
		}
			
		return partnerId;		
	}
	
	
	/**
	 * Gson target for the Graph response; only the "id" field is read and other fields are
	 * ignored.
	 */
	public static class PartnerUser {
		
		String id;
	}
	
	class FaceBookUserIdTask extends AsyncTask<String, Void, String> {
	     @Override
	     protected String doInBackground(String... urls){
	    	 
	    	 String partnerId;
	    	 try {
	    		
	    		 HttpGet request = new HttpGet(urls[0]);
					
		        HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(request);
				
				InputStream in = response.getEntity().getContent();
				
				Gson gson = new Gson();
				PartnerUser partnerUser = gson.fromJson(new InputStreamReader(in), PartnerUser.class);
				
				partnerId =  partnerUser.id;	

	    	 } catch (Exception e) {
	    		Logger.getLogger(getClass().getName()).log(Level.WARNING,"Error retrieving id.", e);

	    		partnerId = null;
	    	 }
	    	 
	    	 return partnerId;
	    	 
	     }

	}
}
