package me.welretor.api;

import android.app.Activity;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import me.welretor.StateManager;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.auth.IdentityCredential;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.api.services.ResponseException;
import me.welretor.model.GlobalUser;
import me.welretor.model.User;
import me.welretor.onboarding.IdentityAuthenticator;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.onboarding.AuthenticationHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The network layer (ServerApi, its services, the identity request stack and credential store) against the
 * stand-in server, in identity mode, signed in as the sign-in screens do (AuthenticationHandler, then StateManager).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private static StandInServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new StandInServer().start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** Runs the main looper (where Volley delivers) until the call has answered. */
    private static Object await(AtomicReference<Object> answer) {
        // At most 300 rounds of 100 ms, about 30 seconds; with no answer by then it returns null,
        // which every caller's instanceof check rejects with "null" as its message.
        for (int i = 0; i < 300 && answer.get() == null; i++) {
            // Volley delivers on the main looper, so answers are only handed over while it is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);  // real time: the stand-in answers on its own threads
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return answer.get();
    }

    /** Signs in through the app's handler; the GlobalUser, or the ResponseException it reports. */
    private static Object signIn(String email, String password) {
        // Any started activity will do as the handler's context.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<Object> answer = new AtomicReference<>();
        AuthenticationHandler handler = new AuthenticationHandler(screen);
        // These tests need identity mode; the other mode signs in differently.
        assertTrue(handler.isIdentityService());
        handler.setListener(new IdentityAuthenticator.AuthenticatorListener() {
            public void onAuthenticationSuccess(GlobalUser user) {
                // The same two calls the sign-in screens make on success, so later calls find the
                // signed-in user.
                StateManager.keepUsername(screen, user.getUserName());
                StateManager.setGlobalUser(screen, user);
                answer.set(user);
            }

            public void onAuthenticationError(String email, ResponseException e) {
                answer.set(e);
            }
        });
        handler.authenticate(email, password);
        return await(answer);
    }

    /** The User that ServerApi.getUserById gives, or the ResponseException it reports. */
    private static Object getUser(String userId) {
        final AtomicReference<Object> answer = new AtomicReference<>();
        ServerApi.getUserById(userId, new NetworkRequestCallBack<User>() {
            protected void handleResponse(ApiResponse<User> response) {
                answer.set(response.getValue());
            }

            protected void handleServerError(ResponseException error) {
                answer.set(error);
            }
        });
        return await(answer);
    }

    private static IdentityCredential storedCredential() {
        return new SharedPrefIdentityCrendentialStore(RuntimeEnvironment.getApplication()).get();
    }

    // One test for the signed-in calls: the request queue and its credential store are static, made with the
    // first test's application, so a second signed-in test would read another application's preferences.
    @Test
    public void signedInCallsCarryTheBearerTokenAndAreParsedIntoModelsOrFailWithTheServersCode() {
        Object signedIn = signIn("ada@example.com", "ada-password");
        assertTrue(String.valueOf(signedIn), signedIn instanceof GlobalUser);
        assertEquals("ada@example.com", StateManager.getGlobalUser(RuntimeEnvironment.getApplication()).getUserName());
        // Kept before the tokens expire, so the refreshed access token can be compared with it.
        IdentityCredential tokens = storedCredential();
        assertTrue(tokens.getAccessToken().length() > 0 && tokens.getRefreshToken().length() > 0);

        // "me" is whoever the Bearer token names; without it the stand-in answers 401.
        Object me = getUser("me");
        assertTrue(String.valueOf(me), me instanceof User);
        assertEquals("1001", ((User) me).getId());
        assertEquals("Ada", ((User) me).getFirstName());
        assertEquals("Lovelace", ((User) me).getLastName());

        Object unknown = getUser("no-such-user");
        assertTrue(String.valueOf(unknown), unknown instanceof ResponseException);
        // The server's own error code reaches the caller inside the ResponseException.
        assertEquals(1106, ((ResponseException) unknown).getErrorCode());

        // An expired token: the 401 is answered by one refresh (refresh_token grant) and the call is sent again.
        sServer.expireAccessTokens();
        Object again = getUser("me");
        assertTrue(String.valueOf(again), again instanceof User);
        // The refresh stored a new access token in place of the old one.
        assertTrue(!tokens.getAccessToken().equals(storedCredential().getAccessToken()));
    }

    @Test
    public void aWrongPasswordArrivesAsAResponseExceptionWithTheIdentityServersCode() {
        Object refused = signIn("ada@example.com", "not-her-password");
        assertTrue(String.valueOf(refused), refused instanceof ResponseException);
        // invalid_grant, "invalid" credentials: 2500 (2501 expired, 2502 locked)
        assertEquals(2500, ((ResponseException) refused).getErrorCode());
        // A refused sign-in stores no access token.
        assertEquals("", storedCredential().getAccessToken());
    }
}
