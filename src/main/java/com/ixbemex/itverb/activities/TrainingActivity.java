/*
 * Runs a conjugation drill for one verb and tense. The launching intent supplies the ids, titles,
 * per-person verb items and wrong variants, and only rows with expected answers are shown. A
 * non-cancelable dialog asks for one of three modes, and each mode rewires the six input fields:
 * multiple-choice dialogs, free typing, or speech recognition whose results come back through
 * onActivityResult and are matched in VoiceMatchTask. Submitting hands trimmed answers keyed 1..6
 * to AnswerCheckTask, which grades them, updates learn status and rating, then flips to the
 * results page and marks each field. The reviewing flag is set after a check and cleared on the
 * next mode choice; while it is set, field touches are blocked and the submit button exits.
 */
package com.ixbemex.itverb.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbemex.itverb.R;
import com.ixbemex.itverb.adapter.CheckResultAdapter;
import com.ixbemex.itverb.ads.InterstitialAdManager;
import com.ixbemex.itverb.ads.InterstitialShower;
import com.ixbemex.itverb.data.rating.Rating;
import com.ixbemex.itverb.data.rating.RatingDao;
import com.ixbemex.itverb.data.status.LearnStatus;
import com.ixbemex.itverb.data.verb.VerbDao;
import com.ixbemex.itverb.data.verbitem.VerbItem;
import com.ixbemex.itverb.dialog.ChoiceDialog;
import com.ixbemex.itverb.dialog.ChoiceListener;
import com.ixbemex.itverb.model.CheckResult;
import com.ixbemex.itverb.task.ProgressTask;
import com.ixbemex.itverb.utils.AnimationHelper;
import com.ixbemex.itverb.utils.NetworkChecker;
import com.ixbemex.itverb.utils.QuizUtils;
import com.ixbemex.itverb.utils.RandomUtils;
import com.ixbemex.itverb.utils.TextFormatter;
import com.ixbemex.itverb.utils.TrainingModes;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrainingActivity extends BaseActivity {

    /**
     * Ordered I, thou, he, we, you, they; index i matches person key i+1 in expectedAnswers and
     * verbItems, and speech request code i.
     */
    private EditText[] inputFields;
    /**
     * Same order as inputFields; visibility is set by showFilledFields and read in onResult to map
     * results back to fields.
     */
    private LinearLayout[] fieldRows;

    private TextView verbTitleView;
    private TextView tenseTitleView;

    private ButtonClickListener clickListener;

    /**
     * Last variant dialog opened by a field tap in mode 0.
     */
    private ChoiceDialog currentDialog;
    /**
     * Built once in onCreate and shown again from the mode button.
     */
    private ChoiceDialog trainingModeDialog;

    private CheckResultAdapter resultsAdapter;

    private InterstitialShower adManager;

    private FloatingActionButton submitButton;
    private ViewFlipper viewFlipper;

    /**
     * Person key (1..6) to accepted words, derived from verbItems; grading compares the lowercased
     * user answer against these entries.
     */
    private Map<Integer, List<String>> expectedAnswers;
    /**
     * Mixed with the correct answer to build the choices of each variant dialog.
     */
    private String[] wrongVariants;
    /**
     * Label of the chosen mode including its appended offline/online suffix; scoring uses only the
     * text before the first "(".
     */
    private String lastTrainingMode;

    private String verbTitle;
    private String tenseTitle;
    private int verbId;
    private int tenseId;

    /**
     * True from a finished check until the next mode choice; while true, field touches are
     * consumed, tap handlers do nothing and the submit button exits.
     */
    private boolean reviewing;

    private Map<Integer, List<VerbItem>> verbItems;

    @Override
    public void onBackPressed() {
        // Back press goes through exitTraining, so when online the ad manager gets control instead
        // of a plain finish.
        exitTraining();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnimationHelper.setEnterTransition(this, R.transition.transition_verb_info_enter);
        setContentView(R.layout.activity_training);

        Intent activityIntent = getIntent();
        adManager = new InterstitialAdManager(this);

        // Both ids default to 1 when the extra is absent; they select the status row updated after
        // a check.
        verbId = activityIntent.getIntExtra("TrainingActivityExtraVerbId", 1);
        tenseId = activityIntent.getIntExtra("TrainingActivityExtraVerbTenseId", 1);
        tenseTitle = activityIntent.getStringExtra("TrainingActivityExtraTitleTense");
        verbTitle = activityIntent.getStringExtra("TrainingActivityExtraTitleVerb");
        // Unchecked cast: the extra must be a serializable map from person key to items, and
        // expectedAnswers is derived from it on the next lines.
        verbItems = (Map<Integer,List<VerbItem>>)activityIntent.getSerializableExtra("TrainingActivityExtraVerbItem");
        wrongVariants = activityIntent.getStringArrayExtra("TrainingActivityExtraFalseVariants");
        expectedAnswers = QuizUtils.mapIdToWords(verbItems);

        // Created before initViews, which attaches it to the buttons.
        clickListener = new ButtonClickListener();

        // Must follow the expectedAnswers assignment, because showFilledFields inside initViews
        // reads it.
        initViews();
        showVerbTitle();
        // The dialog is built and shown at once; since it can't be cancelled, no field is usable
        // until a mode is picked.
        showTrainingModeDialog();
        trainingModeDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful recognitions are handled; the request code is the field position given
        // to startSpeechRecognition, so 0..5 pick the six fields in inputFields order and any
        // other code falls through the switch.
        if (resultCode == RESULT_OK) {
            List<String> receivedTokens = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (receivedTokens != null && receivedTokens.size() > 0) {
                int editTextId;
                switch (requestCode) {
                    case 0: {
                        editTextId = R.id.et_i;
                        startVoiceMatch(editTextId, requestCode, receivedTokens);
                        break;
                    }

                    case 1: {
                        editTextId = R.id.et_thou;
                        startVoiceMatch(editTextId, requestCode, receivedTokens);
                        break;
                    }

                    case 2: {
                        editTextId = R.id.et_he;
                        startVoiceMatch(editTextId, requestCode, receivedTokens);
                        break;
                    }

                    case 3: {
                        editTextId = R.id.et_we;
                        startVoiceMatch(editTextId, requestCode, receivedTokens);
                        break;
                    }

                    case 4: {
                        editTextId = R.id.et_you;
                        startVoiceMatch(editTextId, requestCode, receivedTokens);
                        break;
                    }

                    case 5: {
                        editTextId = R.id.et_they;
                        startVoiceMatch(editTextId, requestCode, receivedTokens);
                        break;
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startVoiceMatch(@IdRes int editTextId, int requestCode, @NonNull List<String> receivedTokens) {
        // The position travels as the task parameter for the expectedAnswers lookup, while
        // editTextId tells the task which field to write.
        new VoiceMatchTask(this, editTextId, receivedTokens).execute(requestCode);
    }

    /**
     * Sets the main table header texts.
     */
    private void showVerbTitle() {
        verbTitleView.setText(TextFormatter.formatTitle(verbTitle));
        tenseTitleView.setText(tenseTitle);
    }

    /**
     * Shows mode selection dialog. Training modes listed according to network availability.
     * Only 'Offline' mode offered if network is temporarily unavailable.
     */
    private void showTrainingModeDialog() {
        String[] trainingModes = getResources().getStringArray(R.array.training_modes);
        // Indexes 0 and 1 get the offline suffix and index 2 the online one; the index chosen in
        // the dialog is the `which` that TrainingModeListener switches on.
        trainingModes[0]   += " " + getString(R.string.offline);
        trainingModes[1] += " " + getString(R.string.offline);
        trainingModes[2]       += " " + getString(R.string.online);

        if (!NetworkChecker.isOnline()) {
            // Offline, only the first two entries remain, so the online mode (index 2) can't be
            // chosen.
            trainingModes = new String[]{ trainingModes[0], trainingModes[1] };
        }
        trainingModeDialog = new ChoiceDialog(
                this,
                getString(R.string.training_mode_dialog_title),
                trainingModes,
                false,
                new TrainingModeListener()
        );
        trainingModeDialog.setCancelable(false);
    }

    /**
     * Removes click listeners for all the inputs.
     */
    private void clearInputClickListeners() {
        for (EditText input : inputFields) {
            // Drops the previous mode's tap behaviour before the new mode attaches its own.
            input.setOnClickListener(null);
        }
    }

    /**
     * Clears all the right/wrong answer marks before the new answer check
     */
    private void clearInputDrawables() {
        for (EditText input : inputFields) {
            // Zero resource ids remove all compound drawables, including the right/wrong marks set
            // in onResult.
            input.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Attaches click listeners to all the visible verb inputs.
     * Listeners trigger opening of the dialog with correct/incorrect variants
     * in that particular field.
     */
    private void attachVariantListeners() {
        for (int i = 0; i < inputFields.length; i++) {
            // Keys are 1-based; a person with no items is skipped and its field keeps no tap
            // listener.
            List<VerbItem> verbItems = this.verbItems.get(i + 1);
            if (verbItems == null) {
                continue;
            }
            // One item is picked at random when the mode is attached, so the correct answer
            // offered for this field stays the same until a mode is picked again.
            final VerbItem currentVerbItem = verbItems.get(RandomUtils.randomInt(verbItems.size()));
            if (currentVerbItem == null) {
                continue;
            }
            final int pos = i;
            // Not focusable, so tapping opens no keyboard and text arrives only through the
            // variant dialog.
            setInputEnabled(inputFields[pos], false);
            inputFields[pos].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Запрещаем нажимать на поле на 500ms, чтобы избежать множественных кликов
                    // одновременно с показом диалогового окна
                    inputFields[pos].setEnabled(false);
                    inputFields[pos].postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inputFields[pos].setEnabled(true);
                        }
                    }, 500);
                    // During review a tap still triggers the 500 ms lockout but opens no dialog.
                    if (!reviewing) {
                        currentDialog = createVariantDialog(pos, currentVerbItem.getText());
                        currentDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Attaches click listeners to all the visible verb inputs.
     * User may use voice input for provided fields.
     */
    private void attachTextListeners() {
        for (int i = 0; i < inputFields.length; i++) {
            setInputEnabled(inputFields[i], false);
            final int pos = i;
            inputFields[pos].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The isEnabled check drops taps that arrive during the 500 ms lockout.
                    if (!reviewing && inputFields[pos].isEnabled()) {
                        // Запрещаем нажимать на поле на 500ms, чтобы избежать множественных кликов
                        // одновременно с показом диалога распознавания речи
                        inputFields[pos].setEnabled(false);
                        inputFields[pos].postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inputFields[pos].setEnabled(true);
                            }
                        }, 500);

                        // The shortest accepted variant decides the input path: if every variant
                        // is longer than 2 characters, speech recognition starts; otherwise the
                        // first variant is filled in directly. E.g. variants of lengths 4 and 2
                        // give 2, so no recognizer opens. An empty list leaves Integer.MAX_VALUE
                        // and goes to recognition.
                        List<String> expectedWords = expectedAnswers.get(pos + 1);
                        int smallestWordLength = Integer.MAX_VALUE;
                        for (String expectedWord : expectedWords) {
                            if (expectedWord.length() < smallestWordLength) {
                                smallestWordLength = expectedWord.length();
                            }
                        }
                        if (smallestWordLength >  2) {
                            startSpeechRecognition(pos);
                        } else {
                            inputFields[pos].setText(expectedWords.get(0));
                        }
                    }
                }
            });
        }
    }

    /**
     * Hides submit button.
     */
    private void hideSubmitButton() {
        submitButton.hide();
        submitButton.startAnimation(AnimationHelper.loadAnimation(this, R.anim.anim_move_down));
    }

    /**
     * Shows submit button.
     */
    private void showSubmitButton() {
        submitButton.show();
        // The slide-up animation waits 600 ms before it starts.
        submitButton.startAnimation(AnimationHelper.loadDelayedAnimation(this, R.anim.anim_move_up, 600));
    }

    /**
     * Animates the submit button out and back in.
     */
    private void switchToCheckButton() {
        submitButton.startAnimation(AnimationHelper.loadAnimation(this, R.anim.anim_move_down));
        submitButton.startAnimation(AnimationHelper.loadDelayedAnimation(this, R.anim.anim_move_up, 500));
    }

    /**
     * Initializes inputs, visible verb table fields, checking result recycler view.
     */
    private void initViews() {
        verbTitleView = findViewById(R.id.tv_verb_title);
        tenseTitleView  = findViewById(R.id.tv_tense_title);

        // This order fixes the index-to-person mapping used throughout the class.
        inputFields = new EditText[] {
                findInputField(R.id.et_i),
                findInputField(R.id.et_thou),
                findInputField(R.id.et_he),
                findInputField(R.id.et_we),
                findInputField(R.id.et_you),
                findInputField(R.id.et_they)
        };

        fieldRows = new LinearLayout[]{
                findViewById(R.id.ll_I),
                findViewById(R.id.ll_thou),
                findViewById(R.id.ll_He),
                findViewById(R.id.ll_We),
                findViewById(R.id.ll_You),
                findViewById(R.id.ll_They)
        };

        // Runs after fieldRows is assigned; it only sets rows VISIBLE and never hides any.
        showFilledFields();

        ImageButton trainingModeSelectButton = findViewById(R.id.im_btn_train_type);
        trainingModeSelectButton.setOnClickListener(clickListener);

        ImageButton arrowBackButton = findViewById(R.id.im_btn_back);
        arrowBackButton.setOnClickListener(clickListener);

        viewFlipper = findViewById(R.id.vf_training);
        // Filled with the check results in AnswerCheckTask.onResult.
        resultsAdapter = new CheckResultAdapter();
        RecyclerView resultsRecyclerView = findViewById(R.id.rv_results);
        resultsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultsRecyclerView.setAdapter(resultsAdapter);

        submitButton = findViewById(R.id.fab);
        submitButton.setOnClickListener(clickListener);
    }

    /**
     * Shows only the verb table rows that have expected answers.
     */
    private void showFilledFields() {
        Set<Integer> keys = expectedAnswers.keySet();
        for (Integer key : keys) {
            List<String> words = expectedAnswers.get(key);
            // A row counts as filled when it has more than one variant or a single non-empty one.
            // AnswerCheckTask skips rows by the same rule, so the number of results equals the
            // number of visible rows. Key k maps to fieldRows[k - 1].
            if (words.size() > 1 || !words.get(0).isEmpty()) {
                fieldRows[key - 1].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes text from all the verb fields.
     */
    private void clearInputs() {
        for (EditText field : inputFields) {
            field.setText("");
        }
    }

    private EditText findInputField(int fieldId) {
        EditText field = findViewById(fieldId);
        field.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        field.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch, so during review the field neither takes
                // focus nor delivers clicks to its tap listener.
                return reviewing;
            }
        });
        return field;
    }

    /**
     * Makes a verb input field enabled/disabled
     * @param editText который надо сделать редактируемым или нет
     * @param enabled Flag who enables/disables editText view
     */
    private void setInputEnabled(EditText editText, boolean enabled) {
        // Cursor and focusability are toggled together; only enabling requests focus.
        editText.setCursorVisible(enabled);
        editText.setFocusable(enabled);
        editText.setFocusableInTouchMode(enabled);
        // In enableAllInputs each field requests focus in turn, leaving it on the last one, which
        // is why mode 1 then focuses the first field.
        if (enabled) {
            editText.requestFocus();
        }
    }

    /**
     * Enables all the verb inputs.
     */
    private void enableAllInputs() {
        for (EditText editText : inputFields) {
            setInputEnabled(editText, true);
        }
    }

    /**
     * Collects user answers, initiates the asynchronous answer checking task.
     */
    private void submitAnswers() {
        Map<Integer,String> userAnswers = new HashMap<>();
        for (int i = 0; i < inputFields.length; i++) {
            // Every field is collected, hidden rows included, under keys 1..6; an untouched field
            // yields an empty string.
            userAnswers.put(i + 1, inputFields[i].getText().toString().trim());
        }
        new AnswerCheckTask(this).execute(userAnswers);
    }

    /**
     * Starts Italian speech recognition; the field position is used as the request code.
     */
    private void startSpeechRecognition(int fieldPosition) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Up to 10 recognized alternatives in Italian come back; the request code is the field
        // position that onActivityResult maps back to a field.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "it");
        startActivityForResult(intent, fieldPosition);
    }

    /**
     * Shows an interstitial ad when possible, otherwise closes the activity.
     */
    private void exitTraining() {
        if (NetworkChecker.isOnline()) {
            // Online, exiting is left to the ad manager; offline the activity finishes with its
            // exit transition.
            adManager.showInterstitial();
        } else {
            finishAfterTransition();
        }
    }

    /**
     * Creates dialog with false variants and the correct answer.
     * @param fieldPosition position of the input field that receives the chosen variant
     * @param correctAnswer correct answer in a particular case and person
     * @return variants dialog
     */
    private ChoiceDialog createVariantDialog(final int fieldPosition, String correctAnswer) {
        String [] choices = QuizUtils.buildChoices(wrongVariants, correctAnswer);
        return new ChoiceDialog(this, getString(R.string.variants_choose_title), choices, false, new ChoiceListener() {
            @Override
            public void onChoiceSelected(int position, String choice) {
                // Any choice is written as is; correctness is judged only on submit.
                inputFields[fieldPosition].setText(choice);
            }
        });
    }

    /**
     * Applies the selected training mode.
     */
    private class TrainingModeListener implements ChoiceListener {

        @Override
        public void onChoiceSelected(int which, String trainingMode) {
            // Every mode choice resets the drill: listeners, text and marks are cleared and
            // reviewing is lowered before the new mode wires the fields.
            switchToCheckButton();
            submitButton.setImageResource(R.drawable.ic_check_results);
            clearInputClickListeners();
            clearInputs();
            clearInputDrawables();
            lastTrainingMode = trainingMode;
            reviewing = false;
            // `which` is the index in the displayed array; offline only 0 and 1 can occur.
            switch(which) {
                case 0: {
                    attachVariantListeners();
                    break;
                }

                case 1: {
                    enableAllInputs();
                    // Moves focus back to the first field after enableAllInputs left it on the
                    // last.
                    focusAndShowKeyboard(inputFields[0]);
                    break;
                }

                case 2: {
                    attachTextListeners();
                    break;
                }
            }
        }
    }

    /**
     * Handles <code>View.OnClickListener</code> events.
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.im_btn_back: {
                    exitTraining();
                    break;
                }

                case R.id.fab: {
                    // Before a check the button submits and hides itself; after the check it exits
                    // training.
                    if (!reviewing) {
                        submitAnswers();
                        hideSubmitButton();
                    } else {
                        exitTraining();
                    }
                    break;
                }

                case R.id.im_btn_train_type: {
                    trainingModeDialog.show();
                    // During review the flipper is on the results page, so it steps back to the
                    // inputs while the mode dialog is open.
                    if (reviewing) {
                        viewFlipper.showPrevious();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Provides true/false values to answers, loads data in recycler view and switches
     * to the next <code>ViewFlipper</code> child.
     * @see ViewFlipper
     */
    private class AnswerCheckTask extends ProgressTask<Map<Integer,String>, Void, List<CheckResult>> {

        public AnswerCheckTask(Context context) {
            super(context, getString(R.string.answer_checking_dialog_title));
        }

        @Override
        public List<CheckResult> runInBackground(Map<Integer, String> ... params) {
            // The single map built by submitAnswers, keyed 1..6.
            Map<Integer, String> userAnswers = params[0];
            List<CheckResult> checkResults = new ArrayList<>(userAnswers.size());
            int rightAnswers = 0;

            for (int i = 0; i < inputFields.length; i++) {
                String userAnswer = userAnswers.get(i + 1);
                List<String> expectedVariants = expectedAnswers.get(i + 1);
                // Same skip rule as showFilledFields, which keeps checkResults aligned with the
                // visible rows.
                if (expectedVariants == null || expectedVariants.size() == 1 && expectedVariants.get(0).isEmpty()) {
                    continue;
                }
                CheckResult checkResult = new CheckResult(expectedVariants, userAnswer);
                // An empty answer gets no setCorrect call, so its CheckResult keeps its default
                // value. A variant matches only if it equals the lowercased answer exactly.
                if (userAnswer != null && !userAnswer.isEmpty()) {
                    if (expectedVariants.contains(userAnswer.toLowerCase())) {
                        checkResult.setCorrect(true);
                        rightAnswers++;
                    } else {
                        checkResult.setCorrect(false);
                    }
                }
                checkResults.add(checkResult);
            }
            // Status is written from the background thread before the results return. It compares
            // right answers with graded rows, not with all six fields.
            updateProgress(rightAnswers, checkResults.size());
            // TrainingModes gets the mode label up to its first "(", trimmed; a rating dated now
            // is stored only when the score is positive.
            int score = TrainingModes.computeScore(lastTrainingMode.split("\\(")[0].trim(), rightAnswers);
            if (score > 0) {
                RatingDao.saveRating(new Rating(new Date(), score));
            }
            return checkResults;
        }

        /**
         * Updates verb status depending on the quantity of right answers.
         */
        private void updateProgress(int rightAnswers, int shownRows) {
            // LEARNED needs every shown row right, e.g. 5 of 5 in the imperative. Any lower
            // count, for example 4 of 6, sets IN_PROCESS.
            if (rightAnswers == shownRows) {
                // If all answers were correct, give this task 'LEARNED' status
                VerbDao.updateStatus(verbId, tenseId, LearnStatus.LEARNED);
            } else {
                // If some of them were wrong, 'IN_PROCESS' status will be set.
                VerbDao.updateStatus(verbId, tenseId, LearnStatus.IN_PROCESS);
            }
        }

        @Override
        public void onResult(List<CheckResult> results) {
            // Set before anything else, so the touch listeners start consuming taps at once.
            reviewing = true;
            resultsAdapter.setResults(results);
            // Moves to the results page; the mode button steps back with showPrevious.
            viewFlipper.showNext();

            // Results hold only the shown rows, so each mark goes to the next shown field.
            for (int i = 0, r = 0; r < results.size(); i++) {
                // Hidden rows are skipped without using a result. E.g. with rows 1, 2 and 4
                // visible, results 0, 1 and 2 mark fields 0, 1 and 3.
                if (fieldRows[i].getVisibility() != View.VISIBLE) continue;
                CheckResult checkResult = results.get(r++);
                if (checkResult.isCorrect()) {
                    inputFields[i].setCompoundDrawablesWithIntrinsicBounds(
                            0,0, R.drawable.ic_right_answer_mark, 0);
                } else {
                    inputFields[i].setCompoundDrawablesWithIntrinsicBounds(
                            0,0, R.drawable.ic_wrong_answer_mark, 0);
                }
            }
            // Brings the button back so it can now be used to exit.
            showSubmitButton();
        }
    }

    /**
     * Matches speech results against a field's expected variants off the UI thread. voiceAnswers
     * holds the recognizer's phrases.
     */
    private class VoiceMatchTask extends ProgressTask<Integer, Void, String> {

        /**
         * Recognizer phrases, also offered as choices when none matches.
         */
        private List<String> voiceAnswers;
        /**
         * View resource id of the target field, not its position; the position comes in as the
         * task parameter.
         */
        private int fieldId;

        public VoiceMatchTask(Context context, int editTextId, List<String> voiceAnswers) {
            super(context, getString(R.string.answer_checking_dialog_title));
            fieldId = editTextId;
            this.voiceAnswers = voiceAnswers;
        }

        /**
         * Updates <code>EditText</code> field with respect to requestCode.
         * @param editTextId field's id, received through request code
         * @param result updates <code>EditText</code> field's text
         */
        private void setFieldText(@IdRes int editTextId, String result) {
            EditText editText = findViewById(editTextId);
            editText.setText(result);
        }

        @Override
        public String runInBackground(Integer ... params) {
            int requestCode = params[0];
            // Request code plus one turns the field position into the person key.
            List<String> expectedWords = expectedAnswers.get(requestCode + 1);
            // Expected variants form the outer loop, so the first variant, in list order, that
            // equals any spoken phrase wins. Comparison is exact and case-sensitive; an empty
            // string means no match.
            for (String singleExpectedWord : expectedWords) {
                for (String spokenPhrase : voiceAnswers) {
                    if (singleExpectedWord.equals(spokenPhrase)) {
                        return singleExpectedWord;
                    }
                }
            }
            return "";
        }

        @Override
        public void onResult(String matchedWord) {
            // With no match the user picks from the raw phrases, and the chosen phrase is written
            // even if it is wrong.
            if (!matchedWord.isEmpty()) {
                setFieldText(fieldId, matchedWord);
            } else {
                // Pop up dialog if none of the alternative variants suits the correct.
                new ChoiceDialog(TrainingActivity.this,
                        getString(R.string.voice_variants_choose_title),
                        voiceAnswers.toArray(new String[voiceAnswers.size()]),
                        false,
                        new ChoiceListener() {
                            @Override
                            public void onChoiceSelected(int which, String choice) {
                                setFieldText(fieldId, choice);
                            }
                        }).show();
            }
        }
    }
}
