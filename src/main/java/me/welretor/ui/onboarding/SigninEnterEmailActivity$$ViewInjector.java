/*
 * Binds and clears the views of SigninEnterEmailActivity. It runs the SignInBaseActivity binder
 * first, so the inherited fields are set before the three email-screen fields. inject finds each
 * view by id through the finder, which requires the view to exist, and casts it to the field's
 * widget type. reset calls the base reset and then sets the same three fields to null.
 */
package me.welretor.ui.onboarding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;

public class SigninEnterEmailActivity$$ViewInjector {
    public static void inject(final ButterKnife.Finder finder, final me.welretor.ui.onboarding.SigninEnterEmailActivity target, Object source) {
        SignInBaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.emailAddress, "field 'emailAddress'");
        target.emailAddress = (EditText) view;
        view = finder.findRequiredView(source, R.id.tos, "field 'tos'");
        target.tos = (CheckBox) view;
        view = finder.findRequiredView(source, R.id.privacy_policy_textView, "field 'privacyPolicyText'");
        target.privacyPolicyText = (TextView) view;
    }

    public static void reset(me.welretor.ui.onboarding.SigninEnterEmailActivity target) {
        SignInBaseActivity$$ViewInjector.reset(target);
        target.emailAddress = null;
        target.tos = null;
        target.privacyPolicyText = null;
    }
}
