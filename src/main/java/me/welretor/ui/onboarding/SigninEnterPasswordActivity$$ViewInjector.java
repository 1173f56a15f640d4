/*
 * Binds and clears the views of SigninEnterPasswordActivity. It calls the SignInBaseActivity
 * binder first, so the inherited fields are set as well. inject finds the visibility icon, the
 * password field and the reset link by id through the finder, which requires each view to exist,
 * and casts each one. reset calls the base reset and then sets these three fields to null.
 */
package me.welretor.ui.onboarding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;

public class SigninEnterPasswordActivity$$ViewInjector {
    public static void inject(final ButterKnife.Finder finder, final me.welretor.ui.onboarding.SigninEnterPasswordActivity target, Object source) {
        SignInBaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.password_visibility, "field 'password_visibility'");
        target.password_visibility = (ImageView) view;
        view = finder.findRequiredView(source, R.id.password, "field 'password'");
        target.password = (EditText) view;
        view = finder.findRequiredView(source, R.id.reset_password, "field 'resetPassword'");
        target.resetPassword = (TextView) view;
    }

    public static void reset(me.welretor.ui.onboarding.SigninEnterPasswordActivity target) {
        SignInBaseActivity$$ViewInjector.reset(target);
        target.password_visibility = null;
        target.password = null;
        target.resetPassword = null;
    }
}
