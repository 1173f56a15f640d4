/*
 * Holds the shared state of a confirmation card: the button's text resource, its click listener
 * and a primary color, which subclasses read back while building their views. Only the text
 * resource is written to the saved state bundle. The color is recomputed from the activity in each
 * onCreate.
 */
package me.welretor.ui.confirmationcard;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.View;

import me.welretor.ui.util.UIUtils;

public class BaseConfirmationCardFragment extends Fragment {
    private static final String STATE_CARD_BUTTON_TEXT = "card_button_text";

    private View.OnClickListener mCardButtonListener;

    private int mCardButtonText;
    private int mPrimaryColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The current value is the fallback, so a bundle without the key leaves any text that
            // was set before onCreate.
            mCardButtonText = savedInstanceState.getInt(STATE_CARD_BUTTON_TEXT, mCardButtonText);
        }
        // Runs after any setPrimaryColor call made before onCreate, so such a value is replaced
        // here.
        mPrimaryColor = UIUtils.getPrimaryColor(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CARD_BUTTON_TEXT, mCardButtonText);
    }

    @StringRes
    protected int getCardButtonText() {
        return mCardButtonText;
    }

    protected void setCardButtonText(@StringRes int cardButtonText) {
        mCardButtonText = cardButtonText;
    }

    protected View.OnClickListener getCardButtonListener() {
        return mCardButtonListener;
    }

    protected void setCardButtonListener(View.OnClickListener cardButtonListener) {
        mCardButtonListener = cardButtonListener;
    }

    @ColorRes
    protected int getPrimaryColor() {
        return mPrimaryColor;
    }

    protected void setPrimaryColor(@ColorRes int cardButtonColor) {
        this.mPrimaryColor = cardButtonColor;
    }
}
