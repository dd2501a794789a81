/*
 * Pairs two maps keyed by integer ids: verb forms grouped per tense, and the tense objects
 * themselves. The maps are stored as passed, so later changes the caller makes show through the
 * getters.
 */
package com.ixbemex.itverb.model;

import com.ixbemex.itverb.data.tense.Tense;
import com.ixbemex.itverb.data.verbitem.VerbItem;

import java.util.List;
import java.util.Map;

public class QuizData {
    private Map<Integer, List<VerbItem>> formsByTense;
    private Map<Integer, Tense> tensesById;

    public QuizData(Map<Integer, List<VerbItem>> formsByTense, Map<Integer, Tense> tensesById) {
        this.formsByTense = formsByTense;
        this.tensesById = tensesById;
    }

    public Map<Integer, List<VerbItem>> getFormsByTense() {
        return formsByTense;
    }

    public Map<Integer, Tense> getTensesById() {
        return tensesById;
    }
}
