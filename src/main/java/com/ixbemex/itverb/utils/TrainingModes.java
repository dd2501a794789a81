package com.ixbemex.itverb.utils;

import android.content.Context;

import com.ixbemex.itverb.App;
import com.ixbemex.itverb.R;

public class TrainingModes {
    public static int computeScore(String mode, int level) {
        int stateCode = getModeCode(mode);
        int score = stateCode * level;
        if(level == 6) score += stateCode;

        return score;
    }

    public static int getModeCode(String mode) {
        Context context = App.getInstance();
        String[] typesTemp = context.getResources().getStringArray(R.array.training_modes);

        if(typesTemp[0].equals(mode)) return 1;
        if(typesTemp[1].equals(mode)) return 3;
        if(typesTemp[2].equals(mode)) return 2;

        return 0;
    }
}
