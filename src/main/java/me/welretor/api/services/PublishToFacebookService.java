/*
 * Publishes a message, with an optional image Uri, through a FacebookSessionManager and stops
 * itself once the manager reports a final state. onStartCommand creates the callback and manager
 * once per service instance, reads both extras and starts the publish. The CallBack relays every
 * state as a FacebookPublishStatusEvent and decides whether the service stops.
 */
package me.welretor.api.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.events.FacebookPublishStatusEvent;
import me.welretor.social.FacebookSessionManager;

/**
 * Service that publishes a message and an optional photo to Facebook.
 *
 */
public class PublishToFacebookService extends Service {
    private static final String TAG = PublishToFacebookService.class.getSimpleName();
    public static final String IMAGE_URL_KEY = "imageUrl";
    public static final String ITEM_MESSAGE_KEY = "message";

    private Context mContext;
    private String mMessage;
    private Uri mPhotoUri = null;
    private FacebookSessionManager mFacebookSM;
    private CallBack mCallback;

    /**
     * The Uri goes in as a Parcelable extra and is read back with getParcelableExtra in
     * onStartCommand.
     */
    public static Intent createIntent(Context context, String message, Uri imageUri) {
        Intent intent = new Intent(context, PublishToFacebookService.class);
        intent.putExtra(ITEM_MESSAGE_KEY, message);
        intent.putExtra(IMAGE_URL_KEY, imageUri);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = getBaseContext().getApplicationContext();

        // The callback and manager are kept across start commands, so a second start reuses the
        // same session manager.
        if (mCallback == null)
            mCallback = new CallBack();

        if (mFacebookSM == null)
            mFacebookSM = new FacebookSessionManager(mContext, mCallback);

        mMessage = intent.getStringExtra(ITEM_MESSAGE_KEY);
        mPhotoUri = intent.getParcelableExtra(IMAGE_URL_KEY);

        mFacebookSM.publishToFacebook(mMessage, mPhotoUri);

        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed unless start intents are still pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mFacebookSM.clearFacebookSM();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showErrorMessageAndQuit(final String errorMessage) {
        Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
        stopSelf();
    }

    private class CallBack implements FacebookSessionManager.FacebookCallback {

        @Override
        public void updateUIState(FacebookSessionManager.FacebookState state) {
            EventBus.getDefault().post(new FacebookPublishStatusEvent(state));

            // ERROR_CLEAR_TOKEN closes the session and leaves the service running; a posting error
            // turns off the push-to-Facebook setting, shows a Toast and stops; every other state
            // stops the service at once.
            if (state == FacebookSessionManager.FacebookState.ERROR_CLEAR_TOKEN) {
                mFacebookSM.closeSession(true);
            } else if (state == FacebookSessionManager.FacebookState.POST_TO_FACEBOOK_ERROR) {
                StateManager.setPushToFacebook(mContext, false);
                showErrorMessageAndQuit(getResources().getString(R.string.post_failed_facebook));
            } else {
                stopSelf();
            }
        }

        @Override
        public void updateFacebookUserId(String result) {
        }
    }
}
