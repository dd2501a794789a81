/*
 * Reads the tense titles from resources on every call and maps each one to a new Tense numbered
 * from 1.
 */
package com.ixbemex.itverb.data.tense;

import com.ixbemex.itverb.App;
import com.ixbemex.itverb.R;

import java.util.HashMap;
import java.util.Map;

public class LanguageProvider {
    /**
     * Tense titles of R.array.tenses, keyed from 1 in array order.
     */
    public static Map<Integer, Tense> load() {
        String[] titles = App.getInstance().getResources().getStringArray(R.array.tenses);
        Map<Integer, Tense> tenses = new HashMap<>();
        for (int i = 0; i < titles.length; i++) {
            // The key equals the Tense number, so the third title gets 3.
            tenses.put(i + 1, new Tense(i + 1, titles[i]));
        }
        return tenses;
    }
}
