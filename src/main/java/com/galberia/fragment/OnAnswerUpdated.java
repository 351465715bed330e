package com.galberia.fragment;

/**
 * Implemented by the screen hosting the profile question fragments, which report each answer
 * change through it.
 */
public interface OnAnswerUpdated {

    /**
     * A text, date or rating answer was entered.
     */
    void onAddedTextInInput(String answer);

    /**
     * The text or date answer was cleared.
     */
    void onInputTextRemoved();

    /**
     * A choice was picked in a list question (the answer text).
     */
    void onListTimeSelected(String answer);

    /**
     * The list question has no choice picked any more.
     */
    void onListItemUnselected();
}
