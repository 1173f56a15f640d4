/*
 * Runs the LinkedIn code exchange and profile import off the main thread, and posts shares with
 * the stored token. processResult checks the redirect and starts ProfileTask. Its doInBackground
 * makes two calls through the shared request helper, and its onPostExecute hands the Member to
 * onProfile on the main thread. onProfile persists the token, then either saves the member id
 * through updateUser or converts the Member locally, and calls deliver. postToLinkedIn is static
 * and relies only on the token persisted by an earlier successful import.
 */
package me.welretor.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.WelreTorApplication;
import me.welretor.model.User;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * LinkedIn for the app: connecting the account and importing the profile (WebOAuthActivity in LinkedIn mode),
 * and sharing a check-in (UpdateFragment).
 * OAuth 2 authorization code: WebOAuthActivity shows the authorization page; LinkedIn sends the browser back to
 * the callback URL with ?code=&state=, and processResult exchanges the code for an access token (kept for
 * postToLinkedIn) and reads the member's profile. The LoginCallback then gets an Intent with the profile as a
 * User (WebOAuthActivity.INTENT_RESULT_USER), or null when it failed. With setSaveUser(true) (connecting the
 * account) the member id is first stored on the user on the event server (the "LinkedInId" field) and the
 * Intent holds the user as the server returns it.
 * The LinkedIn API base is R.string.linkedin_api_url; the client id and callback come from WelreTorApplication.
 */
public class LinkedIn extends BaseSocialProvider {

    /**
     * Field name under which updateUser stores the member id on the event server's user.
     */
    public static final String LINKEDIN_ID = "LinkedInId";

    private static final String TAG = LinkedIn.class.getSimpleName();
    /**
     * StateManager key of the access token: onProfile writes it and postToLinkedIn reads it.
     */
    private static final String ACCESS_TOKEN_KEY = "linkedInAccessToken";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public interface LoginCallback {
        void onResult(Intent intent);
    }

    private final Activity mActivity;
    private final LoginCallback mCallback;
    /**
     * When false (the default), the profile is converted locally and no server call is made.
     */
    private boolean mSaveUser;
    /**
     * Set from the start of an exchange until onProfile ends it on each of its paths; while it is
     * set, processResult drops further redirects.
     */
    private boolean mProcessing;

    public LinkedIn(Activity activity, LoginCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void setSaveUser(boolean saveUser) {
        mSaveUser = saveUser;
    }

    /**
     * @param url the callback URL LinkedIn redirected to, with the authorization code.
     */
    public void processResult(String url) {
        // A second callback URL that arrives while an exchange runs gets no result at all, so the
        // LoginCallback hears once per exchange.
        if (mProcessing) {
            return;
        }
        Uri uri = Uri.parse(url);
        String code = uri.getQueryParameter("code");
        // The state must equal WebOAuthActivity.STATE_CODE. A redirect carrying only an error
        // parameter has no code, so its error value is logged and null is delivered at once,
        // leaving mProcessing false.
        if (StringUtils.isBlank(code) || !WebOAuthActivity.STATE_CODE.equals(uri.getQueryParameter("state"))) {
            DDLog.w(TAG, "LinkedIn sign-in refused: " + uri.getQueryParameter("error"));
            mCallback.onResult(null);
            return;
        }
        // Set before execute, so a redirect that arrives while the task runs is ignored.
        mProcessing = true;
        new ProfileTask().execute(code);
    }

    /**
     * Shares the text on the member's LinkedIn feed, in the background, with the token of the last sign-in.
     */
    public static void postToLinkedIn(final String text) {
        final WelreTorApplication app = WelreTorApplication.getInstance();
        // A blank token means no earlier import succeeded: nothing is sent and the caller is not
        // told.
        final String token = StateManager.getPersistedString(app, ACCESS_TOKEN_KEY);
        if (StringUtils.isBlank(token)) {
            DDLog.w(TAG, "Not signed in to LinkedIn; nothing shared");
            return;
        }
        // Paths are appended directly, so the configured API base must end with a slash.
        final String sharesUrl = app.getString(R.string.linkedin_api_url) + "v1/people/~/shares?format=json";
        // Fire-and-forget: failures are only logged and nothing reports back to the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The body sent is {"comment": text, "visibility": {"code": "anyone"}}.
                JsonObject visibility = new JsonObject();
                visibility.addProperty("code", "anyone");
                JsonObject share = new JsonObject();
                share.addProperty("comment", text);
                share.add("visibility", visibility);
                try {
                    request(sharesUrl, token, "application/json", share.toString());
                } catch (IOException e) {
                    DDLog.e(TAG, "Sharing on LinkedIn failed", e);
                }
            }
        }, "linkedin-share").start();
    }

    /**
     * Callers pass a non-null user. On the save path, the id put in the result comes from the
     * server's copy of the user.
     */
    private void deliver(User user) {
        Intent intent = new Intent();
        intent.putExtra(WebOAuthActivity.INTENT_ARG_MODE, WebOAuthActivity.MODE_LINKEDIN);
        intent.putExtra(WebOAuthActivity.INTENT_RESULT_USER, user);
        intent.putExtra(WebOAuthActivity.INTENT_RESULT_USER_ID, user.getLinkedInId());
        mCallback.onResult(intent);
    }

    /**
     * Runs on the main thread. A null or id-less Member, which is what every failure in
     * doInBackground produces, ends with a null result.
     */
    private void onProfile(final Member member) {
        if (member == null || StringUtils.isBlank(member.id)) {
            mProcessing = false;
            mCallback.onResult(null);
            return;
        }
        // The token is kept before the optional server save, so sharing still works if saving the
        // id fails.
        StateManager.keepString(WelreTorApplication.getInstance(), ACCESS_TOKEN_KEY, member.accessToken);
        if (mSaveUser) {
            updateUser(LINKEDIN_ID, member.id, mActivity, new UpdateUserCallback() {
                @Override
                public void userUpdated(User user) {
                    // Cleared only once the server has answered, so redirects stay ignored until
                    // then.
                    mProcessing = false;
                    if (user == null) {
                        mCallback.onResult(null);
                    } else {
                        deliver(user);
                    }
                }
            });
        } else {
            mProcessing = false;
            deliver(member.toUser());
        }
    }

    private class ProfileTask extends AsyncTask<String, Void, Member> {
        /**
         * These initializers run when processResult constructs the task, on the calling thread,
         * before doInBackground.
         */
        private final String mApiUrl = mActivity.getString(R.string.linkedin_api_url);
        private final String mClientId = WelreTorApplication.getInstance().getLinkedInAppId();
        private final String mCallbackUrl = WelreTorApplication.getInstance().getLinkedInCallbackUrl();

        @Override
        protected Member doInBackground(String... codes) {
            try {
                // Each value is URL-encoded; for example, a code containing a/b is sent as a%2Fb.
                // redirect_uri must match the callback the code was issued for.
                String form = "grant_type=authorization_code"
                        + "&code=" + URLEncoder.encode(codes[0], "UTF-8")
                        + "&redirect_uri=" + URLEncoder.encode(mCallbackUrl, "UTF-8")
                        + "&client_id=" + URLEncoder.encode(mClientId, "UTF-8");
                Gson gson = new Gson();
                // No Bearer header here: the app is identified by client_id in the form.
                TokenResponse token = gson.fromJson(request(mApiUrl + "oauth/v2/accessToken", null,
                        "application/x-www-form-urlencoded", form), TokenResponse.class);
                if (token == null || StringUtils.isBlank(token.access_token)) {
                    return null;
                }
                // The profile call carries the new token. The token is attached to the Member
                // afterwards so that onProfile can persist it.
                Member member = gson.fromJson(request(mApiUrl + "v1/people/~?format=json", token.access_token, null, null), Member.class);
                if (member != null) {
                    member.accessToken = token.access_token;
                }
                return member;
            } catch (IOException | RuntimeException e) {
                DDLog.e(TAG, "LinkedIn profile import failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Member member) {
            onProfile(member);
        }
    }

    /**
     * GET (no body) or POST to LinkedIn; answers the body of a 2xx response and throws for anything else.
     */
    private static String request(String url, String accessToken, String contentType, String body) throws IOException {
        // The connection is disconnected in finally, also when a non-2xx status throws.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestProperty("Accept", "application/json");
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            // A body makes the call a POST; without one the default GET is used and contentType is
            // ignored.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(UTF8));
                out.close();
            }
            int status = connection.getResponseCode();
            // Integer division groups the statuses: 200 or 201 gives 2 and passes, while 401 gives
            // 4 and throws before the body is read.
            if (status / 100 != 2) {
                throw new IOException("LinkedIn answered " + status + " to " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return new String(bytes.toByteArray(), UTF8);
        } finally {
            connection.disconnect();
        }
    }

    /** The token endpoint's answer (OAuth 2 field names). */
    private static class TokenResponse {
        /**
         * Gson matches JSON names to field names as written, hence the underscore.
         */
        String access_token;
        long expires_in;
    }

    /** The member profile fields the import uses. */
    private static class Member {
        String id;
        String firstName;
        String lastName;
        String headline;
        String pictureUrl;
        Positions positions;
        /**
         * transient keeps Gson from reading or writing it; it is filled in after parsing.
         */
        transient String accessToken;

        User toUser() {
            User user = new User();
            user.setLinkedInId(id);
            user.setFirstName(firstName);
            user.setLastName(lastName);
            user.setImageUrl(pictureUrl);
            // Takes the first position marked isCurrent, else the first one listed. With [A, B
            // current, C], B wins and the loop stops; with none current, A stays.
            Position current = null;
            if (positions != null && positions.values != null) {
                for (Position position : positions.values) {
                    if (current == null || position.isCurrent) {
                        current = position;
                        if (position.isCurrent) {
                            break;
                        }
                    }
                }
            }
            // A blank or missing current title falls back to the headline, as does having no
            // positions.
            user.setTitle(current != null && StringUtils.isNotBlank(current.title) ? current.title : headline);
            // The company is left unset when there is no chosen position or it has no company.
            if (current != null && current.company != null) {
                user.setCompany(current.company.name);
            }
            return user;
        }
    }

    private static class Positions {
        List<Position> values;
    }

    private static class Position {
        String title;
        boolean isCurrent;
        Company company;
    }

    private static class Company {
        String name;
    }
}
