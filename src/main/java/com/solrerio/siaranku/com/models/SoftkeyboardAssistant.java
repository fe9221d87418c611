/*
 * Detects the soft keyboard showing or hiding in an activity's window and reports it to a
 * KeyboardListener. assistActivity builds an instance whose constructor registers a global layout
 * listener on the decor view. Each layout pass compares the visible display frame's height with
 * the previous pass. When it moves by more than the threshold, the listener calls onKeyboardShown
 * or onKeyboardHidden.
 */
package com.solrerio.siaranku.com.models;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.solrerio.siaranku.com.interfaces.KeyboardListener;

public class SoftkeyboardAssistant {
    final String TAG = this.getClass().getSimpleName();
    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    /**
     * A change in visible height of up to 150 px fires neither callback, but it still becomes the
     * new baseline.
     */
    final int MIN_KEYBOARD_HEIGHT_PX = 150;
    KeyboardListener listener;

    private SoftkeyboardAssistant(Activity activity, KeyboardListener keyboardListener){
        View decorView = activity.getWindow().getDecorView();
        listener = keyboardListener;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect windowVisibleDisplayFrame = new Rect();
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                // Zero means no pass has run yet, so the first pass only records a baseline.
                if (lastVisibleDecorViewHeight != 0) {
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX) {
                        // The keyboard height is whatever lies below the visible frame: a decor
                        // height of 1920 minus a bottom of 1100 gives 820.
                        final int currentKeyboardHeight = decorView.getHeight() - windowVisibleDisplayFrame.bottom;

                        listener.onKeyboardShown(currentKeyboardHeight);
                        Log.d(TAG, "onGlobalLayout: keyboard height : "+currentKeyboardHeight);
                    } else if (lastVisibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX < visibleDecorViewHeight) {
                        listener.onKeyboardHidden();
                    }
                }
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        });
    }

    public static void  assistActivity (Activity activity, KeyboardListener keyboardListener) {
        new SoftkeyboardAssistant (activity, keyboardListener);
    }
}
