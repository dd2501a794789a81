/*
 * Drives MainActivity under Robolectric through the sort dialog, search, the favourite star,
 * opening a verb, every drawer item, the update dialog in its optional, forced and absent forms,
 * and the rate-app counter kept in preferences. Each test starts the activity through start, which
 * waits for the list to fill. Rows are read through list, row and shownVerbs, which lay the list
 * out first; RulesTest reuses shownVerbs. Dialogs are reached as ShadowDialog's latest dialog.
 */
package com.ixbemex.itverb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixbemex.itverb.activities.MainActivity;
import com.ixbemex.itverb.activities.VerbInfoActivity;
import com.ixbemex.itverb.data.prefs.PreferencesManager;
import com.ixbemex.itverb.data.rating.Rating;
import com.ixbemex.itverb.data.rating.RatingDao;
import com.ixbemex.itverb.data.status.SortMode;
import com.ixbemex.itverb.data.verb.Verb;
import com.ixbemex.itverb.data.verb.VerbDao;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
    /**
     * The Robolectric application, used for preferences, the package manager and activity
     * checking.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    static MainActivity start() throws Exception {
        // setup takes the activity through create, start and resume; the list is then polled until
        // it has at least one row.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> list(main).getAdapter().getItemCount() > 0);
        return main;
    }

    static RecyclerView list(Activity main) {
        // Laying out on every call keeps holders bound for every position read afterwards.
        return laidOut(main.findViewById(R.id.rv));
    }

    static List<String> shownVerbs(Activity main) {
        RecyclerView list = list(main);
        List<String> verbs = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The shown text is capitalised, so the stored "vendere" reads "Vendere".
            verbs.add(((TextView) row(list, i).findViewById(R.id.verb)).getText().toString());
        }
        return verbs;
    }

    static View row(RecyclerView list, int position) {
        // A position that was not laid out has a null holder, which ends in NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View choiceRow(android.app.Dialog dialog, int position) {
        return laidOut(dialog.findViewById(R.id.rv_choice)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void clickDrawerItem(MainActivity main, int nameRes) {
        DrawerLayout drawer = main.findViewById(R.id.material_drawer_layout);
        // The drawer opens without animation, then the looper is idled so pending drawer work runs
        // before the search.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View item = findText(drawer, main.getString(nameRes));
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
    }

    /**
     * Searches depth-first over children in order and returns the first TextView whose whole text
     * equals the string, or null.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static MaterialDialog materialDialog() {
        // Null when nothing has shown or the latest dialog isn't a MaterialDialog, which lets
        // tests assert that no update or rating prompt appeared.
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog
                ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void sortDialogPreselectsSavedChoiceAndReloadsList() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.fab).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // With nothing saved yet, position 2 is preselected. After row 1 is picked and confirmed,
        // the saved sort mode reads 1, so the stored value is the row's position.
        assertTrue(((RadioButton) choiceRow(dialog, 2)).isChecked());
        choiceRow(dialog, 1).performClick();
        dialog.findViewById(R.id.btn_choice).performClick();
        // The list reloads after the click, so the test waits for the new first row before
        // checking the order.
        waitFor(() -> shownVerbs(main).get(0).equals("Vendere"));
        assertEquals(List.of("Vendere", "Pensare", "Partire"), shownVerbs(main).subList(0, 3));
        assertEquals(1, PreferencesManager.getSortMode(app));
        // A fresh activity reads the saved mode and shows the same first verb.
        assertEquals("Vendere", shownVerbs(start()).get(0));
    }

    @Test
    public void searchFiltersIgnoringCaseAndHidesTitle() throws Exception {
        MainActivity main = start();
        SearchView search = main.findViewById(R.id.mySearchView);
        View title = main.findViewById(R.id.tv_toolbar_title);
        search.setIconified(false);
        assertEquals(View.GONE, title.getVisibility());
        // "PAR" in capitals still matches parlare and partire; results arrive only after
        // filtering, hence the wait.
        search.setQuery("PAR", false);
        waitFor(() -> shownVerbs(main).size() == 2);
        assertEquals(List.of("Parlare", "Partire"), shownVerbs(main));
        search.setQuery("", false);
        // An empty query brings back all 11 verbs.
        waitFor(() -> shownVerbs(main).size() == 11);
        search.setIconified(true);
        assertEquals(View.VISIBLE, title.getVisibility());
    }

    @Test
    public void starTogglesFavouriteInDatabase() throws Exception {
        MainActivity main = start();
        // by progress: avere, essere, amare, andare, ..., vendere
        View star = row(list(main), 10).findViewById(R.id.im_verb_favorite);
        // The icon switches at once but the database write comes later, so the DAO is polled.
        star.performClick();
        assertEquals(R.drawable.ic_star_on, shadowOf(((android.widget.ImageView) star).getDrawable()).getCreatedFromResId());
        waitFor(() -> VerbDao.findVerbByInfinitive("vendere").getFavorite() == 1);
        // Vendere sorts second among favourites, after the verb that was already a favourite
        // before this test.
        assertEquals("vendere", VerbDao.listVerbs(SortMode.FAVORITE).get(1).getInfinitive());
    }

    @Test
    public void tappingRowOpensVerbScreen() throws Exception {
        MainActivity main = start();
        // Row 1 in progress order is essere; the verb travels as a Serializable extra under
        // VerbInfoActivityExtraVerb.
        row(list(main), 1).findViewById(R.id.list_item).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VerbInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("essere", ((Verb) next.getSerializableExtra("VerbInfoActivityExtraVerb")).getInfinitive());
    }

    @Test
    public void drawerItemsDoTheirJobs() throws Exception {
        MainActivity main = start();
        clickDrawerItem(main, R.string.drawer_item_random_verb);
        assertEquals(VerbInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        clickDrawerItem(main, R.string.drawer_item_random_fav_verb);
        // The random favourite must come out as amare, the verb that StartTest shows with a lit
        // star.
        assertEquals("amare", ((Verb) shadowOf(main).getNextStartedActivity()
                .getSerializableExtra("VerbInfoActivityExtraVerb")).getInfinitive());

        // The ratings 7 today and 5 at the epoch fall on different days; the dialog shows their
        // total, 7 + 5 = 12.
        RatingDao.saveRating(new Rating(new Date(), 7));
        RatingDao.saveRating(new Rating(new Date(0), 5));
        clickDrawerItem(main, R.string.drawer_item_raiting);
        // Waits until the latest dialog is showing and has its content view before reading it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
        assertEquals("12", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        clickDrawerItem(main, R.string.drawer_item_connect_with_dev);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // With checking on, starting an intent that nothing resolves throws, and the app shows the
        // error toast instead of a started activity.
        shadowOf(app).checkActivities(true);
        clickDrawerItem(main, R.string.drawer_item_connect_with_dev);
        assertEquals(main.getString(R.string.error_email_send), ShadowToast.getTextOfLatestToast());

        // The privacy-policy URL gets a resolver, and checking is turned back off before the
        // click; the started intent must carry the same URI.
        Intent browse = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://policy.app.example/privacy_policy.html"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browse, browser);
        shadowOf(app).checkActivities(false);
        clickDrawerItem(main, R.string.privacy_policy);
        assertEquals(browse.getData(), shadowOf(main).getNextStartedActivity().getData());

        // The about dialog's content is the developers_names string.
        clickDrawerItem(main, R.string.drawer_item_about_app);
        assertEquals(main.getString(R.string.developers_names),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void optionalUpdateDialogOpensStoreAndCloses() throws Exception {
        // The default data folder serves a newer current version while the minimum is still met,
        // so the dialog offers both updating and dismissing.
        startServer();
        MainActivity main = start();
        waitFor(() -> materialDialog() != null);
        MaterialDialog dialog = materialDialog();
        String content = dialog.getContentView().getText().toString();
        assertTrue(content, content.contains("1.2.0") && content.contains("1.1.4"));
        assertEquals(View.VISIBLE, dialog.getActionButton(DialogAction.NEGATIVE).getVisibility());
        // The positive button opens the store page for the package id and finishes the activity.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getData().toString().endsWith("id=com.ixbemex.itverb"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void forcedUpdateDialogHasNoWayOut() throws Exception {
        // Current and minimum are both 1.2.0, above the app's 1.1.4, so the dialog loses its
        // negative button and can't be cancelled.
        startServer(versions("1.2.0", "1.2.0"));
        start();
        waitFor(() -> materialDialog() != null);
        assertEquals(View.GONE, materialDialog().getActionButton(DialogAction.NEGATIVE).getVisibility());
        assertFalse(shadowOf(materialDialog()).isCancelable());
    }

    @Test
    public void noUpdateDialogWhenUpToDateOrUnreachable() throws Exception {
        // The first start meets the empty server's 404; the second gets a current version equal to
        // 1.1.4 and a lower minimum. Neither start may show a dialog.
        start();
        startServer(versions("1.1.4", "1.0.0"));
        start();
        // An absence can't be waited for, so the looper runs for a full second before the check.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertNull(materialDialog());
    }

    private static Path versions(String current, String minimum) throws Exception {
        Path dir = Files.createTempDirectory("versions");
        // Writes updatever.json with curver and minver keys into a temp folder, which is served in
        // place of the default one.
        Files.writeString(dir.resolve("updatever.json"), "{\"curver\":\"" + current + "\",\"minver\":\"" + minimum + "\"}");
        return dir;
    }

    @Test
    public void ratingPromptShowsFromTenthStartAndRateTurnsItOff() throws Exception {
        // With the counter at 9, that start shows nothing and the next one, the tenth, shows the
        // prompt.
        PreferencesManager.setRateApplicationStatus(app, 9);
        start();
        assertNull(materialDialog());
        MainActivity main = start();
        MaterialDialog dialog = materialDialog();
        assertEquals(main.getString(R.string.rate_app_title), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Rating sets the counter to -1000, the value from which the next test expects no prompt.
        assertEquals(-1000, PreferencesManager.getRateApplicationStatus(app));
        assertTrue(shadowOf(main).getNextStartedActivity().getData().toString().contains("store"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ratingCounterStatesAndButtons() throws Exception {
        PreferencesManager.setRateApplicationStatus(app, -1000);
        start();
        assertNull(materialDialog());
        assertEquals(-1000, PreferencesManager.getRateApplicationStatus(app));

        // Pairs of button and expected counter: negative (0) gives -1000, while neutral (1) and
        // cancelling (2) both give -90.
        int[][] buttonAndResult = {{0, -1000}, {1, -90}, {2, -90}};
        for (int[] c : buttonAndResult) {
            // Each round starts at 10, so the prompt shows on this start.
            PreferencesManager.setRateApplicationStatus(app, 10);
            start();
            MaterialDialog dialog = materialDialog();
            if (c[0] == 0) dialog.getActionButton(DialogAction.NEGATIVE).performClick();
            if (c[0] == 1) dialog.getActionButton(DialogAction.NEUTRAL).performClick();
            if (c[0] == 2) dialog.cancel();
            // Idling lets the button and cancel listeners finish before the counter is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(c[1], PreferencesManager.getRateApplicationStatus(app));
            assertFalse(dialog.isShowing());
        }
    }
}
