/*
 * Tests three rules on their parts directly rather than through MainActivity: VerbListAdapter's
 * search ranking, the merging of one day's ratings into one RATING row, and ChoiceDialog
 * confirming its preselected row when no row is tapped.
 */
package com.ixbemex.itverb;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.DatabaseUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbemex.itverb.adapter.VerbListAdapter;
import com.ixbemex.itverb.data.DatabaseHelper;
import com.ixbemex.itverb.data.rating.Rating;
import com.ixbemex.itverb.data.rating.RatingDao;
import com.ixbemex.itverb.data.verb.Verb;
import com.ixbemex.itverb.dialog.ChoiceDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules under the jobs that the job tests leave out. */
public class RulesTest extends AppTest {

    @Test
    public void searchPutsExactMatchFirstThenPrefixThenSubstring() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerbListAdapter adapter = new VerbListAdapter(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // The id rv lets MainActivityTest.shownVerbs find this list in the bare activity.
        list.setId(R.id.rv);
        activity.setContentView(list);
        adapter.setVerbs(Arrays.asList(verb("ridire"), verb("direzionare"), verb("amare"), verb("dire")));
        // "DiRe" ignores case. Dire matches whole, direzionare starts with it, ridire contains it
        // and amare is dropped, so three rows remain in that order.
        adapter.getFilter().filter("DiRe");
        waitFor(() -> adapter.getItemCount() == 3);
        assertEquals(List.of("Dire", "Direzionare", "Ridire"), MainActivityTest.shownVerbs(activity));
    }

    private static Verb verb(String infinitive) {
        // Only the infinitive matters to the search; the other arguments are zero or empty.
        return new Verb(0, "", infinitive, 0, 0);
    }

    @Test
    public void ratingsOfOneDayAddUpInOneRow() {
        // Today at 9 and today at 21 fall on one day and yesterday at 9 on another. That gives 4 +
        // 3 = 7 in one row, plus 5 in another: a total of 12 in two rows.
        Calendar morning = Calendar.getInstance();
        morning.set(Calendar.HOUR_OF_DAY, 9);
        Calendar evening = (Calendar) morning.clone();
        evening.set(Calendar.HOUR_OF_DAY, 21);
        Calendar yesterday = (Calendar) morning.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        RatingDao.saveRating(new Rating(morning.getTime(), 4));
        RatingDao.saveRating(new Rating(evening.getTime(), 3));
        RatingDao.saveRating(new Rating(yesterday.getTime(), 5));
        assertEquals(12, RatingDao.getTotalScore());
        assertEquals(2, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getReadableDatabase(), "RATING"));
    }

    @Test
    public void choiceDialogReportsPreselectionUnlessAnotherIsTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element arrays let the callback write results that the lambda couldn't assign to
        // plain local variables.
        int[] chosen = new int[1];
        String[] chosenText = new String[1];
        ChoiceDialog dialog = new ChoiceDialog(activity, "Sort", new String[]{"a", "b", "c"},
                (position, text) -> { chosen[0] = position; chosenText[0] = text; }, 2);
        dialog.show();
        // Confirming without a tap reports position 2 and its text "c".
        dialog.findViewById(R.id.btn_choice).performClick();
        assertEquals(2, chosen[0]);
        assertEquals("c", chosenText[0]);
    }
}
