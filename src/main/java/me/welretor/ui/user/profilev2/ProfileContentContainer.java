/*
 * Gives a profile content column a minimum height taken from the main tab activity's root
 * container, less 48dp, once the first layout pass has run. In any other host activity, or when
 * the root container is not found, no minimum height is set.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import me.welretor.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.ui.DDContentFragmentContainer;
import me.welretor.ui.util.UIUtils;

public class ProfileContentContainer extends LinearLayout {
    private int height;


    public ProfileContentContainer(Context context) {
        this(context, null);
    }

    public ProfileContentContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileContentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getContext() instanceof MainTabActivity){
            final DDContentFragmentContainer fragmentContainer = (DDContentFragmentContainer) ((MainTabActivity)getContext()).findViewById(R.id.root_container);
            if(fragmentContainer != null){
                fragmentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so it runs only once. If 48dp converts
                        // to 144px, a 1920px container yields a minimum height of 1776.
                        fragmentContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int baseContainerHeight = fragmentContainer.getContainerHeight();
                        height = (baseContainerHeight - UIUtils.convertDPtoPX(48, getContext()));
                        setMinimumHeight(height);
                    }
                });
            }
        }
    }
}
