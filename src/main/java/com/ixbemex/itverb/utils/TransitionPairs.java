/*
 * Builds shared-element pairs for activity transitions. It takes the status bar background when
 * asked, then the navigation bar background, then any extra pairs passed in.
 */
package com.ixbemex.itverb.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransitionPairs {
    private static void addTransitionPair(View v, List<Pair> pairs) {
        // Views that are not found are skipped, and before API 21 nothing is added because views
        // have no transition names there.
        if (v == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pairs.add(new Pair<>(v, v.getTransitionName()));
        }
    }

    public static Pair<View, String>[] buildPairs(Activity activity, boolean includeStatusBar, Pair... additional) {
        View decor = activity.getWindow().getDecorView();
        View statusBar = includeStatusBar ? decor.findViewById(android.R.id.statusBarBackground) : null;
        View navBar = decor.findViewById(android.R.id.navigationBarBackground);

        List<Pair> pairs = new ArrayList<>(3);
        addTransitionPair(statusBar, pairs);
        addTransitionPair(navBar, pairs);

        // Both a null array and a single null element count as no extras, so callers can pass null
        // when they have none.
        if (additional != null && !(additional.length == 1 && additional[0] == null))
            pairs.addAll(Arrays.asList(additional));

        Pair[] array = new Pair[pairs.size()];
        return pairs.toArray(array);
    }
}
