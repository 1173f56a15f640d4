/*
 * Infers soft-keyboard show and hide events from changes in the bottom edge of a window's visible
 * display frame, checked on every global layout of the decor view. The constructor registers the
 * layout listener at once, and removeListener detaches that same instance, so it is the only way
 * to stop the callbacks. The listener keeps the previous bottom value between passes and compares
 * each new layout against it.
 */
package me.welretor.ui.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

public class KeyboardVisibilityHandler {

    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    KeyboardVisibleListener keyboardVisibleListener;
    final View decorView;

    public KeyboardVisibilityHandler(Window window, KeyboardVisibleListener keyboardVisibleListener) {
        this.keyboardVisibleListener = keyboardVisibleListener;
        this.decorView = window.getDecorView();

        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            // Filled in place by getWindowVisibleDisplayFrame on every layout pass.
            private final Rect windowVisibleDisplayFrame = new Rect();
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {

                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.bottom;

                // Zero means no earlier layout has been recorded, so the first pass only stores
                // the height and reports nothing.
                if (lastVisibleDecorViewHeight != 0) {
                    // A smaller bottom than last time means the visible area shrank, read as the
                    // keyboard appearing. Example: decor height 1920 and bottom falling from 1920
                    // to 1100 reports keyboardHeight 820.
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight) {
                        int keyboardHeight;
                        final int currentKeyboardHeight = decorView.getHeight() - windowVisibleDisplayFrame.bottom;
                        keyboardHeight = currentKeyboardHeight;
                        if (KeyboardVisibilityHandler.this.keyboardVisibleListener != null)
                            KeyboardVisibilityHandler.this.keyboardVisibleListener.onKeyboardShown(keyboardHeight, visibleDecorViewHeight, decorView.getHeight());
                    } else if (lastVisibleDecorViewHeight < visibleDecorViewHeight) {
                        // A larger bottom means the area grew, read as hiding. keyboardHeight is
                        // still decor height minus bottom, so it is 0 when the bottom returns to
                        // the full 1920. Equal bottoms report nothing.
                        int keyboardHeight;
                        final int currentKeyboardHeight = decorView.getHeight() - windowVisibleDisplayFrame.bottom;
                        keyboardHeight = currentKeyboardHeight;
                        if (KeyboardVisibilityHandler.this.keyboardVisibleListener != null)
                            KeyboardVisibilityHandler.this.keyboardVisibleListener.onKeyboardHidden(keyboardHeight, visibleDecorViewHeight, decorView.getHeight());
                    }
                }
                // Updated on every pass, including the first and unchanged ones, so each
                // comparison is against the immediately preceding layout.
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        };

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public void removeListener() {
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public interface KeyboardVisibleListener {
        public void onKeyboardShown(int keyboardHeight, int visibleDecorViewHeight, int decorViewHeight);

        public void onKeyboardHidden(int keyboardHeight, int visibleDecorViewHeight, int decorViewHeight);
    }
}
