/*
 * Binds and unbinds the views of OpenEmailActivity: inject first runs the SignInBaseActivity
 * bindings and then sets emailSentView, while reset clears the base bindings and nulls that field.
 */
package me.welretor.ui.onboarding;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;

public class OpenEmailActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final me.welretor.ui.onboarding.OpenEmailActivity target, Object source) {
        me.welretor.ui.onboarding.SignInBaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        // findRequiredView fails when the layout lacks email_sent_message, and the quoted
        // description names the field in that error.
        view = finder.findRequiredView(source, R.id.email_sent_message, "field 'emailSentView'");
        target.emailSentView = (TextView) view;
    }

    public static void reset(me.welretor.ui.onboarding.OpenEmailActivity target) {
        me.welretor.ui.onboarding.SignInBaseActivity$$ViewInjector.reset(target);
        target.emailSentView = null;
    }
}
