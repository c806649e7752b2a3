/*
 * Small view effects: flipping a view upside down and back, and showing or hiding a view with a
 * short parent layout animation.
 */
package com.jalnoria.eber.driver.helpers;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewAnimationHelper {

    public void flipVertically(View v) {
        float direction;
        // A scaleY of zero or more animates to -1, and a negative one animates to 1, so repeated
        // calls alternate.
        if (v.getScaleY() >= 0) {
            direction = -1f;
        } else {
            direction = 1f;
        }
        v.animate().scaleY(direction);
    }

    public void enableLayoutTransitions(ViewGroup viewGroup) {
        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(100L);
        // Transitions last 100 ms, and newly appearing children are not animated.
        transition.disableTransitionType(LayoutTransition.APPEARING);
        viewGroup.setLayoutTransition(transition);
    }

    public void toggleVisibility(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            // The transition is installed before the visibility change so that the change
            // animates; GONE also frees the view's space.
            enableLayoutTransitions(group);
        }
        int newVisibility = (view.getVisibility() == View.VISIBLE)
                ? View.GONE
                : View.VISIBLE;
        view.setVisibility(newVisibility);
    }
}
