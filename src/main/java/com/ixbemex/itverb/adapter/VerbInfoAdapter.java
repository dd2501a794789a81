/*
 * Lists the tenses of one verb, one row per tense, from the maps given to setData: forms grouped
 * by tense id and tenses by id, both starting at 1, while row positions start at 0, so most
 * lookups add one. Tenses titled Gerundio get a single-form row, and every other tense gets a
 * collapsible six-pronoun table whose expanded state lives in the adapter, so recycled rows
 * restore it on bind. Rows can speak forms through a TextToSpeech engine created in the
 * constructor and set to Italian in onInit. They can also open a grammar page in WebActivity, or
 * start TrainingActivity with the tense's forms and wrong variants drawn from the other tenses.
 * shutdownTts releases the engine.
 */
package com.ixbemex.itverb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.util.Pair;

import com.ixbemex.itverb.R;
import com.ixbemex.itverb.activities.TrainingActivity;
import com.ixbemex.itverb.activities.WebActivity;
import com.ixbemex.itverb.data.tense.Tense;
import com.ixbemex.itverb.data.verbitem.VerbItem;
import com.ixbemex.itverb.data.verbitem.VerbItemDao;
import com.ixbemex.itverb.dialog.LinkDialog;
import com.ixbemex.itverb.model.QuizData;
import com.ixbemex.itverb.utils.AnimationHelper;
import com.ixbemex.itverb.utils.QuizUtils;
import com.ixbemex.itverb.utils.TransitionPairs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Adapter deal with data in VerbInfo list.
 */

public class VerbInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TextToSpeech.OnInitListener {

    /**
     * Row for a full tense table: six form views and six pronounce buttons in pronoun order, so
     * indexes 0 to 5 match pronoun ids 1 to 6 as used by fillFormViews. One click handler serves
     * the header, every pronounce button and the learn and grammar buttons.
     */
    public class TenseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private View rootView;
        private TextView[] formViews;
        private ImageButton pronounceAllButton;
        private LinearLayout tenseHeader;
        private LinearLayout expandTable;
        private TextView tenseTitle;
        private ImageButton[] pronounceButtons;
        private ImageButton learnButton;
        private ImageView expandStatusIcon;
        private ImageButton grammarRuleButton;

        public TenseViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            tenseHeader = itemView.findViewById(R.id.ll_tense_header);
            tenseHeader.setOnClickListener(this);
            expandTable = itemView.findViewById(R.id.ll_expand_table);
            tenseTitle = itemView.findViewById(R.id.tv_tense);
            pronounceAllButton = itemView.findViewById(R.id.pronounce_all);
            learnButton = itemView.findViewById(R.id.ibtn_learn);
            grammarRuleButton = itemView.findViewById(R.id.ibtn_grammar_rule);
            expandStatusIcon = itemView.findViewById(R.id.iv_expand_status);
            formViews = findFormViews();
            pronounceButtons = findPronounceButtons();
            setButtonListeners(pronounceButtons);
            learnButton.setOnClickListener(this);
            pronounceAllButton.setOnClickListener(this);
            grammarRuleButton.setOnClickListener(this);
        }

        /**
         * speaks the form at the given index and disables its button for a second
         */
        private synchronized void speakForm(final int index) {
            // Disabling the button for 1000 ms stops repeated taps from restarting speech; speak
            // flushes the queue, so each tap cuts off whatever was playing.
            pronounceButtons[index].setEnabled(false);
            pronounceButtons[index].postDelayed(new Runnable() {
                @Override
                public void run() {
                    pronounceButtons[index].setEnabled(true);
                }
            }, 1000);
            // A cell holding several forms is spoken as one text, with its commas and line breaks
            // included.
            String textToSpeech = formViews[index].getText().toString().trim();
            speak(textToSpeech);
        }

        /**
         * @return speaking buttons
         */
        private ImageButton[] findPronounceButtons() {
            // The order must match findFormViews, since speakForm and onBindViewHolder pair
            // buttons and views by index.
            return new ImageButton[] {
                    rootView.findViewById(R.id.im_btn_pronounce_i),
                    rootView.findViewById(R.id.im_btn_pronounce_thou),
                    rootView.findViewById(R.id.im_btn_pronounce_he),
                    rootView.findViewById(R.id.im_btn_pronounce_we),
                    rootView.findViewById(R.id.im_btn_pronounce_you),
                    rootView.findViewById(R.id.im_btn_pronounce_they)
            };
        }

        private TextView[] findFormViews() {
            return new TextView[] {
                    rootView.findViewById(R.id.tv_I),
                    rootView.findViewById(R.id.tv_Thou),
                    rootView.findViewById(R.id.tv_He),
                    rootView.findViewById(R.id.tv_We),
                    rootView.findViewById(R.id.tv_You),
                    rootView.findViewById(R.id.tv_They)
            };
        }

        /**
         * @return true if every {@link VerbItem} in the {@link ArrayList} has empty text
         */

        private boolean allFormsEmpty(ArrayList<VerbItem> list) {
            // Returns true for an empty list as well; the learn handler checks the size before
            // calling this.
            for(VerbItem item : list) {
                if (!"".equals(item.getText())) {
                    return false;
                }
            }
            return true;
        }


        /**
         * Sets click listeners on pronounce buttons
         */
        private void setButtonListeners(ImageButton[] pronounceButtons) {
            for (int i = 0; i < pronounceButtons.length; i++) {
                pronounceButtons[i].setOnClickListener(this);
            }
        }

        /**
         * collapse verb information layout
         */
        public void collapse() {
            // collapse and expand change only the views; the click handler keeps expandedStates in
            // step. Colors are read through the activity held by the adapter.
            expandTable.setVisibility(View.GONE);
            expandStatusIcon.setImageResource(R.drawable.ic_expand);
            tenseTitle.setTextColor(activity.getResources().getColor(R.color.drawerTextColor));
        }

        /**
         * expand verb information layout
         */
        public void expand() {
            expandTable.setVisibility(View.VISIBLE);
            expandStatusIcon.setImageResource(R.drawable.ic_expand_less);
            tenseTitle.setTextColor(activity.getResources().getColor(R.color.drawerTextColorSelected));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_tense_header:
                    // tense header contains info about tense title and expand status icon
                    // View expandTable disappears if header was expanded and vice versa
                    if (expandedStates.get(getAdapterPosition())) {
                        expandedStates.put(getAdapterPosition(), false);
                        collapse();
                    } else {
                        // The animation runs only when opening; collapsing hides the table at
                        // once.
                        Animation anim = AnimationHelper.loadAnimation(activity, R.anim.anim_adapter_item_expand);
                        expandTable.startAnimation(anim);
                        expandedStates.put(getAdapterPosition(), true);
                        expand();
                    }

                    break;
                case R.id.pronounce_all:
                    // pronounce all
                    speakViews(formViews);
                    break;

                case R.id.im_btn_pronounce_i:
                    speakForm(0);
                    break;

                case R.id.im_btn_pronounce_thou:
                    speakForm(1);
                    break;

                case R.id.im_btn_pronounce_he:
                    speakForm(2);
                    break;

                case R.id.im_btn_pronounce_we:
                    speakForm(3);
                    break;

                case R.id.im_btn_pronounce_you:
                    speakForm(4);
                    break;

                case R.id.im_btn_pronounce_they:
                    speakForm(5);
                    break;

                case R.id.ibtn_learn:
                    // learn list of words on {@link TrainingActivity}
                    // we don't want to open "learn" layout if tense in table empty

                    ArrayList<VerbItem> items = (ArrayList<VerbItem>) formsByTense.get(getAdapterPosition() + 1);

                    // The training screen opens only when the tense has at least one form with
                    // non-empty text. The verb and tense ids are taken from the first form.
                    if (items != null && items.size() > 0 && !allFormsEmpty(items)) {
                        Intent intent = new Intent(activity, TrainingActivity.class);
                        intent.putExtra("TrainingActivityExtraVerbId", items.get(0).getVerbId());
                        intent.putExtra("TrainingActivityExtraVerbTenseId", items.get(0).getTenseId());
                        intent.putExtra("TrainingActivityExtraTitleTense", tenses.get(getAdapterPosition() + 1).getTenseTitle());
                        intent.putExtra("TrainingActivityExtraTitleVerb", verbTitle);

                        Map<Integer, List<VerbItem>> groupedById = QuizUtils.groupWordsById(items);

                        // Cast to Serializable to use that putExtra overload for the grouped map.
                        intent.putExtra("TrainingActivityExtraVerbItem", (Serializable) groupedById);
                        // Wrong variants come from every other row; buildFalseVariants takes the
                        // 0-based row position, not the tense id.
                        intent.putExtra("TrainingActivityExtraFalseVariants", buildFalseVariants(getAdapterPosition()));

                        // From Jelly Bean on, the activity starts with a scene transition built
                        // from TransitionPairs; older versions start it plainly.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            activity.startActivity(intent);
                        } else {
                            Pair<View, String>[] pairs = TransitionPairs.buildPairs(activity, true);
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs);
                            activity.startActivity(intent, options.toBundle());
                        }

                        // The forms are saved only after the training activity has been started.
                        VerbItemDao.saveVerbItems(items);
                    }
                    break;

                case R.id.ibtn_grammar_rule:
                    // The URL is indexed by the 0-based row position, so the items_urls array is
                    // read in row order.
                    openWebLink(grammarUrls[getAdapterPosition()]);
                    break;
            }
        }
    }

    /**
     * @param position
     * @return array of variants from other tenses, which are not on correct position
     */
    private String[] buildFalseVariants(int position) {
        // Walks every row except the given 0-based position, reading each tense by id i + 1, and
        // adds at most one randomly drawn form text per tense, with no empty texts and no
        // duplicates. The result may hold fewer entries than there are other tenses.
        ArrayList<String> variants = new ArrayList<String>();
        Random rand = new Random();

        for (int i = 0; i < formsByTense.size(); i++) {
            if (i != position) {
                List<VerbItem> items;
                try {
                    items = formsByTense.get(i + 1);
                } catch(NullPointerException e) {
                    items = new ArrayList<>();
                }

                // A tense with no forms is skipped before drawing, since nextInt needs a positive
                // bound.
                if (items.size() == 0) {
                    continue;
                }

                while(true) {
                    VerbItem item = items.get(rand.nextInt(items.size()));

                    // If the drawn text is empty or already chosen, the list is narrowed to its
                    // non-empty forms other than the drawn one and drawn again. When no forms
                    // remain, this tense contributes nothing.
                    if ("".equals(item.getText()) || variants.contains(item.getText())) {
                        //no need to continue iteration, there are only empty items
                        items = filterNonEmptyForms(items);
                        // filterNonEmptyForms returns a new list, so this removal leaves the
                        // adapter's own forms untouched; dropping the drawn item keeps a duplicate
                        // text from being drawn again.
                        items.remove(item);
                        if (items.size() == 0) {
                            break;
                        } else {
                            continue;
                        }
                    }

                    if (!("".equals(item.getText()) || variants.contains(item.getText()))) {
                        variants.add(item.getText());
                    }

                    break;
                }
            }
        }

        // Example: with tenses 1 to 3 and position 0, tenses 2 and 3 each give one text, so two
        // strings come back when both draws end in distinct non-empty texts.
        return variants.toArray(new String[variants.size()]);
    }

    // return non empty forms
    private List<VerbItem> filterNonEmptyForms(List<VerbItem> items) {
        // Builds a new list in the same order and leaves the input unchanged.
        List<VerbItem> nonEmptyForms = new ArrayList<>();
        for (VerbItem item : items) {
            if (!"".equals(item.getText())) {
                nonEmptyForms.add(item);
            }
        }

        return nonEmptyForms;
    }

    /**
     * Row for a tense shown as a single form, with pronounce, learn and grammar buttons.
     */
    public class SingleItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView tenseLabel;
        private ImageButton pronounceButton;
        private ImageButton learnButton;
        private TextView verbText;
        private ImageButton grammarRuleButton;

        public SingleItemViewHolder(View rootView) {
            super(rootView);
            tenseLabel = rootView.findViewById(R.id.tv_tense);
            pronounceButton = rootView.findViewById(R.id.im_btn_pronounce);
            learnButton = rootView.findViewById(R.id.ibtn_learn);
            verbText = rootView.findViewById(R.id.tv_verb);
            grammarRuleButton = rootView.findViewById(R.id.ibtn_grammar_rule);
            pronounceButton.setOnClickListener(this);
            learnButton.setOnClickListener(this);
            grammarRuleButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_btn_pronounce:
                    // Same 1000 ms lockout as the table row's pronounce buttons.
                    pronounceButton.setEnabled(false);
                    pronounceButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pronounceButton.setEnabled(true);
                        }
                    }, 1000);
                    String textToSpeech = verbText.getText().toString().trim();
                    speak(textToSpeech);
                    break;
                case R.id.ibtn_learn:
                    ArrayList<VerbItem> items = (ArrayList<VerbItem>) formsByTense.get(getAdapterPosition() + 1);
                    // Unlike the table row, this checks only that the list is non-empty and starts
                    // the training screen without a scene transition.
                    if (items != null && items.size() > 0) {
                        Intent intent = new Intent(activity, TrainingActivity.class);
                        intent.putExtra("TrainingActivityExtraVerbId", items.get(0).getVerbId());
                        intent.putExtra("TrainingActivityExtraVerbTenseId", items.get(0).getTenseId());
                        intent.putExtra("TrainingActivityExtraTitleTense", tenses.get(getAdapterPosition() + 1).getTenseTitle());
                        intent.putExtra("TrainingActivityExtraTitleVerb", verbTitle);

                        Map<Integer, List<VerbItem>> groupedById = QuizUtils.groupWordsById(items);

                        intent.putExtra("TrainingActivityExtraVerbItem",(Serializable) groupedById);
                        intent.putExtra("TrainingActivityExtraFalseVariants", buildFalseVariants(getAdapterPosition()));
                        activity.startActivity(intent);
                        VerbItemDao.saveVerbItems(items);
                    }
                    break;
                case R.id.ibtn_grammar_rule:
                    // Opens the last entry of items_urls rather than one picked by position.
                    openWebLink(grammarUrls[grammarUrls.length - 1]);
                    break;
            }
        }
    }


    /**
     * Forms grouped by tense id starting at 1; one list may hold several forms for the same
     * pronoun.
     */
    private Map<Integer, List<VerbItem>> formsByTense;
    private Map<Integer, Tense> tenses;
    /**
     * The constructor's context, cast to Activity; used to start activities, read resources and
     * show toasts and dialogs.
     */
    private Activity activity;
    /**
     * Created in the constructor; set up in onInit and released by shutdownTts.
     */
    private TextToSpeech tts;
    /**
     * Loaded once from items_urls; table rows index it by position and the single-form row uses
     * its last entry.
     */
    private String[] grammarUrls;
    // expanded state of each tense row
    private Map<Integer, Boolean> expandedStates;
    /**
     * Passed to TrainingActivity as the verb title.
     */
    private String verbTitle;

    public VerbInfoAdapter(Context context, String title) {
        // A context that is not an Activity makes this cast throw ClassCastException.
        this.activity = (Activity) context;
        this.verbTitle = title;
        // The engine reports its status later through onInit on this adapter.
        tts =  new TextToSpeech(activity, this);
        grammarUrls = context.getResources().getStringArray(R.array.items_urls);
    }

    /**
     * method responds on whether speaker is available
     */
    @Override
    public void onInit(int status) {
         // On success the language is set to Italian; a LANG_NOT_SUPPORTED result only shows a
         // toast.
         if (status == TextToSpeech.SUCCESS) {
            Locale italian = Locale.ITALY;
            int result = tts.setLanguage(italian);
            if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
               Toast.makeText(activity, R.string.prnouns_not_valiable,Toast.LENGTH_LONG).show();
            }
        }

        // An ERROR status shows a LinkDialog with an error message and a store link for a speech
        // engine.
        if (status == TextToSpeech.ERROR) {
            new LinkDialog(activity, activity.getString(R.string.error_tts_perform),
                    "https://play.google.com/store/apps/details?id=com.google.android.tts").show();
        }

    }

    /**
     * method fills array of views by forms of the tense with the given id,
     * forms with the same pronoun are separated by comma
     * @param formViews
     * @param currentPosition
     */
    private void fillFormViews(TextView[] formViews, int currentPosition) {
        // Appends rather than replaces, so onBindViewHolder clears the six views first. Pronoun
        // ids 1 to 6 map to indexes 0 to 5. Example: forms "a" then "b" for pronoun 1 leave
        // "a,\nb" in view 0.
        List<VerbItem> formBundles = formsByTense.get(currentPosition);
        for (VerbItem formBundle : formBundles) {
            String str = formViews[formBundle.getPronounId() - 1].getText().toString();
            String separator = ("".equals(str)) ? "" : ",\n";
            str += separator + formBundle.getText();
            formViews[formBundle.getPronounId() - 1].setText(str);
        }
    }

    /**
     * speaks text of every view one after another, with a pause after each
     * @param views
     */
    private void speakViews(TextView[] views) {
        // From Lollipop the four-argument speak and playSilentUtterance are used, and older
        // versions use the three-argument calls; either way each text is followed by 700 ms of
        // silence.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (TextView tv : views) {
                tts.speak(tv.getText().toString(), TextToSpeech.QUEUE_ADD, null, null);
                tts.playSilentUtterance(700, TextToSpeech.QUEUE_ADD, null);
            }
        } else {
            for (TextView tv : views) {
                tts.speak(tv.getText().toString(), TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(700, TextToSpeech.QUEUE_ADD, null);
            }
        }
    }

    // speaks the text, replacing anything still queued
    @SuppressWarnings("deprecation")
    private void speak(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // QUEUE_FLUSH drops whatever is queued, including the rest of a speakViews sequence.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        }
        else {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * stops and releases the speaker service
     */
    public void shutdownTts() {
        if (tts != null) {
            // stop ends current speech before shutdown releases the engine; the adapter cannot
            // speak after this.
            tts.stop();
            tts.shutdown();
        }
    }

    private void openWebLink(String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("WebInfoActivityExtraLink", url);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            activity.startActivity(intent);
        } else {
            Pair<View, String>[] pairs = TransitionPairs.buildPairs(activity, true);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs);
            activity.startActivity(intent, options.toBundle());
        }
    }

    public void setData(QuizData quizData) {
        // The row count follows formsByTense, while titles and view types read tenses by the same
        // ids, so tenses has to hold every id from 1 to formsByTense.size().
        formsByTense = quizData.getFormsByTense();
        tenses = quizData.getTensesById();

        // Each call resets every row to collapsed, keyed 0 to size - 1 to match adapter positions.
        expandedStates = new HashMap<>();
        for (int i = 0; i < formsByTense.size(); i++) {
            expandedStates.put(i, false);
        }

        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // Reports zero rows until setData has filled both maps.
        if (tenses != null && formsByTense != null) {
            return formsByTense.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A tense titled exactly "Gerundio" gives 2, and any other gives 1. onCreateViewHolder picks the
        // single-item layout for 2, so the two methods must agree.
        if (tenses.get(position + 1).getTenseTitle().equals("Gerundio")) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Nothing is bound before setData has run.
        if (formsByTense == null || expandedStates == null ) {
            return;
        }
        // Converts the 0-based position to the 1-based tense id.
        int id = i + 1;

        if (viewHolder instanceof TenseViewHolder) {
            TenseViewHolder tenseViewHolder = (TenseViewHolder) viewHolder;

            if (expandedStates.get(i)) {
                tenseViewHolder.expand();
            } else {
                tenseViewHolder.collapse();
            }

            tenseViewHolder.tenseTitle.setText(tenses.get(id).getTenseTitle());
            // Recycled holders still show the previous tense's text and fillFormViews appends, so
            // all six views are cleared first.
            tenseViewHolder.formViews[0].setText("");
            tenseViewHolder.formViews[1].setText("");
            tenseViewHolder.formViews[2].setText("");
            tenseViewHolder.formViews[3].setText("");
            tenseViewHolder.formViews[4].setText("");
            tenseViewHolder.formViews[5].setText("");
            // calling of data fill
            fillFormViews(tenseViewHolder.formViews, id);

            for (int j = 0; j < tenseViewHolder.pronounceButtons.length; j++) {
                // A pronoun with no form gets an INVISIBLE button, which keeps its layout space,
                // unlike GONE.
                if (tenseViewHolder.formViews[j].getText().equals("")) {
                    tenseViewHolder.pronounceButtons[j].setVisibility(View.INVISIBLE);
                } else {
                    tenseViewHolder.pronounceButtons[j].setVisibility(View.VISIBLE);
                }
            }

        }
        // special case of gerundio
        if (viewHolder instanceof SingleItemViewHolder) {
            SingleItemViewHolder oneViewHolder = (SingleItemViewHolder) viewHolder;

            oneViewHolder.tenseLabel.setText(tenses.get(id).getTenseTitle());
            List<VerbItem> forms = formsByTense.get(id);
            // gerundio has only one pronoun
            oneViewHolder.verbText.setText(forms.get(0).getText());
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // 2 is the value getItemViewType returns for Gerundio; any other type gets the six-pronoun
        // table.
        if (i == 2) { // case of gerundio
            final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            final View view = inflater.inflate(R.layout.row_verb_info_one_item, viewGroup, false);
            return new SingleItemViewHolder(view);
        } else {
            final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            final View view = inflater.inflate(R.layout.row_verb_info, viewGroup, false);
            return new TenseViewHolder(view);
        }

    }

}
