/*
 * Shows one row per quiz answer: for each CheckResult it writes the formatted user answer, the
 * formatted right answers and a right or wrong mark into a recycled row view. setResults swaps the
 * list and triggers a full rebind. RecyclerView then calls getItemCount, onCreateViewHolder to
 * inflate rows and onBindViewHolder to fill them by position.
 */
package com.ixbemex.itverb.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbemex.itverb.App;
import com.ixbemex.itverb.R;
import com.ixbemex.itverb.model.CheckResult;
import com.ixbemex.itverb.utils.TextFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter receives list of {@link CheckResult} items which will be showed quiz results.
 */

public class CheckResultAdapter extends RecyclerView.Adapter<CheckResultAdapter.ResultViewHolder> {

    /**
     * Starts empty so the list can be shown before setResults is called; setResults may replace it
     * with null, which getItemCount reports as zero rows.
     */
    private List<CheckResult> results = new ArrayList<>();

    /**
     * Caches the three child views of one row so binding does not search the layout again.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder {

        private TextView rightAnswer;
        private TextView userAnswer;
        private ImageView answerMark;

        public ResultViewHolder(View itemView) {
            super(itemView);
            rightAnswer = itemView.findViewById(R.id.tv_right_answer);
            userAnswer = itemView.findViewById(R.id.tv_user_answer);
            answerMark = itemView.findViewById(R.id.iv_answer_mark);
        }

    }

    /**
     * returns id drawable mark for answers
     */
    private int getAnswerMarkResource(CheckResult result) {
        // The same isCorrect flag drives both this icon and the strike-through in
        // onBindViewHolder, so a wrong answer gets the wrong mark and struck-out text.
        if (result.isCorrect()) {
            return R.drawable.ic_right_answer_mark;
        } else {
            return R.drawable.ic_wrong_answer_mark;
        }
    }

    @Override
    public void onBindViewHolder(ResultViewHolder resultViewHolder, int i) {
        CheckResult result = results.get(i);

        if (result != null) {
            String userAnswer = TextFormatter.formatUserAnswer(result.getUserAnswer());
            // sets cross text effect if it needed
            if (resultViewHolder.userAnswer.getPaint().isStrikeThruText()) {
                // Recycled rows keep the paint flags of the row they showed before, so the
                // strike-through is cleared first and set again below only for a wrong answer.
                resultViewHolder.userAnswer.setPaintFlags(resultViewHolder.userAnswer.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // sets "no answer" text or user answer as it was introduced
            if ("".equals(userAnswer)) {
                // An empty formatted answer shows the placeholder string without strike-through,
                // even when the answer counts as wrong.
                resultViewHolder.userAnswer.setText(App.getInstance().getString(R.string.no_answer));
            } else {
                if (!result.isCorrect()) {
                    resultViewHolder.userAnswer.setPaintFlags(resultViewHolder.userAnswer.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                resultViewHolder.userAnswer.setText(userAnswer);
            }

            resultViewHolder.rightAnswer.setText(TextFormatter.formatRightAnswers(result.getRightAnswers()));
            resultViewHolder.answerMark.setImageResource(getAnswerMarkResource(result));
        }
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        final View view = layoutInflater.inflate(R.layout.row_check_result_list, viewGroup, false);
        return new ResultViewHolder(view);
    }

    /**
     * sets results and refreshes the list
     */
    public void setResults(List<CheckResult> results) {
        // The given list is kept by reference, not copied; notifyDataSetChanged rebinds every
        // visible row.
        this.results = results;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (results != null) {
            return results.size();
        } else {
            return 0;
        }
    }

}
