package com.galberia;

/**
 * Base of the news and offers screens. The bottom bar shows its news tab as the current one and
 * hides the news badge while one of these is open.
 */
public abstract class BaseNewsActivity extends BaseDrawerActivity {

    /**
     * Loads the user's news, offers and rewards, with a progress dialog when showDialog is true.
     */
    protected abstract void getNewsAndOffer(boolean showDialog);
}
