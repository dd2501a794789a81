package com.ixbemex.itverb.model;

import com.ixbemex.itverb.data.tense.Tense;
import com.ixbemex.itverb.data.verbitem.VerbItem;

import java.util.List;
import java.util.Map;

public class QuizData {
    private Map<Integer, List<VerbItem>> wordsById;
    private Map<Integer, Tense> verbsById;

    public QuizData(Map<Integer, List<VerbItem>> wordsById, Map<Integer, Tense> verbsById) {
        this.wordsById = wordsById;
        this.verbsById = verbsById;
    }

    public Map<Integer, List<VerbItem>> getWordsById() {
        return wordsById;
    }

    public Map<Integer, Tense> getVerbsById() {
        return verbsById;
    }
}
