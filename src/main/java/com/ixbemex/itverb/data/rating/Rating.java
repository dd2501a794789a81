/*
 * Holds a date and an integer score that RatingDao saves per day; there are no setters, and
 * toString prints both fields.
 */
package com.ixbemex.itverb.data.rating;

import java.util.Date;

public class Rating {
    private Date date;
    private int score;

    public Rating(Date date, int score) {
        this.date = date;
        this.score = score;
    }

    public Date getDate() {
        return date;
    }

    public int getScore() {
        return score;
    }

    @Override
    public String toString() {
        return "Raiting{" +
                "noteDate=" + date +
                ", score=" + score +
                '}';
    }
}
