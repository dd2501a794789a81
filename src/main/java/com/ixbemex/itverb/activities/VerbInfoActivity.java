/*
 * Shows one verb, passed in the launching intent: its title, an underlined synonym list that opens
 * a chooser, its conjugation list, and its English and Russian translations. The data loads
 * through three chained background tasks. VerbFormsTask reads the verb's items, ConjugationTask
 * groups them by level into QuizData for the adapter, and TranslationTask fetches the translations
 * and fills the translation text. One shared click listener handles back, the web info page, the
 * external translator, the error-report email and the synonym chooser. Picking a synonym replaces
 * this screen with a new instance for that verb.
 */
package com.ixbemex.itverb.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbemex.itverb.R;
import com.ixbemex.itverb.adapter.VerbInfoAdapter;
import com.ixbemex.itverb.data.tense.LanguageProvider;
import com.ixbemex.itverb.data.verb.Verb;
import com.ixbemex.itverb.data.verb.VerbDao;
import com.ixbemex.itverb.data.verbitem.VerbItem;
import com.ixbemex.itverb.data.verbitem.VerbItemDao;
import com.ixbemex.itverb.dialog.ChoiceDialog;
import com.ixbemex.itverb.dialog.ChoiceListener;
import com.ixbemex.itverb.dialog.LinkDialog;
import com.ixbemex.itverb.dialog.MessageDialog;
import com.ixbemex.itverb.model.QuizData;
import com.ixbemex.itverb.task.ProgressTask;
import com.ixbemex.itverb.utils.AnimationHelper;
import com.ixbemex.itverb.utils.TextFormatter;
import com.ixbemex.itverb.utils.QuizUtils;
import com.ixbemex.itverb.utils.TransitionPairs;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class VerbInfoActivity extends BaseActivity {

  /**
   * Read from the intent in onCreate before initViews and loadVerbData run, since both use it.
   */
  private Verb verb;

  private ButtonClickListener clickListener;

  /**
   * Created only when the synonym string parses. It stays null otherwise, which the synonym click
   * checks for.
   */
  private ChoiceDialog synonymsDialog;

  /**
   * Created in initViews; onDestroy calls its shutdownTts.
   */
  private VerbInfoAdapter adapter;

  private LinearLayout translateLayout;

  private LinearLayout synonymsLayout;

  private TextView titleView;

  private TextView synonymsView;

  private TextView translationView;

  /**
   * Finds the views and wires the listeners. It must run after clickListener and verb are set,
   * because it registers the listener on each button and builds the adapter from the infinitive.
   */
  private void initViews() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    ImageButton errorButton = findViewById(R.id.im_btn_error);
    ImageButton backButton = findViewById(R.id.im_btn_back);
    ImageButton infoButton = findViewById(R.id.im_btn_verb_info);
    ImageButton translateButton = findViewById(R.id.im_btn_translate);

    errorButton.setOnClickListener(clickListener);
    backButton.setOnClickListener(clickListener);
    infoButton.setOnClickListener(clickListener);
    translateButton.setOnClickListener(clickListener);

    translateLayout = findViewById(R.id.ll_translate);
    synonymsLayout = findViewById(R.id.ll_synonims);

    titleView = findViewById(R.id.tv_verb_title);
    synonymsView = findViewById(R.id.tv_synonims);
    translationView = findViewById(R.id.tv_verb_translation);

    synonymsView.setOnClickListener(clickListener);

    RecyclerView recyclerList = findViewById(R.id.my_recycler_view);
    recyclerList.setLayoutManager(new LinearLayoutManager(this));
    adapter = new VerbInfoAdapter(this, verb.getInfinitive());
    recyclerList.setAdapter(adapter);
  }

  /**
   * Fills the title and synonyms at once, then starts the task chain that fetches the rest.
   */
  private void loadVerbData() {
    titleView.setText(TextFormatter.formatTitle(verb.getInfinitive()));

    String synonyms = verb.getSynonym();
    // An absent or empty synonym string leaves the synonym row as the layout defines it.
    if (synonyms != null && !synonyms.equals("")) {
      synonymsLayout.setVisibility(View.VISIBLE);
      try {
        // If the string fails to parse as JSON, the catch hides the row again and synonymsDialog
        // stays null.
        String[] synonymsList = VerbDao.getVerbTexts(synonyms);
        SpannableString content = new SpannableString(TextFormatter.join(synonymsList));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        synonymsView.setText(content);
        synonymsDialog = new ChoiceDialog(this, getString(R.string.verb_synonims), synonymsList, true, new SynonymSelectListener());
      } catch (JSONException e) {
        synonymsLayout.setVisibility(View.GONE);
      }
      // Runs whether or not parsing succeeded. It writes the synonym text back for this verb id
      // when the verb reports needsDecoding.
      if (verb.needsDecoding()) {
        VerbDao.updateSynonym(verb.getVerbId(), synonyms);
      }
    }

    // Chain: verb items, then grouped conjugations, then translations
    new VerbFormsTask(getString(R.string.verb_fetching_dialog_title)).execute(verb.getVerbId());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AnimationHelper.setEnterTransition(this, R.transition.transition_verb_info_enter);
    setContentView(R.layout.activity_verb_info);
    // The same key openVerb uses when it relaunches this activity for a synonym.
    verb = (Verb) getIntent().getSerializableExtra("VerbInfoActivityExtraVerb");
    // Created before initViews, which registers this one instance on every button and on the
    // synonym text.
    clickListener = new ButtonClickListener();
    initViews();
    loadVerbData();
  }

  @Override
  public void onBackPressed() {
    // Lollipop and later finish with the scene return transition; older versions just finish.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      finishAfterTransition();
    } else {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    // The null check covers a destroy that comes before initViews has assigned the adapter.
    if (adapter != null) {
      adapter.shutdownTts();
    }
    super.onDestroy();
  }

  /**
   * One listener for all buttons and the synonym text, dispatching on the view id. Ids that are
   * not listed are ignored.
   */
  private class ButtonClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.im_btn_back:
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
          } else {
            finish();
          }
          break;
        case R.id.im_btn_verb_info:
          Intent intent = new Intent(VerbInfoActivity.this, WebActivity.class);
          // The same key WebActivity reads to load the page.
          intent.putExtra("WebInfoActivityExtraLink", QuizUtils.wiktionaryUrl(verb.getInfinitive()));
          // Below Jelly Bean the activity starts without scene-transition options.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            startActivity(intent);
          } else {
            Pair<View, String>[] pairs = TransitionPairs.buildPairs(VerbInfoActivity.this, true);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(VerbInfoActivity.this, pairs);
            startActivity(intent, options.toBundle());
          }
          break;
        case R.id.im_btn_translate:
          translate(verb.getInfinitive());
          break;
        case R.id.im_btn_error:
          new SendErrorDialog("", getString(R.string.send_error_title)).show();
          break;
        case R.id.tv_synonims:
          if (synonymsDialog != null) {
            synonymsDialog.show();
          }
          break;
        default:
          break;
      }
    }

    /**
     * Asks the Google Translate app, chosen by package, to view a translation URL with Italian as
     * the source and the device language as the target. For example, a device set to ru gives
     * tl=ru. A device set to it would translate into the same language, so it targets en instead.
     */
    private void translate(String verb) {
      try {
        String currentLang = Locale.getDefault().getLanguage();
        if (currentLang.equals("it")) {
          currentLang = "en";
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setPackage("com.google.android.apps.translate");
        intent.setData((new Uri.Builder())
            .scheme("http")
            .authority("translate.google.com")
            .path("/m/translate")
            .appendQueryParameter("q", verb)
            .appendQueryParameter("sl", "it")
            .appendQueryParameter("tl", currentLang)
            .build()
        );
        startActivity(intent);
      } catch (ActivityNotFoundException e) {
        new LinkDialog(VerbInfoActivity.this, getString(R.string.error_exist_gt), "https://play.google.com/store/apps/details?id=com.google.android.apps.translate").show();
      }
    }
  }

  /**
   * First link of the chain: it loads the verb's items by id in the background and hands them to
   * ConjugationTask.
   */
  private class VerbFormsTask extends ProgressTask<Integer, Void, List<VerbItem>> {

    public VerbFormsTask(String message) {
      super(VerbInfoActivity.this, message);
    }

    @Override
    public List<VerbItem> runInBackground(Integer... params) {
      // params[0] is the verb id passed to execute in loadVerbData.
      return VerbItemDao.listVerbItems(params[0]);
    }

    @Override
    public void onResult(List<VerbItem> result) {
      new ConjugationTask(getString(R.string.verb_fetching_dialog_title)).execute(result);
    }
  }

  /**
   * Second link: it builds a map from level to items, wraps it with the loaded language data in
   * QuizData, and gives that to the adapter.
   */
  private class ConjugationTask extends ProgressTask<List<VerbItem>, Void, QuizData> {

    public ConjugationTask(String message) {
      super(VerbInfoActivity.this, message);
    }

    @Override
    public QuizData runInBackground(List<VerbItem>... params) {
      List<VerbItem> allVerbTenses = params[0];
      Map<Integer, List<VerbItem>> itemsMap = new HashMap<>();

      // Group the items by level, skipping empty groups
      for (int i = 1; i <= allVerbTenses.size(); i++) {
        List<VerbItem> tenseForms = QuizUtils.filterByLevel(allVerbTenses, i);
        if (tenseForms.size() > 0) {
          itemsMap.put(i, tenseForms);
        }
      }

      return new QuizData(itemsMap, LanguageProvider.load());
    }

    @Override
    public void onResult(QuizData result) {
      // Starts the last link, then hands the grouped forms to the adapter.
      new TranslationTask(getString(R.string.verb_fetching_dialog_title)).execute(verb.getVerbId());
      adapter.setData(result);
    }
  }

  /**
   * Last link: it fetches the English translation (first) and the Russian translation (second) for
   * the verb id and shows whichever are non-empty.
   */
  private class TranslationTask extends ProgressTask<Integer, Void, Pair<String, String>> {

    public TranslationTask(String message) {
      super(VerbInfoActivity.this, message);
    }

    @Override
    public Pair<String, String> runInBackground(Integer... params) {
      return VerbDao.getVerbTranslations(params[0]);
    }

    @Override
    public void onResult(Pair<String, String> result) {
      String enTranslation = result.first;
      String ruTranslation = result.second;
      // When both are empty, the translation row is never made visible.
      if (enTranslation.isEmpty() && ruTranslation.isEmpty())
        return;

      translateLayout.setVisibility(View.VISIBLE);

      // Text is appended to the view. With both values the view shows "EN: …", a newline, then
      // "RU: …". With only one value it shows a single line and no newline.
      if (!enTranslation.isEmpty())
        translationView.append("EN: " + enTranslation);

      if (!ruTranslation.isEmpty()) {
        if (!enTranslation.isEmpty())
          translationView.append("\n");

        translationView.append("RU: " + ruTranslation);
      }
    }
  }

  /**
   * Receives the chooser's pick. value is the synonym text, which is used to look the verb up by
   * infinitive.
   */
  private class SynonymSelectListener implements ChoiceListener {
    @Override
    public void onChoiceSelected(int position, String value) {
      openVerb(value);
    }
  }

  /**
   * Looks up the chosen synonym as a Verb and opens a fresh VerbInfoActivity for it, with the same
   * transition the info button uses. It then finishes this screen, so each synonym hop replaces
   * the screen instead of stacking on top of it.
   */
  private void openVerb(String verb) {
    Verb nextVerb = VerbDao.findVerbByInfinitive(verb);
    Intent intent = new Intent(VerbInfoActivity.this, VerbInfoActivity.class);
    intent.putExtra("VerbInfoActivityExtraVerb", nextVerb);

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      startActivity(intent);
    } else {
      Pair<View, String>[] pairs = TransitionPairs.buildPairs(VerbInfoActivity.this, true);
      ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(VerbInfoActivity.this, pairs);
      startActivity(intent, options.toBundle());
    }

    finish();
  }

  /**
   * Confirmation dialog for reporting a mistake. Its OK button opens an email draft whose subject
   * names the current verb.
   */
  private class SendErrorDialog extends MessageDialog {

    public SendErrorDialog(String title, String message) {
      super(VerbInfoActivity.this, title, message);
    }

    @Override
    public View.OnClickListener createOkListener() {
      return new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // With ACTION_SENDTO and a mailto URI, only apps that handle that scheme can respond.
          Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
          intent.setType("text/plain");
          intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_mistake_verb) + ": " + verb.getInfinitive());
          intent.setData(Uri.parse("mailto:feedback@mail.example"));

          try {
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            Toast.makeText(context, getText(R.string.error_email_send), Toast.LENGTH_LONG).show();
          }

          dismiss();
        }
      };
    }
  }
}
