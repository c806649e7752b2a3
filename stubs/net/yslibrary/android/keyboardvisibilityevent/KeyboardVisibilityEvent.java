/*
 * Stand-in for the KeyboardVisibilityEvent library, which no registry here serves: tells whether
 * the soft keyboard covers part of the activity's window.
 */
package net.yslibrary.android.keyboardvisibilityevent;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class KeyboardVisibilityEvent {
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    public static boolean isKeyboardVisible(Activity activity) {
        View root = activity.getWindow().getDecorView().getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int covered = root.getHeight() - visible.height();
        float density = activity.getResources().getDisplayMetrics().density;
        return covered > KEYBOARD_MIN_HEIGHT_DP * density;
    }
}
