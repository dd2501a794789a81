package com.ixbemex.itverb.dialog;

/**
 * Interface ChoiceListener.
 * Notify clients about user choice events
 */

public interface ChoiceListener {
    /** Called when a choice is made */
    void onChoiceSelected(int position, String chosen);
}
