/*
 * Maps a verb's numeric status to a LearnStatus: exactly 65535 is LEARNED, any other positive
 * value IN_PROCESS, and zero or negative NOT_LEARNED.
 */
package com.ixbemex.itverb.data.status;

import com.ixbemex.itverb.data.verb.Verb;

public class VerbStatusResolver {
    public static LearnStatus statusOf(Verb verb) {
        long status = verb.getStatusNumber();
        if (status == 65535L) {
            return LearnStatus.LEARNED;
        } else {
            if (status > 0L) {
                return LearnStatus.IN_PROCESS;
            } else {
                return LearnStatus.NOT_LEARNED;
            }
        }
    }
}
