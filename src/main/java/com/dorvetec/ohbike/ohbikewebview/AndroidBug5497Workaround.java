/*
 * Adds a global layout listener to the first child of the activity's content frame and resets that
 * child's height on layout passes. assistActivity is the only entry point and must run after
 * setContentView, because the child is read once, at construction.
 */
package com.dorvetec.ohbike.ohbikewebview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A full-screen activity does not resize for the soft keyboard: this shrinks its content to the
 * visible frame while the keyboard shows and restores it when the keyboard goes.
 */
public class AndroidBug5497Workaround {
    private final View content;
    private final ViewGroup.LayoutParams params;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        params = content.getLayoutParams();
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContent();
            }
        });
    }

    private void resizeContent() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int usableHeightNow = visible.bottom - visible.top;
        // Acts only when the visible height changes, so the requestLayout it triggers does not
        // repeat endlessly.
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = content.getRootView().getHeight();
            int keyboardHeight = fullHeight - usableHeightNow;
            // A drop of more than a quarter of the root height counts as a keyboard. With a 2000
            // px root, a 1100 px visible frame gives 900 > 500 and a height of 1100, while a 1900
            // px frame gives 100 and restores MATCH_PARENT.
            if (keyboardHeight > fullHeight / 4) {
                params.height = fullHeight - keyboardHeight;
            } else {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            content.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
