/*
 * Scores a training round. Modes from the training_modes array map by position to weights 1, 3 and
 * 2, and unknown modes weigh 0. The score is weight times right answers, plus one extra weight at
 * exactly 6, so the second mode with 6 right gives 3 * 6 + 3 = 21.
 */
package com.ixbemex.itverb.utils;

import android.content.Context;

import com.ixbemex.itverb.App;
import com.ixbemex.itverb.R;

public class TrainingModes {
    public static int computeScore(String mode, int rightAnswers) {
        int modeCode = getModeCode(mode);
        int score = modeCode * rightAnswers;
        if(rightAnswers == 6) score += modeCode;

        return score;
    }

    public static int getModeCode(String mode) {
        Context context = App.getInstance();
        String[] modes = context.getResources().getStringArray(R.array.training_modes);

        if(modes[0].equals(mode)) return 1;
        if(modes[1].equals(mode)) return 3;
        if(modes[2].equals(mode)) return 2;

        return 0;
    }
}
