/*
 * Fetches the application's current card on the first getCard call and caches it for this
 * fragment's lifetime.
 */
package com.galberia.fragment;

import android.support.v4.app.Fragment;

import com.galberia.application.GalberiaApplication;
import com.galberia.models.Card;

public class BaseFragment extends Fragment {
	
	private Card card = null;
	
	public Card getCard() {
		if (card == null)
			card = GalberiaApplication.getAppliation().getCurrentCard();
		return card;
	}

}
