/*
 * Three learning states that a verb's numeric status maps to.
 */
package com.ixbemex.itverb.data.status;

public enum LearnStatus {
    NOT_LEARNED, LEARNED, IN_PROCESS
}
