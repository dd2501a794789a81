/*
 * Holds one VERB_LIST row as read by VerbItemDao. The stored text stays as read, and getText
 * decodes it on each call when it is wrapped in brackets.
 */
package com.ixbemex.itverb.data.verbitem;

import java.io.Serializable;

/**
 * One form of a verb from the VERB_LIST table.
 */
public class VerbItem implements Serializable {
    private int verbId;
    private int tenseId;
    private int pronounId;
    private String text;

    public VerbItem(int verbId, int tenseId, int pronounId, String text) {
        this.verbId = verbId;
        this.tenseId = tenseId;
        this.pronounId = pronounId;
        this.text = text;
    }

    public int getPronounId() {
        return pronounId;
    }

    public int getTenseId() {
        return tenseId;
    }

    public int getVerbId() {
        return verbId;
    }

    public String getText() {
        // Decoding is repeated on every call; nothing is cached.
        return VerbItemDao.isBracketed(text) ? VerbItemDao.decodeText(text) : text;
    }

    /**
     * This stored form is what VerbItemDao.saveVerbItems uses to find the rows to overwrite.
     */
    public String getRawText() {
        return text;
    }

    public boolean needsDecoding() {
        return VerbItemDao.isBracketed(text);
    }

    @Override
    public String toString() {
        return "VerbItem{" +
                "verbId=" + verbId +
                ", tenseId=" + tenseId +
                ", pronounId=" + pronounId +
                ", verbText='" + text + '\'' +
                '}';
    }
}
