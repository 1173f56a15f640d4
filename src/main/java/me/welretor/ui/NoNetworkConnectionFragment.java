/*
 * Shows or hides a no-connection panel with a slide animation and sets its message, using a string
 * resource when the given message is blank. onCreateView must run first: it loads both animations
 * and binds mContainer and mErrorMessageTextView, and until then show and hide do nothing because
 * mContainer is still null.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.welretor.R;

import org.apache.commons.lang3.StringUtils;

public class NoNetworkConnectionFragment extends Fragment {

    private Animation outAnimation;
    private Animation inAnimation;

    @InjectView(R.id.no_connection_message_textview)
    TextView mErrorMessageTextView;

    @InjectView(R.id.no_connection_parent_layout)
    LinearLayout mContainer;

    /**
     * The panel is made visible before the animation starts so that the slide is drawn.
     */
    public void showNoNetworkErrorFrame() {
        if (mContainer != null) {
            mContainer.setVisibility(View.VISIBLE);
            mContainer.startAnimation(inAnimation);
        }
    }

    public void hideNoNetworkErrorFrame() {
        if (mContainer != null) {
            mContainer.setVisibility(View.GONE);
            mContainer.startAnimation(outAnimation);
        }
    }

    /**
     * StringUtils.isBlank treats null, empty and whitespace-only text alike, so all three show the
     * default message. There is no null check on the text view here, so this must be called after
     * onCreateView.
     */
    public void setErrorMessageText(String message) {
        String text = StringUtils.isBlank(message) ? getString(R.string.no_network_connection_found_) : message;
        mErrorMessageTextView.setText(text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);

        View rootView = inflater.inflate(R.layout.no_connection_layout, container, false);

        // Fills the annotated fields from rootView before it is returned, so they are set by the
        // time the fragment's view exists.
        ButterKnife.inject(this, rootView);
        return rootView;
    }
}
