/*
 * Twitter button on the profile. It reports connection state, supplies the icon and tracking name,
 * and hands connect, disconnect and activity results to one Twitter helper. Connecting and
 * disconnecting use the hosting Activity; disconnecting first asks for confirmation and then
 * refreshes the button through updateView. Viewing a profile opens the user's Twitter URL in the
 * in-app WebsiteFragmentActivity.
 */
package me.welretor.ui.user.profilev2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;

import me.welretor.R;
import me.welretor.image.Utils;
import me.welretor.social.Twitter;
import me.welretor.ui.phone.WebsiteFragmentActivity;

public class TwitterSocialButton extends BaseSocialButton {

    private Twitter twitter;

    public TwitterSocialButton(Context context) {
        this(context, null, 0);
    }

    public TwitterSocialButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwitterSocialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException when the button is constructed.
        twitter = new Twitter((Activity) context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the same helper instance that connectAccount uses, so a connect
        // flow started there can complete.
        twitter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getUserId() {
        return mUser.getTwitterUserName();
    }

    @Override
    public boolean isConnected() {
        // A static check, so every button instance reports the same state whichever user it
        // displays.
        return Twitter.isConnected();
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_twitter;
    }

    @Override
    public void disconnectAccount() {
        new AlertDialog.Builder(mContext)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.disconnect_twitter)
                .setMessage(R.string.settings_logout_confirm_message)
                .setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // updateView runs only after a confirmed disconnect, so the button shows
                        // the new state; choosing the negative button changes nothing.
                        twitter.disconnnectAccount((Activity) getContext());
                        updateView();
                    }
                })
                .setNegativeButton(R.string.settings_logout_confirm_no, null)
                .show();
    }

    @Override
    public void connectAccount() {
        twitter.connectAccount((Activity) mContext);
    }

    @Override
    public void viewProfile() {
        String url = Utils.createTwitterProfileUrl(mUser);
        Intent mTwitterIntent = new Intent(mContext, WebsiteFragmentActivity.class);
        // The URL is passed under the "ARGS" extra key to WebsiteFragmentActivity.
        mTwitterIntent.putExtra("ARGS", url);
        mContext.startActivity(mTwitterIntent);
    }

    @Override
    public String getNetworkTrackerConstant() {
        return "twitter";
    }
}
