/*
 * Runs the app's main screen: onCreate builds the toolbar, search, drawer and sort button, loads
 * verbs in the saved sort order through VerbFetchTask, requests version info from the server and
 * starts UpdateDbService. Each onStart either advances a stored rating counter or, once it reaches
 * 10, shows the rating prompt, whose buttons postpone it with -90 or disable it with -1000. Search
 * text and sort choices flow into the shared verbAdapter, which the drawer's random-verb items
 * also use. Update and rating dialogs send the user to the store page.
 */
package com.ixbemex.itverb.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbemex.itverb.App;
import com.ixbemex.itverb.R;
import com.ixbemex.itverb.adapter.VerbListAdapter;
import com.ixbemex.itverb.api.UpdateApi;
import com.ixbemex.itverb.data.prefs.PreferencesManager;
import com.ixbemex.itverb.data.rating.RatingDao;
import com.ixbemex.itverb.data.status.SortMode;
import com.ixbemex.itverb.data.verb.Verb;
import com.ixbemex.itverb.data.verb.VerbDao;
import com.ixbemex.itverb.dialog.ChoiceDialog;
import com.ixbemex.itverb.dialog.ChoiceListener;
import com.ixbemex.itverb.dialog.MessageDialog;
import com.ixbemex.itverb.services.UpdateDbService;
import com.ixbemex.itverb.task.ProgressTask;
import com.ixbemex.itverb.utils.TextFormatter;
import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

/**
 * Main screen: the verb list with sorting and search, the drawer, the update check and the rating
 * prompt. The chosen sort order arrives through onChoiceSelected.
 */
public class MainActivity extends BaseActivity implements ChoiceListener {

    /**
     * Assigned in setupViews only after the search listener is attached, so code that may run
     * earlier checks it for null.
     */
    private VerbListAdapter verbAdapter;

    /**
     * Toolbar title, hidden while the search field is open and shown again when it closes.
     */
    private TextView titleView;

    private SearchQueryListener searchQueryListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created before setupViews because setupViews attaches it to the SearchView.
        searchQueryListener = new SearchQueryListener();

        setupViews();

        // Starts the asynchronous version check; its dialog appears later, and only if the server
        // reply asks for an update.
        fetchUpdateInfo();

        startService(new Intent(this, UpdateDbService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just on creation, so returning to the screen also counts toward
        // the rating prompt.
        handleRatingPrompt();
    }

    private void handleRatingPrompt() {
        // The stored value acts as a counter: values below 10 are advanced, 10 or more triggers
        // the prompt, and -1000 disables it.
        int currentRating = PreferencesManager.getRateApplicationStatus(getApplicationContext());
        // -1000 means the rating prompt has been turned off for good
        if (currentRating == -1000) {
            // Returning here keeps the disabled value from being incremented, which would
            // otherwise let it climb back toward 10.
            return;
        }

        // Example: after postponeRating stores -90, the prompt stays hidden until the status
        // climbs back to at least 10. Reaching 10 shows the dialog without changing the value, so
        // it reappears on each start until a button stores a new status.
        if (currentRating >= 10) showRatingDialog();
        else PreferencesManager.incrementRateStatus(getApplicationContext());
    }

    @SuppressWarnings("ConstantConditions")
    private void fetchUpdateInfo() {
        UpdateApi updateApi = App.createApi();
        // enqueue runs the call asynchronously and Retrofit delivers the callbacks on the Android
        // main thread, which lets checkForUpdate show dialogs directly.
        updateApi.fetchVersion().enqueue(
                new Callback<HashMap<String, String>>() {
                    @Override
                    public void onResponse(Call<HashMap<String, String>> call,
                                       Response<HashMap<String, String>> response) {
                        if (response.code() == HttpURLConnection.HTTP_OK
                                && response.body() != null
                                && !response.body().isEmpty()) {
                            checkForUpdate(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<HashMap<String, String>> call,
                                       Throwable t) { }
                });
    }

    /**
     * Reads the "curver" and "minver" keys from the reply and compares both with the built-in
     * version string "1.1.4", each turned into an int by TextFormatter.parseVersion.
     */
    private void checkForUpdate(HashMap<String, String> response) {
        // A NullPointerException raised while reading or parsing the versions is caught, and no
        // dialog is shown.
        try {
            final String maxVer = response.get("curver");
            final int maxVerInt = TextFormatter.parseVersion(maxVer);
            final int minUpVerInt = TextFormatter.parseVersion(response.get("minver"));
            final int currentVerInt = TextFormatter.parseVersion("1.1.4");
            // An update is forced when the installed version is below the minimum supported one
            if (minUpVerInt > currentVerInt) {
                // The forced case is tested first, so when minver is above 1.1.4 only the
                // non-cancelable dialog appears, even if curver is also newer.
                showUpdateDialog(true, maxVer);
            } else if (maxVerInt > currentVerInt) {
                // Otherwise a newer curver alone gives an optional dialog; equal or lower versions
                // show nothing.
                showUpdateDialog(false, maxVer);
            }
        } catch (NullPointerException e) {
        }
    }

    private void setupViews() {
        titleView = findViewById(R.id.tv_toolbar_title);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SearchView searchView = findViewById(R.id.mySearchView);

        // Keeps the search field from taking focus when the screen opens.
        searchView.setFocusable(false);
        searchView.clearFocus();

        searchView.setOnQueryTextListener(searchQueryListener);

        // Opening search hides the title so the expanded field has the toolbar to itself; closing
        // restores it.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleView.setVisibility(View.GONE);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                titleView.setVisibility(View.VISIBLE);
                // Returning false lets the SearchView run its default close handling instead of
                // consuming the event.
                return false;
            }
        });

        // menu comes from BaseActivity; the toolbar, items and click listener are all configured
        // before menu.build() at the end of this block.
        menu.withToolbar(toolbar);

        // The identifiers 1 to 6 are what the click switch below dispatches on, so they must stay
        // in step with its cases.
        menu.addDrawerItems(
            new PrimaryDrawerItem()
                    .withIdentifier(1)
                    .withName(getString(R.string.drawer_item_random_verb))
                    .withIcon(R.drawable.ic_drawer_random)
                    .withSelectedIcon(R.drawable.ic_drawer_random_selected)
                    .withSelectedTextColorRes(R.color.drawerTextColorSelected),
            new PrimaryDrawerItem()
                    .withIdentifier(2)
                    .withName(getString(R.string.drawer_item_random_fav_verb))
                    .withIcon(R.drawable.ic_drawer_random_fav)
                    .withSelectedIcon(R.drawable.ic_drawer_random_fav_selected)
                    .withSelectedTextColorRes(R.color.drawerTextColorSelected),
            new PrimaryDrawerItem()
                    .withIdentifier(3)
                    .withName(getString(R.string.drawer_item_raiting))
                    .withIcon(R.drawable.ic_drawer_points)
                    .withSelectedIcon(R.drawable.ic_drawer_points_selected)
                    .withSelectedTextColorRes(R.color.drawerTextColorSelected)
        );
        // Sticky items stay pinned at the bottom of the drawer instead of scrolling with the main
        // items.
        menu.addStickyDrawerItems(
            new PrimaryDrawerItem()
                    .withIdentifier(4)
                    .withName(getString(R.string.drawer_item_connect_with_dev))
                    .withSelectedIcon(R.drawable.ic_drawer_writeus_selected)
                    .withIcon(R.drawable.ic_drawer_writeus)
                    .withSelectedTextColorRes(R.color.drawerTextColorSelected),
            new PrimaryDrawerItem()
                    .withIdentifier(5)
                    .withName(getString(R.string.privacy_policy))
                    .withSelectedIcon(R.drawable.ic_drawer_privacy_policy_selected)
                    .withIcon(R.drawable.ic_drawer_privacy_policy)
                    .withSelectedTextColorRes(R.color.drawerTextColorSelected),
            new PrimaryDrawerItem()
                    .withIdentifier(6)
                    .withName(getString(R.string.drawer_item_about_app))
                    .withIcon(R.drawable.ic_drawer_about)
                    .withSelectedIcon(R.drawable.ic_drawer_about_selected)
                    .withSelectedTextColorRes(R.color.drawerTextColorSelected)
        );

        menu.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                // getIdentifier returns a long, so it is cast to int for the switch.
                switch ((int) drawerItem.getIdentifier()) {
                    case 1 :
                        // Guarded because verbAdapter is assigned later in setupViews than this
                        // listener.
                        if (verbAdapter != null) verbAdapter.openRandomVerb();
                        break;
                    case 2 :
                        if (verbAdapter != null) verbAdapter.openRandomFavorite();
                        break;
                    case 3 :
                        // The score lookup runs on a new thread, and only the dialog is posted
                        // back to the UI thread.
                        new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        loadScore();
                                    }
                                }).start();
                        break;
                    case 4 :
                        Intent sendEmailIntent = new Intent(Intent.ACTION_SENDTO);
                        sendEmailIntent.setType("text/plain");
                        sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                MainActivity.this.getString(R.string.email_general_topic));
                        // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
                        sendEmailIntent.setData(Uri.parse("mailto:developer@mail.example"));
                        // Without an email app, startActivity throws ActivityNotFoundException,
                        // which becomes a long toast instead of a crash.
                        try {
                            startActivity(sendEmailIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MainActivity.this,
                                MainActivity.this.getText(R.string.error_email_send),
                                Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 5 :
                        // openUrl does nothing when no installed app can open the link.
                        openUrl("https://policy.app.example/privacy_policy.html");
                        break;
                    case 6 :
                        new DevelopersDialog(
                                MainActivity.this.getString(
                                        R.string.developers),  MainActivity.this.getString(
                                        R.string.developers_names)).show();
                        break;
                }
                // Returning false does not consume the click, so the drawer library's default
                // handling still runs.
                return false;
            }

            private void loadScore() {
                // Runs on the worker thread started in case 3; the int total is turned into text
                // before being handed back.
                String score = String.valueOf(RatingDao.getTotalScore());
                // Dialogs must be created on the UI thread, so the result is posted back through
                // runOnUiThread.
                MainActivity.this.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                showRating(score);
                            }
                        }
                );
            }
            private void showRating(String rating) {
                new RatingDialog(
                        MainActivity.this.getString(
                                R.string.raiting_dialog_title), rating).show();
            }
        });

        menu.build();

        FloatingActionButton fab = findViewById(R.id.fab);
        // The sort dialog preselects the saved position and reports the pick to onChoiceSelected.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ChoiceDialog(
                        MainActivity.this,
                        MainActivity.this.getString(R.string.verb_sorting_title),
                        MainActivity.this.getResources().getStringArray(
                                R.array.verb_list_sort),
                        MainActivity.this,
                        PreferencesManager.getSortMode(
                                MainActivity.this.getApplicationContext())).show();
            }
        });

        RecyclerView verbListView = findViewById(R.id.rv);
        verbListView.setLayoutManager(new LinearLayoutManager(this));
        verbAdapter = new VerbListAdapter(this);
        verbListView.setAdapter(verbAdapter);

        FastScroller fastScroller = findViewById(R.id.fastscroll);
        fastScroller.setRecyclerView(verbListView);

        // The initial load uses the saved sort position, mapped to a SortMode by sortModeFor.
        new VerbFetchTask(this.getString(
                R.string.verb_fetching_dialog_title))
                .execute(
                        sortModeFor(
                                PreferencesManager.getSortMode(
                                        getApplicationContext())));
    }

    /**
     * Maps a saved or chosen position to a SortMode: for example, 2 yields USE, and any position
     * outside 0 to 3, such as -1, falls back to DEFAULT.
     */
    private SortMode sortModeFor(int pos) {
        switch (pos) {
            case 0 :
                return SortMode.ASCENDING;
            case 1 :
                return SortMode.DESCENDING;
            case 2 :
                return SortMode.USE;
            case 3 :
                return SortMode.FAVORITE;
            default :
                return SortMode.DEFAULT;
        }
    }

    /**
     * With autoDismiss(false) no button closes the dialog by itself, so each handler below calls
     * dismiss. Cancelling with back or an outside tap counts as postponing.
     */
    private void showRatingDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.rate_app_title)
                .content(R.string.rate_app_content)
                .positiveText(R.string.rate_app_action_positive)
                .negativeText(R.string.rate_app_action_negative)
                .neutralText(R.string.rate_app_action_neutral)
                .buttonsGravity(GravityEnum.CENTER)
                .autoDismiss(false)
                .cancelListener(this::onRatingDismissed)
                .onPositive(this::onRatePositive)
                .onNegative(this::onRateNegative)
                .onNeutral(this::onRateNeutral)
                .show();
    }

    /**
     * A forced dialog has only the update button and cannot be cancelled, so the store is the only
     * way out; an optional one adds a Later button and can be dismissed. The content fills a
     * format resource with four values: a label, the new version, another label and "1.1.4".
     */
    private void showUpdateDialog(boolean isForced, String newVer) {
        new MaterialDialog.Builder(this)
                .title(R.string.update_program)
                .content(getString(
                        isForced ? R.string.update_available_critical
                                : R.string.update_available_usual,
                        getString(R.string.update_available),
                        newVer,
                        getString(R.string.your_current_ver),
                        "1.1.4"))
                .positiveText(R.string.update)
                .negativeText(isForced ? 0 : R.string.later)
                .buttonsGravity(GravityEnum.CENTER)
                .cancelable(!isForced)
                .onPositive(this::onUpdateConfirmed)
                .show();
    }

    /**
     * Bound as the cancel listener, so a cancelled prompt is postponed rather than disabled.
     */
    private void onRatingDismissed(DialogInterface dialog) {
        postponeRating();
    }

    /**
     * Rating accepted: the prompt is disabled for good before the store page opens.
     */
    private void onRatePositive(MaterialDialog dialog, DialogAction which) {
        disableRating();
        openStorePage();
        dialog.dismiss();
    }

    /**
     * Declined: the prompt is disabled for good without opening the store.
     */
    private void onRateNegative(MaterialDialog dialog, DialogAction which) {
        disableRating();
        dialog.dismiss();
    }

    /**
     * Later: the status goes back to -90, so the counter must climb to 10 again first.
     */
    private void onRateNeutral(MaterialDialog dialog, DialogAction which) {
        postponeRating();
        dialog.dismiss();
    }

    /**
     * Finishing closes this screen once the store page has been opened.
     */
    private void onUpdateConfirmed(MaterialDialog dialog, DialogAction which) {
        openStorePage();
        finish();
    }

    /**
     * Builds the store page address from this app's package name, so it follows the installed
     * package.
     */
    private void openStorePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(intent);
    }

    /**
     * -90 restarts the counter well below the threshold of 10, which delays the next prompt.
     */
    private void postponeRating() {
        PreferencesManager.setRateApplicationStatus(getApplicationContext(),
                -90);
    }

    /**
     * -1000 is the sentinel that handleRatingPrompt checks to skip the prompt permanently.
     */
    private void disableRating() {
        PreferencesManager.setRateApplicationStatus(getApplicationContext(),
                -1000);
    }

    /**
     * resolveActivity returns null when no installed app handles the URL, and in that case nothing
     * is started, which avoids a crash.
     */
    private void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (i.resolveActivity(getPackageManager()) != null) {
            startActivity(i);
        }
    }

    @Override
    public void onChoiceSelected(int pos, String title) {
        PreferencesManager.setSortMode(getApplicationContext(), pos);
        new VerbFetchTask(
                this.getString(R.string.verb_sorting_title))
                .execute(
                        sortModeFor(pos));
    }

    /**
     * Loads verbs through VerbDao while ProgressTask shows the given message; the result replaces
     * the adapter's list.
     */
    private class VerbFetchTask extends ProgressTask<SortMode, Void, List<Verb>> {

        public VerbFetchTask(String progressMessage){
            super(MainActivity.this, progressMessage);
        }

        @Override
        public void onResult(List<Verb> result) {
            verbAdapter.setVerbs(result);
        }

        @Override
        public List<Verb> runInBackground(SortMode... sortModes) {
            // Only the first argument is read; every execute call in this class passes exactly one
            // SortMode.
            return VerbDao.listVerbs(sortModes[0]);
        }
    }

    /**
     * Both submit and each text change filter the adapter, so results follow typing. Input is
     * trimmed first so surrounding spaces do not affect matches.
     */
    private class SearchQueryListener implements SearchView.OnQueryTextListener{

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (verbAdapter != null) verbAdapter.getFilter().filter(query.trim());
            // Returning false keeps the SearchView's default submit handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            newText = newText.trim();
            if (verbAdapter != null) verbAdapter.getFilter().filter(newText);
            return false;
        }
    }

    /**
     * About dialog that shows the developer names; its OK button only dismisses it.
     */
    private class DevelopersDialog extends MessageDialog {
        public DevelopersDialog(String title, String message) {
            super(MainActivity.this, title, message);
        }

        @Override
        public View.OnClickListener createOkListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
        }
    }

    /**
     * Shows the total score text from RatingDao; its OK button only dismisses it.
     */
    private class RatingDialog extends MessageDialog {
        public RatingDialog(String title, String message) {
            super(MainActivity.this, title, message);
        }

        @Override
        public View.OnClickListener createOkListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
        }
    }
}
