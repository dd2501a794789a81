/*
 * Helpers that turn verb-form lists into quiz material. They group forms by pronoun id, keep the
 * forms of one tense id, reduce groups to plain text lists, build a shuffled set of four choices
 * that includes the answer, and form a Wiktionary link.
 */
package com.ixbemex.itverb.utils;

import com.ixbemex.itverb.data.verbitem.VerbItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class QuizUtils {
    /**
     * Builds one list per distinct pronoun id by rescanning the whole input for every item, so a
     * repeated id just replaces its list with an equal one. Lists keep input order; for example,
     * ids 1, 2, 1 on items a, b, c give {1: [a, c], 2: [b]}.
     */
    public static Map<Integer, List<VerbItem>> groupWordsById(List<VerbItem> words) {
        Map<Integer, List<VerbItem>> groupedWords = new HashMap<>();

        for (VerbItem verbItem : words) {
            groupedWords.put(verbItem.getPronounId(), filterById(verbItem.getPronounId(), words));
        }

        return groupedWords;
    }

    private static List<VerbItem> filterById(int pronounId, List<VerbItem> words) {
        List<VerbItem> filterList = new ArrayList<>();

        for (VerbItem word : words) {
            if (pronounId == word.getPronounId()) {
                filterList.add(word);
            }
        }

        return filterList;
    }

    /**
     * Compares against the tense id, keeping input order.
     */
    public static List<VerbItem> filterByLevel(List<VerbItem> words, int level) {
        List<VerbItem> wordsFiltered = new ArrayList<>(words.size());

        for (VerbItem wordFiltered : words) {
            int currentLevel = wordFiltered.getTenseId();
            if (currentLevel == level) wordsFiltered.add(wordFiltered);
        }

        return wordsFiltered;
    }

    private static List<String> extractWords(List<VerbItem> wordItems) {
        List<String> words = new ArrayList<>();

        for (VerbItem item : wordItems) {
            words.add(item.getText());
        }

        return words;
    }

    /**
     * The word is lowercased and appended as it is, with the Italian section as the fragment.
     */
    public static String wiktionaryUrl(String word) {
        return "https://en.m.wiktionary.org/wiki/" + word.toLowerCase() + "#Italian";
    }

    /**
     * Keys come from the first item's pronoun id, not from the map's own key, and empty lists are
     * skipped, so empty groups drop out.
     */
    public static Map<Integer, List<String>> mapIdToWords(Map<Integer, List<VerbItem>> wordsMap) {
        Map<Integer, List<String>> verbWords = new HashMap<>();

        for (Map.Entry<Integer, List<VerbItem>> entry : wordsMap.entrySet()) {
            List<VerbItem> wordList = entry.getValue();

            if (wordList.size() > 0) {
                VerbItem firstItem = wordList.get(0);
                int pronounId = firstItem.getPronounId();
                verbWords.put(pronounId, extractWords(wordList));
            }
        }

        return verbWords;
    }

    /**
     * words must be non-empty, since randomDistinctInts draws with nextInt(words.length), and with
     * fewer than four words some picks repeat. If the trimmed answer is not among the picks it
     * replaces the first one: words a..f with picks c, e, a, f and answer "b " give b, e, a, f
     * before the shuffle.
     */
    public static String[] buildChoices(String[] words, String rightAnswer) {
        int[] indexes = RandomUtils.randomDistinctInts(words.length, 4);
        ArrayList<String> choices = new ArrayList<>(indexes.length + 1);

        for (int i = 0; i < indexes.length; i++) {
            String choice = words[indexes[i]];
            choices.add(choice);
        }

        if (!choices.contains(rightAnswer.trim())) {
            choices.set(0, rightAnswer.trim());
        }

        shuffle(choices);
        return choices.toArray(new String[choices.size()]);
    }

    /**
     * Fisher-Yates shuffle done in place on the given list.
     */
    private static ArrayList<String> shuffle(ArrayList<String> itemsToShuffle) {
        Random rnd = new Random();

        for(int i = itemsToShuffle.size() - 1; i > 0; i--) {
            int j = rnd.nextInt(i + 1);

            if (j != i) {
                String temp = itemsToShuffle.get(i);
                itemsToShuffle.set(i, itemsToShuffle.get(j));
                itemsToShuffle.set(j, temp);
            }
        }

        return itemsToShuffle;
    }
}
