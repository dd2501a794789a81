/*
 * Drives the verb screen through its UI. Each test opens a verb from the main list, then checks
 * the screen's text, its expandable tense rows, its speech output and the intents its buttons
 * start. Robolectric records started activities instead of launching them, so the tests read the
 * recorded intent or the latest dialog. Where the next screen matters, they build that activity
 * from the intent. tenseRow relies on open having waited for all 16 rows.
 */
package com.ixbemex.itverb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbemex.itverb.activities.MainActivity;
import com.ixbemex.itverb.activities.TrainingActivity;
import com.ixbemex.itverb.activities.VerbInfoActivity;
import com.ixbemex.itverb.activities.WebActivity;
import com.ixbemex.itverb.data.DatabaseHelper;
import com.ixbemex.itverb.data.verb.Verb;
import com.ixbemex.itverb.data.verbitem.VerbItem;
import com.ixbemex.itverb.utils.TextFormatter;

import android.speech.tts.TextToSpeech;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

public class VerbInfoActivityTest extends AppTest {

    /** Opens the verb screen as the list does: from the verb's row on the main screen. */
    static VerbInfoActivity open(String infinitive) throws Exception {
        MainActivity main = MainActivityTest.start();
        // The main list shows formatted infinitives, so the row is found by the formatted text,
        // not the raw one.
        int row = MainActivityTest.shownVerbs(main).indexOf(TextFormatter.format(infinitive));
        MainActivityTest.row(MainActivityTest.list(main), row).findViewById(R.id.list_item).performClick();
        // Builds the verb screen from the intent recorded by the row click, so it gets the same
        // extras the app passes.
        VerbInfoActivity screen = Robolectric.buildActivity(VerbInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // There are 16 rows: tense positions 0 to 14 and the gerund at 15. Until all of them are
        // in the adapter, lookups by position could miss.
        waitFor(() -> tenses(screen).getAdapter().getItemCount() == 16);
        return screen;
    }

    static RecyclerView tenses(VerbInfoActivity screen) {
        return laidOut(screen.findViewById(R.id.my_recycler_view));
    }

    static View tenseRow(VerbInfoActivity screen, int position) {
        // findViewHolderForAdapterPosition gives null for a row with no bound holder, so a
        // position outside the laid-out rows ends in a NullPointerException here.
        return tenses(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTitleSynonymsAndConjugationByTense() throws Exception {
        VerbInfoActivity screen = open("andare");
        // The title shows the infinitive in capitals.
        assertEquals("ANDARE", text(screen.getWindow().getDecorView(), R.id.tv_verb_title));
        TextView synonyms = screen.findViewById(R.id.tv_synonims);
        assertEquals("partire", synonyms.getText().toString());
        // One underline span covers the whole synonym, characters 0 to 7 of partire.
        assertEquals(1, ((Spanned) synonyms.getText()).getSpans(0, 7, UnderlineSpan.class).length);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_translate).getVisibility());

        View present = tenseRow(screen, 0);
        assertEquals("Indicativo presente", text(present, R.id.tv_tense));
        assertEquals(View.GONE, present.findViewById(R.id.ll_expand_table).getVisibility());
        // Clicking the header toggles the table, so the second click must hide it again.
        present.findViewById(R.id.ll_tense_header).performClick();
        assertEquals(View.VISIBLE, present.findViewById(R.id.ll_expand_table).getVisibility());
        present.findViewById(R.id.ll_tense_header).performClick();
        assertEquals(View.GONE, present.findViewById(R.id.ll_expand_table).getVisibility());
        assertEquals("vado", text(present, R.id.tv_I));
        assertEquals("vanno", text(present, R.id.tv_They));
        // Compound forms list the masculine and feminine forms, separated by a comma and a line
        // break.
        assertEquals("è andato,\nè andata", text(tenseRow(screen, 1), R.id.tv_He));
        // The button is INVISIBLE rather than GONE, so it keeps its space in row 14.
        assertEquals(View.INVISIBLE, tenseRow(screen, 14).findViewById(R.id.im_btn_pronounce_i).getVisibility());
        assertEquals("Gerundio", text(tenseRow(screen, 15), R.id.tv_tense));
        assertEquals("andando", text(tenseRow(screen, 15), R.id.tv_verb));

        // Choosing a synonym opens that verb's screen and finishes this one.
        synonyms.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("partire", ((Verb) next.getSerializableExtra("VerbInfoActivityExtraVerb")).getInfinitive());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pronouncesOneFormAllFormsAndGerund() throws Exception {
        VerbInfoActivity screen = open("essere");
        // The screen's speech engine is the last one created, so its shadow records what the
        // screen speaks.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        View present = tenseRow(screen, 0);
        present.findViewById(R.id.im_btn_pronounce_thou).performClick();
        assertEquals("sei", tts.getLastSpokenText());
        // With QUEUE_FLUSH, a new form cuts off whatever is still being spoken.
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());
        present.findViewById(R.id.pronounce_all).performClick();
        // The spoken list keeps the earlier sei, then the six present forms in person order: sono,
        // sei, è, siamo, siete, sono.
        assertEquals(Arrays.asList("sei", "sono", "sei", "è", "siamo", "siete", "sono"), tts.getSpokenTextList());
        tenseRow(screen, 15).findViewById(R.id.im_btn_pronounce).performClick();
        assertEquals("essendo", tts.getLastSpokenText());
    }

    @Test
    public void grammarAndInfoButtonsOpenWebScreen() throws Exception {
        VerbInfoActivity screen = open("fare");
        tenseRow(screen, 2).findViewById(R.id.ibtn_grammar_rule).performClick();
        Intent grammar = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), grammar.getComponent().getClassName());
        // The grammar link is looked up by row position, so row 2 takes entry 2 of items_urls.
        assertEquals(screen.getResources().getStringArray(R.array.items_urls)[2],
                grammar.getStringExtra("WebInfoActivityExtraLink"));
        tenseRow(screen, 15).findViewById(R.id.ibtn_grammar_rule).performClick();
        // The gerund row's link ends with a Gerund anchor.
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("WebInfoActivityExtraLink").endsWith("#Gerund"));

        screen.findViewById(R.id.im_btn_verb_info).performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        // The info button builds the Wiktionary address of the infinitive, with the Italian
        // section anchor.
        String link = "https://en.m.wiktionary.org/wiki/fare#Italian";
        assertEquals(link, info.getStringExtra("WebInfoActivityExtraLink"));
        // Building the web screen from the recorded intent checks that it both shows and loads the
        // same link.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, info).setup().get();
        assertEquals(link, ((TextView) web.findViewById(R.id.tv_news_link)).getText().toString());
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web.findViewById(R.id.im_btn_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void translateOpensAppOrStorePageAndReportSendsMail() throws Exception {
        VerbInfoActivity screen = open("amare");
        screen.findViewById(R.id.im_btn_translate).performClick();
        Intent translate = shadowOf(screen).getNextStartedActivity();
        // The translate intent targets the Google Translate app's package and carries the
        // infinitive as the q query parameter.
        assertEquals("com.google.android.apps.translate", translate.getPackage());
        assertEquals("amare", translate.getData().getQueryParameter("q"));

        // With checkActivities on, Robolectric fails any start that no installed activity
        // resolves, as happens when the translate app is missing. The screen answers with an error
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.findViewById(R.id.im_btn_translate).performClick();
        assertEquals(screen.getString(R.string.error_exist_gt),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
        // Turned off again so that the store page started by OK is recorded instead of failing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The fallback's address names the translate app's package.
        assertTrue(shadowOf(screen).getNextStartedActivity().getData().toString().contains("apps.translate"));

        screen.findViewById(R.id.im_btn_error).performClick();
        // Confirming the report dialog starts a mail intent whose subject ends with the
        // infinitive.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(": amare"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void learnButtonOpensTrainingWithTenseForms() throws Exception {
        VerbInfoActivity screen = open("credere");
        tenseRow(screen, 4).findViewById(R.id.ibtn_learn).performClick();
        Intent training = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainingActivity.class.getName(), training.getComponent().getClassName());
        // Row 4 gives tense id 5, so ids run one ahead of row positions.
        assertEquals(5, training.getIntExtra("TrainingActivityExtraVerbTenseId", 0));
        assertEquals("Passato remoto", training.getStringExtra("TrainingActivityExtraTitleTense"));
        assertEquals("credere", training.getStringExtra("TrainingActivityExtraTitleVerb"));
        Map<Integer, List<VerbItem>> forms = (Map<Integer, List<VerbItem>>)
                training.getSerializableExtra("TrainingActivityExtraVerbItem");
        // There are six entries. Key 1's list holds at least two forms, with credetti second.
        assertEquals(6, forms.size());
        assertEquals("credetti", forms.get(1).get(1).getText());
        String[] wrong = training.getStringArrayExtra("TrainingActivityExtraFalseVariants");
        // one wrong variant from each other tense, no text twice
        assertEquals(15, new HashSet<>(Arrays.asList(wrong)).size());

        // a tense whose every form is already chosen adds none
        DatabaseHelper.getInstance().getWritableDatabase()
                .execSQL("UPDATE VERB_LIST SET name = 'x' WHERE id_verb = 11 AND id_tense <= 2");
        VerbInfoActivity vendere = open("vendere");
        // Row 2 is tense 3, so the rewritten tenses 1 and 2 are among the other tenses.
        tenseRow(vendere, 2).findViewById(R.id.ibtn_learn).performClick();
        wrong = shadowOf(vendere).getNextStartedActivity().getStringArrayExtra("TrainingActivityExtraFalseVariants");
        // Of vendere's 15 other tenses, the two rewritten to x give one variant between them: the
        // first adds x, and the second finds it taken and adds none, leaving 14.
        assertEquals(14, new HashSet<>(Arrays.asList(wrong)).size());
        assertTrue(Arrays.asList(wrong).contains("x"));
    }
}
