/*
 * Shows a full-screen, transparent, non-cancelable dialog holding a FabProgressIndicatorView that
 * callers drive with progress updates. onCreateView inflates the layout, binds the indicator
 * through ButterKnife and hands it the animation-complete listener. onStart sizes the window,
 * starts the indicator animation and notifies the visibility listener. Both listeners are cleared
 * in onStop, so a caller that shows the dialog again has to set them again.
 */
package me.welretor.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.welretor.R;
import me.welretor.progressindicatorfab.FabProgressIndicatorView;

public class EventPickerDialogFragment extends DialogFragment {
    @InjectView(R.id.event_picker_progress)
    FabProgressIndicatorView mFabProgressIndicatorView;
    private EventPickerDialogVisibilityListener mEventPickerDialogVisibilityListener;
    private float mCurrentProgress;
    private FabProgressIndicatorView.AnimationCompleteListener mAnimationCompleteListener;
    
    /**
     * Progress calls made before the view is bound, or after the fragment is detached, are
     * dropped, and mCurrentProgress keeps its old value.
     */
    public void setProgress(float progress, @DrawableRes int iconRes) {
        if (isAdded() && mFabProgressIndicatorView != null) {
            mFabProgressIndicatorView.setProgress(progress, iconRes, true);
            mCurrentProgress = progress;
        }
    }

    public void setBrandColor(int color) {
        if (isAdded() && mFabProgressIndicatorView != null) {
            mFabProgressIndicatorView.setBrandColor(color);
        }
    }

    /**
     * Call this before onCreateView, because the listener is passed to the indicator only there; a
     * later call only updates the field.
     */
    public void setAnimationCompletedListener(FabProgressIndicatorView.AnimationCompleteListener animationCompleteListener) {
        mAnimationCompleteListener = animationCompleteListener;
    }
    
    public void setProgress(float progress) {
        if (isAdded() && mFabProgressIndicatorView != null) {
            mFabProgressIndicatorView.setProgress(progress);
            mCurrentProgress = progress;
        }
    }

    public void setEventPickerDialogVisibilityListener(EventPickerDialogVisibilityListener eventPickerDialogVisibilityListener) {
        mEventPickerDialogVisibilityListener = eventPickerDialogVisibilityListener;
    }

    @Override 
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public void onStart() {
        super.onStart();
        
        Dialog dialog = getDialog();
        
        // getDialog() is null when the fragment is not shown as a dialog, and then nothing here
        // runs, including starting the animation.
        if (dialog != null) {
            // Make the dialog full screen
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            
            mFabProgressIndicatorView.setDotAnimationThreshold(80);
            mFabProgressIndicatorView.startAnimation();
            
            if (mEventPickerDialogVisibilityListener != null) {
                mEventPickerDialogVisibilityListener.onEventPickerDialogVisible();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mEventPickerDialogVisibilityListener = null;
        mAnimationCompleteListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.event_picker_dialog, container, false);
        
        ButterKnife.inject(this, view);        
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Both calls are needed: setCanceledOnTouchOutside stops taps outside from closing the
        // dialog, and setCancelable(false) also blocks the back key.
        getDialog().setCanceledOnTouchOutside(false);
        mFabProgressIndicatorView.setAllAnimationCompletedListerner(mAnimationCompleteListener);
        setCancelable(false);
        
        return view;
    }

    public interface EventPickerDialogVisibilityListener {
        void onEventPickerDialogVisible();
    }
}
