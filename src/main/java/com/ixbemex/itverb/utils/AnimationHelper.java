/*
 * Static helpers for Android animations. One loads a view animation as it is, one also delays its
 * start through a start offset in milliseconds, and one inflates a transition resource and
 * installs it as the window's enter transition.
 */
package com.ixbemex.itverb.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationHelper {
    public static Animation loadAnimation(Context context, int animRes) {
        return AnimationUtils.loadAnimation(context, animRes);
    }

    public static Animation loadDelayedAnimation(Context context, int animRes, long delayMillis) {
        Animation animation = AnimationUtils.loadAnimation(context, animRes);
        animation.setStartOffset(delayMillis);
        return animation;
    }

    public static void setEnterTransition(Activity activity, int transitionId) {
        // Window transitions start at API 21, so on older devices the call does nothing and
        // callers need no version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Transition transition = TransitionInflater.from(activity).inflateTransition(transitionId);
            window.setEnterTransition(transition);
        }
    }
}
