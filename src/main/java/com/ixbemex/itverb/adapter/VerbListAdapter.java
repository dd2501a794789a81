/*
 * Shows verbs in a RecyclerView. Each row has the formatted infinitive, a learn-status icon, an
 * optional favorite star and a letter header over the first verb of each initial. setVerbs must be
 * called before any row appears, because it stores one list as both the full set and the shown
 * set. The Filter builds a narrower shown set from the full set, and the fast-scroll bubble reads
 * the shown set. Tapping a row, or asking for a random verb or favorite, starts VerbInfoActivity
 * with the chosen Verb as an extra.
 */
package com.ixbemex.itverb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbemex.itverb.R;
import com.ixbemex.itverb.activities.VerbInfoActivity;
import com.ixbemex.itverb.data.status.LearnStatus;
import com.ixbemex.itverb.data.status.VerbStatusResolver;
import com.ixbemex.itverb.data.verb.Verb;
import com.ixbemex.itverb.data.verb.VerbDao;
import com.ixbemex.itverb.utils.TextFormatter;
import com.ixbemex.itverb.utils.TransitionPairs;
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VerbListAdapter extends RecyclerView.Adapter<VerbListAdapter.VerbViewHolder> implements Filterable, SectionTitleProvider {
    /**
     * Full list from setVerbs; only setVerbs replaces it. Filtering and random-favorite picks read
     * from it.
     */
    private List<Verb> originalVerbs;
    /**
     * List actually displayed, and the one adapter positions index into; it is the same list as
     * originalVerbs until a filter publishes a narrower one.
     */
    private List<Verb> verbs;
    /**
     * Used to start VerbInfoActivity and build transitions; the constructor casts the given
     * context, so a context that is not an Activity throws ClassCastException there.
     */
    private Activity activity;

    public VerbListAdapter(Context context) {
        activity = (Activity) context;
    }

    @Override
    public VerbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_verb_list, parent, false);
        return new VerbViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VerbViewHolder holder, int position) {
        // Binds nothing when no list has been set yet or the entry at this position is null.
        if (verbs != null && verbs.get(position) != null) {
            final Verb verb = verbs.get(position);
            holder.verbText.setText(TextFormatter.format(verb.getInfinitive()));
            LearnStatus status = VerbStatusResolver.statusOf(verb);
            holder.statusImage.setImageResource(getStatusDrawable(status));
            // Hidden first because holders are recycled; the letter check further down turns the
            // header back on only for the first verb of a group.
            holder.firstLetterLayout.setVisibility(View.GONE);
            // A favorite value of -1 hides the star; any other value shows it, drawn as on only
            // for 1.
            holder.favoriteButton.setVisibility(verb.getFavorite() != -1 ? View.VISIBLE : View.GONE);
            updateFavoriteButton(holder.favoriteButton, verb.getFavorite());
            holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the in-memory value: 0 becomes 1, and every other value becomes 0.
                    verb.setFavorite(verb.getFavorite() == 0 ? 1 : 0);
                    // The database write runs on a separate thread so the click does not wait on
                    // it; the icon below is refreshed from the in-memory value straight away.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            VerbDao.updateFavorite(verb.getVerbId(), verb.getFavorite());
                        }
                    }).start();
                    updateFavoriteButton(holder.favoriteButton, verb.getFavorite());
                }
            });
            // Header shows for the first row or when the lowercased first letter differs from the
            // previous row's, e.g. "bere" after "andare" gets "B" but "amare" after "andare" gets
            // none. Infinitives must be non-empty or charAt(0) throws, and grouping follows the
            // shown list's order.
            if (position <= 0 || verbs.get(position - 1).getInfinitive().toLowerCase().charAt(0) != verb.getInfinitive().toLowerCase().charAt(0)) {
                holder.firstLetterLayout.setVisibility(View.VISIBLE);
                holder.firstLetterText.setText(verb.getInfinitive().substring(0, 1).toUpperCase());
            }
        }
    }

    @Override
    public int getItemCount() {
        // Zero before setVerbs, so no rows are drawn.
        return verbs == null ? 0 : verbs.size();
    }

    @Override
    public String getSectionTitle(int position) {
        // Fast-scroll bubble text: the uppercased first character of the infinitive at that
        // position in the shown list.
        return verbs.get(position).getInfinitive().substring(0, 1).toUpperCase();
    }

    @Override
    public Filter getFilter() {
        // A new Filter per call; per the platform Filter contract, performFiltering runs on a
        // worker thread and publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<Verb> filteredVerbs;
                // An empty query restores the full list object itself, not a copy.
                if (charSequence.length() == 0) {
                    filteredVerbs = originalVerbs;
                } else {
                    // Uppercased and trimmed so it compares like the uppercased, trimmed
                    // infinitives in filterVerbs.
                    filteredVerbs = filterVerbs(charSequence.toString().toUpperCase().trim());
                }
                FilterResults results = new FilterResults();
                results.values = filteredVerbs;
                results.count = filteredVerbs.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only the shown list changes; originalVerbs keeps the full set for the next
                // query.
                verbs = (List<Verb>) filterResults.values;
                notifyDataSetChanged();
            }

            // Exact match first, then prefix matches, then substring matches.
            private List<Verb> filterVerbs(String query) {
                List<Verb> begin = new ArrayList<>();
                List<Verb> contains = new ArrayList<>();
                Verb eqaulPrefix = null;
                // Each verb lands in at most one bucket, tested in order: equal, prefix,
                // substring. For query "ANDARE", "ANDARE" is the exact match, "ANDARSENE" a prefix
                // match and "RIANDARE" a substring match; verbs matching none are dropped.
                for (int i = 0; i < originalVerbs.size(); i++) {
                    Verb verb = originalVerbs.get(i);
                    String infinitive = verb.getInfinitive().toUpperCase().trim();
                    if (infinitive.equals(query)) {
                        // Only one exact match is kept; if several infinitives equal the query,
                        // the last one in list order is used.
                        eqaulPrefix = verb;
                    } else if (infinitive.startsWith(query)) {
                        begin.add(verb);
                    } else if (infinitive.contains(query)) {
                        contains.add(verb);
                    }
                }
                List<Verb> filtered = new ArrayList<>();
                if (eqaulPrefix != null) {
                    filtered.add(eqaulPrefix);
                }
                filtered.addAll(begin);
                filtered.addAll(contains);
                return filtered;
            }
        };
    }

    /**
     * Both fields point to the same list, so any active filter is dropped and the full set is
     * shown.
     */
    public void setVerbs(List<Verb> verbs) {
        this.verbs = verbs;
        this.originalVerbs = verbs;
        notifyDataSetChanged();
    }

    public void openRandomVerb() {
        // The index comes from getItemCount, i.e. the shown and possibly filtered list, which is
        // the list openVerbAt reads.
        if (originalVerbs != null && getItemCount() > 0) {
            int randomVerbIndex = new Random().nextInt(getItemCount());
            openVerbAt(randomVerbIndex, null);
        }
    }

    public void openRandomFavorite() {
        if (originalVerbs != null && getItemCount() > 0) {
            // Unlike openRandomVerb, favorites are picked from the full list whatever filter is
            // active.
            List<Integer> posVerbIndexes = getFavoritePositions();
            if (!posVerbIndexes.isEmpty()) {
                int randomVerbIndex = new Random().nextInt(posVerbIndexes.size());
                if (posVerbIndexes.get(randomVerbIndex) < originalVerbs.size()) {
                    openVerbInfo(originalVerbs.get(posVerbIndexes.get(randomVerbIndex)), null);
                }
            }
        }
    }

    /**
     * Positions in originalVerbs whose favorite value is exactly 1; values 0 and -1 are skipped.
     */
    private List<Integer> getFavoritePositions() {
        List<Integer> posVerbIndexes = new ArrayList<>();
        for (int i = 0; i < originalVerbs.size(); i++) {
            if (originalVerbs.get(i).getFavorite() == 1) {
                posVerbIndexes.add(i);
            }
        }
        return posVerbIndexes;
    }

    private void openVerbInfo(Verb verb, TextView verbTextView) {
        Intent intent = new Intent(activity, VerbInfoActivity.class);
        intent.putExtra("VerbInfoActivityExtraVerb", verb);
        // The shared-element transition needs both a row text view and Jelly Bean or newer; random
        // picks pass null and get a plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && verbTextView != null) {
            Pair<View, String>[] transitions = TransitionPairs.buildPairs(activity, true);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitions);
            activity.startActivity(intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Reads the shown list, so index must be a position in verbs, such as an adapter position.
     */
    private void openVerbAt(int index, TextView verbTextView) {
        Verb randomVerb = verbs.get(index);
        openVerbInfo(randomVerb, verbTextView);
    }

    private void updateFavoriteButton(ImageButton favoriteButton, int favoriteValue) {
        favoriteButton.setImageResource(favoriteValue == 1 ? R.drawable.ic_star_on : R.drawable.ic_star_off);
    }

    /**
     * Null and NOT_LEARNED both fall through to the not-learned icon.
     */
    private int getStatusDrawable(LearnStatus status) {
        if (status != null) {
            switch (status) {
                case IN_PROCESS:
                    return R.drawable.ic_verb_in_process;
                case LEARNED:
                    return R.drawable.ic_verb_learned;
            }
        }
        return R.drawable.ic_verb_not_learned;
    }

    /**
     * Looks up the row views once per inflation and opens the verb when the whole row layout is
     * tapped.
     */
    public class VerbViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView statusImage;
        private TextView verbText;
        private TextView firstLetterText;
        private ImageButton favoriteButton;
        private LinearLayout firstLetterLayout;
        private LinearLayout itemLayout;

        public VerbViewHolder(View v) {
            super(v);
            statusImage = v.findViewById(R.id.im_verb_status);
            verbText = v.findViewById(R.id.verb);
            firstLetterText = v.findViewById(R.id.tv_first_letter);
            favoriteButton = v.findViewById(R.id.im_verb_favorite);
            firstLetterLayout = v.findViewById(R.id.layout_first_letter);
            itemLayout = v.findViewById(R.id.list_item);
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder no longer maps to an item, for example during a data
            // change; such taps are ignored.
            int index = getAdapterPosition();
            if (index != RecyclerView.NO_POSITION) {
                // verbText is passed so the opened screen gets the shared-element transition.
                openVerbAt(index, verbText);
            }
        }
    }
}
