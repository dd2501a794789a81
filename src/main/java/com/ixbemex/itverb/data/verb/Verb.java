/*
 * Holds one row of the VERB table as read by VerbDao.readVerb. The stored synonym is kept as read,
 * and getSynonym passes it through VerbDao.decodeText on each call when VerbDao.isUnbracketed says
 * it has no brackets.
 */
package com.ixbemex.itverb.data.verb;

import java.io.Serializable;

/**
 * A verb row of the VERB table.
 */
public class Verb implements Serializable {

    private int verbId;
    private String synonym;
    private String infinitive;
    private long statusNumber;

    /**
     * 1 marks a favourite for VerbDao.listVerbs; readVerb stores -1 when the query has no fav
     * column.
     */
    private int favorite;

    public Verb(int id, String synonym, String infinitive, long numberLearnt, int statusFavorite) {
        this.verbId = id;
        this.synonym = synonym;
        this.infinitive = infinitive;
        this.statusNumber = numberLearnt;
        this.favorite = statusFavorite;
    }

    public int getFavorite() {
        return favorite;
    }

    public int getVerbId() {
        return verbId;
    }

    public String getSynonym() {
        // Decodes on every call and caches nothing; a null synonym throws here, since
        // isUnbracketed calls contains on it.
        return VerbDao.isUnbracketed(synonym) ? VerbDao.decodeText(synonym) : synonym;
    }

    public String getInfinitive() {
        return infinitive;
    }

    public long getStatusNumber() {
        return statusNumber;
    }

    public boolean needsDecoding() {
        return VerbDao.isUnbracketed(synonym);
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    @Override
    public String toString() {
        return "Verb{" +
                "id=" + verbId +
                ", verbIds=" + synonym +
                ", verbIt='" + infinitive + '\'' +
                ", verbStatusNumber=" + statusNumber +
                ", favoriteStatus=" + favorite +
                '}';
    }
}
