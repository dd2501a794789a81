/*
 * Exercises TrainingActivity as reached from the verb screen. It covers picking an answer mode,
 * filling the six person fields by variants, keyboard or voice, and checking answers with field
 * marks and a results list. It also covers the saved learned-tense bit, rating points, and leaving
 * online or offline. Each test opens training through VerbInfoActivityTest's helpers, answers
 * through choose and answer, and reads outcomes from the fields, the results list, VerbDao and
 * RatingDao.
 */
package com.ixbemex.itverb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbemex.itverb.activities.TrainingActivity;
import com.ixbemex.itverb.activities.VerbInfoActivity;
import com.ixbemex.itverb.data.rating.RatingDao;
import com.ixbemex.itverb.data.verb.VerbDao;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class TrainingActivityTest extends AppTest {
    /**
     * Fields are in person order, first singular to third plural, as the answers parlo to parlano
     * show; helper positions index this array.
     */
    private static final int[] FIELDS = {R.id.et_i, R.id.et_thou, R.id.et_he, R.id.et_we, R.id.et_you, R.id.et_they};

    /** Opens training as the app does: the verb screen's learn button of a tense row. */
    private static TrainingActivity train(String infinitive, int tensePosition) throws Exception {
        VerbInfoActivity screen = VerbInfoActivityTest.open(infinitive);
        VerbInfoActivityTest.tenseRow(screen, tensePosition).findViewById(R.id.ibtn_learn).performClick();
        // Robolectric only records started activities, so the learn button's intent is replayed
        // into a new TrainingActivity.
        return Robolectric.buildActivity(TrainingActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    private static void choose(Dialog dialog, String text) {
        RecyclerView rv = laidOut(dialog.findViewById(R.id.rv_choice));
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // a mode's name carries " (offline)" or " (online)"
            String name = ((TextView) rv.findViewHolderForAdapterPosition(i).itemView).getText().toString();
            if (name.equals(text) || name.startsWith(text + " (")) {
                rv.findViewHolderForAdapterPosition(i).itemView.performClick();
                break;
            }
        }
        // The confirm button is pressed even when no row matched, which leaves the preselection
        // standing.
        dialog.findViewById(R.id.btn_choice).performClick();
    }

    private static int choiceCount(Dialog dialog) {
        return ((RecyclerView) dialog.findViewById(R.id.rv_choice)).getAdapter().getItemCount();
    }

    private static EditText field(Activity training, int position) {
        return training.findViewById(FIELDS[position]);
    }

    private static void answer(TrainingActivity training, String... answers) throws Exception {
        // Only as many fields as there are answers get filled; the rest keep their text.
        for (int i = 0; i < answers.length; i++) field(training, i).setText(answers[i]);
        training.findViewById(R.id.fab).performClick();
        // The check fills the results list after the click, so the test waits for its rows.
        waitFor(() -> results(training).getAdapter().getItemCount() > 0);
    }

    private static RecyclerView results(TrainingActivity training) {
        return laidOut(training.findViewById(R.id.rv_results));
    }

    private static int mark(View view) {
        TextView text = (TextView) view;
        // Index 2 is the right-hand compound drawable; 0 stands for no mark.
        return text.getCompoundDrawables()[2] == null ? 0
                : shadowOf(text.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    @Test
    public void modesFillFieldsByVariantsKeyboardAndVoice() throws Exception {
        // The mode dialog opens by itself, and when online it offers three modes.
        TrainingActivity training = train("avere", 0);
        Dialog modes = ShadowDialog.getLatestDialog();
        assertEquals(3, choiceCount(modes));
        choose(modes, "Choose from variants");
        field(training, 0).performClick();
        Dialog variants = ShadowDialog.getLatestDialog();
        // At most five variants are offered for a field.
        assertTrue(choiceCount(variants) <= 5);
        choose(variants, "ho");
        assertEquals("ho", field(training, 0).getText().toString());

        // The mode button shows the same dialog again, so modes is chosen from once more.
        training.findViewById(R.id.im_btn_train_type).performClick();
        choose(modes, "Type");
        assertEquals("", field(training, 0).getText().toString());
        assertTrue(field(training, 0).isFocusableInTouchMode());

        training.findViewById(R.id.im_btn_train_type).performClick();
        choose(modes, "Voice");
        // In voice mode the fields no longer take keyboard focus, and a tap asks for speech
        // instead.
        assertFalse(field(training, 0).isFocusableInTouchMode());
        // a tapped field takes no tap for 500 ms
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        field(training, 0).performClick();
        assertEquals("ho", field(training, 0).getText().toString());
        field(training, 1).performClick();
        ShadowActivity.IntentForResult speech = shadowOf(training).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        assertEquals("it", speech.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(training).receiveResult(speech.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("ai", "hai"))));
        // The speech result is applied after it is delivered, so the field is polled.
        waitFor(() -> field(training, 1).getText().toString().equals("hai"));

        field(training, 3).performClick();
        // Both abbia and Abbiamo come back for the noi field, and a two-row choice dialog follows.
        shadowOf(training).receiveResult(shadowOf(training).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("abbia", "Abbiamo"))));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rv_choice) != null
                && choiceCount(ShadowDialog.getLatestDialog()) == 2);
        choose(ShadowDialog.getLatestDialog(), "Abbiamo");
        // The chosen text goes in as recognised, capital A included.
        assertEquals("Abbiamo", field(training, 3).getText().toString());
    }

    @Test
    public void checkMarksAnswersSavesStatusAndPoints() throws Exception {
        TrainingActivity training = train("dormire", 0);
        choose(ShadowDialog.getLatestDialog(), "Type");
        // Field 0 gets a padded, capitalised " Dormo ", field 1 a right answer, field 2 a wrong
        // one and field 3 nothing; fields 4 and 5 are never touched.
        answer(training, " Dormo ", "dormi", "dorma", "");
        RecyclerView results = results(training);
        // Every person gets a result row, answered or not.
        assertEquals(6, results.getAdapter().getItemCount());
        View first = results.findViewHolderForAdapterPosition(0).itemView;
        // The answer is shown trimmed and lower-cased, the same steps that formatUserAnswer takes.
        assertEquals("dormo", ((TextView) first.findViewById(R.id.tv_user_answer)).getText().toString());
        TextView wrong = results.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_user_answer);
        // A wrong answer is struck through, with the right form shown beside it.
        assertTrue((wrong.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("dorme", ((TextView) results.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.tv_right_answer)).getText().toString());
        assertEquals(training.getString(R.string.no_answer), ((TextView) results.findViewHolderForAdapterPosition(3)
                .itemView.findViewById(R.id.tv_user_answer)).getText().toString());
        assertEquals(R.drawable.ic_right_answer_mark, mark(field(training, 1)));
        assertEquals(R.drawable.ic_wrong_answer_mark, mark(field(training, 2)));

        // a tense with a wrong answer keeps its bit unset
        assertEquals(0, VerbDao.findVerbByInfinitive("dormire").getStatusNumber());
        // Two right typed answers, dormo and dormi, give 6 points, 3 each.
        assertEquals(6, RatingDao.getTotalScore());

        // After checking, the next press of the fab leaves the screen.
        training.findViewById(R.id.fab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(training.isFinishing());
    }

    @Test
    public void checkMarksShownFieldsOnlyAndRewardsSixRightAnswers() throws Exception {
        // the imperative has no io form: its row is hidden; its five shown rows right learn it
        TrainingActivity learned = train("parlare", 14);
        choose(ShadowDialog.getLatestDialog(), "Type");
        answer(learned, "", "parla", "parli", "parliamo", "parlate", "parlino");
        // The imperative is tense position 14, so its learned bit is 1 << 14 = 16384.
        assertEquals(1 << 14, VerbDao.findVerbByInfinitive("parlare").getStatusNumber());

        // a hidden row gets no mark; a wrong answer unsets the tense's bit again
        TrainingActivity imperative = train("parlare", 14);
        choose(ShadowDialog.getLatestDialog(), "Type");
        assertEquals(View.GONE, imperative.findViewById(R.id.ll_I).getVisibility());
        // The x in the noi field is the only wrong answer.
        answer(imperative, "", "parla", "parli", "x", "parlate", "parlino");
        assertEquals(0, mark(field(imperative, 0)));
        assertEquals(R.drawable.ic_right_answer_mark, mark(field(imperative, 1)));
        assertEquals(R.drawable.ic_wrong_answer_mark, mark(field(imperative, 3)));
        assertEquals(R.drawable.ic_right_answer_mark, mark(field(imperative, 5)));
        assertEquals(0, VerbDao.findVerbByInfinitive("parlare").getStatusNumber());

        // six right answers of "choose from variants" (1 point each) earn one more
        TrainingActivity present = train("parlare", 0);
        choose(ShadowDialog.getLatestDialog(), "Choose from variants");
        answer(present, "parlo", "parli", "parla", "parliamo", "parlate", "parlano");
        // 5 right typed answers give 15 and the 4 right answers of the second run give 12. 6 right
        // answers by variants give 6 plus a 1-point bonus, making 34 in all.
        assertEquals(5 * 3 + 4 * 3 + 7, RatingDao.getTotalScore());
        // Present is position 0, so its bit is 1 << 0 = 1; the imperative bit stays cleared from
        // the second run.
        assertEquals(1, VerbDao.findVerbByInfinitive("parlare").getStatusNumber());
    }

    @Test
    public void leavingClosesOnlineThroughAdAndOfflineAtOnce() throws Exception {
        TrainingActivity online = train("fare", 0);
        // When online, leaving needs the looper idled before the activity finishes.
        online.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(online.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the mode dialog offers two modes and the screen's own back
        // button finishes at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        TrainingActivity offline = train("fare", 0);
        assertEquals(2, choiceCount(ShadowDialog.getLatestDialog()));
        offline.findViewById(R.id.im_btn_back).performClick();
        assertTrue(offline.isFinishing());
    }
}
