package me.welretor.ui.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Receives the e-mailed sign-in link ("magic link", https://android.app.example/auth/magiclink?code=...) that
 * AutomaticLoginActivity asks the identity server to send, and hands its code to the sign-in flow, which
 * exchanges it for a token (OnboardingFlowActivity state AUTMATIC_LOGIN_AUTHENTICATION). It shows nothing.
 */
public class MagicLinkActivity extends Activity {

    /**
     * Name of the link's query parameter that carries the sign-in code.
     */
    public static final String CODE_PARAMETER = "code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri link = getIntent().getData();
        // A link with no data or no code query parameter still opens the sign-in flow, only
        // without a code to exchange.
        String code = link != null ? link.getQueryParameter(CODE_PARAMETER) : null;
        Intent intent = code != null
                ? OnboardingFlowActivity.createIntent(this, code)
                : OnboardingFlowActivity.createIntent(this);
        // The link is opened from the mail app's task: go back to the app's own task, on top of its sign-in flow
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finished at once, so this screenless activity never stays in the mail app's task or its
        // back stack.
        finish();
    }
}
