/*
 * Resolves the launcher activity through the package manager as a launcher would, and starts that
 * class with the launch intent while the default update data is served. It then checks the
 * fetching dialog, the full verb order, the status and star icons, and the first-letter headers.
 */
package com.ixbemex.itverb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: the launcher activity comes up and lists the shipped database's verbs. */
public class StartTest extends AppTest {

    @Test
    public void launcherShowsVerbListByProgress() throws Exception {
        startServer();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // The manifest must declare exactly one launcher activity for this package.
        assertEquals(1, found.size());
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

        // The class comes from the resolved name, so the test follows the manifest rather than a
        // fixed class.
        Activity main = Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // The first dialog shown is the fetching dialog, checked straight after setup.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertEquals(main.getString(R.string.verb_fetching_dialog_title),
                ((TextView) progress.findViewById(R.id.tv_dialog_msg)).getText().toString());

        RecyclerView list = main.findViewById(R.id.rv);
        waitFor(() -> list.getAdapter().getItemCount() > 0 && !progress.isShowing());
        // The list is laid out only after the wait, so every one of the 11 rows gets a holder.
        laidOut(list);

        List<String> verbs = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            verbs.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.verb)).getText().toString());
        }
        // learned first, then in process, then untouched, each alphabetical
        assertEquals(List.of("Avere", "Essere", "Amare", "Andare", "Credere", "Dormire", "Fare",
                "Parlare", "Partire", "Pensare", "Vendere"), verbs);
        // Avere, essere and amare are one learned, one in-process and one untouched verb; amare
        // also has the lit star and andare an unlit one.
        assertEquals(R.drawable.ic_verb_learned, iconOf(list, 0, R.id.im_verb_status));
        assertEquals(R.drawable.ic_verb_in_process, iconOf(list, 1, R.id.im_verb_status));
        assertEquals(R.drawable.ic_verb_not_learned, iconOf(list, 2, R.id.im_verb_status));
        assertEquals(R.drawable.ic_star_on, iconOf(list, 2, R.id.im_verb_favorite));
        assertEquals(R.drawable.ic_star_off, iconOf(list, 3, R.id.im_verb_favorite));
        // A header shows where the first letter differs from the row before: Avere shows A, Essere
        // E, Amare A again after E, and Andare none after Amare.
        assertEquals("A", header(list, 0));
        assertEquals("E", header(list, 1));
        assertEquals("A", header(list, 2));
        assertNull(header(list, 3));
    }

    static int iconOf(RecyclerView list, int position, int viewId) {
        ImageView image = list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
        // Icons are compared by the resource id the drawable was created from.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    static String header(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // A hidden letter layout counts as no header and returns null.
        if (row.findViewById(R.id.layout_first_letter).getVisibility() != View.VISIBLE) return null;
        return ((TextView) row.findViewById(R.id.tv_first_letter)).getText().toString();
    }
}
