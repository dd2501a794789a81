/*
 * Holds a tense's numeric id and title, with getters and a toString that prints both; there are no
 * setters and no other logic.
 */
package com.ixbemex.itverb.data.tense;

public class Tense {
    private int id;
    private String tenseTitle;

    public Tense(int id, String tenseTitle) {
        this.id = id;
        this.tenseTitle = tenseTitle;
    }

    public int getId() {
        return id;
    }

    public String getTenseTitle() {
        return tenseTitle;
    }

    @Override
    public String toString() {
        return "Tense{" +
                "id=" + id +
                ", tenseTitle='" + tenseTitle + '\'' +
                '}';
    }
}
