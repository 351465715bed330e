/*
 * Store-list map fragment that differs from its parent only in the list adapter it builds.
 * Instances come from the static factory, which takes no arguments.
 */
package com.galberia.continental.fragments;

import com.galberia.adaptor.StoreLocationListAdapter;
import com.galberia.continental.adapter.CustomStoreLocationListAdapter;
import com.galberia.fragment.GalberiaMapStoreListFragment;

public class CustomGalberiaMapStoreListFragment extends GalberiaMapStoreListFragment{

	/**
	 * Each call builds a new adapter from the host activity and the current inherited location
	 * list, and stores it in the inherited adapter field before returning it.
	 */
	@Override
	protected StoreLocationListAdapter getAdapter() {
		adapter = new CustomStoreLocationListAdapter(act, mLocations);
		return adapter;
	}

	public static CustomGalberiaMapStoreListFragment newInstance() {
		CustomGalberiaMapStoreListFragment myFragment = new CustomGalberiaMapStoreListFragment();
		return myFragment;
	}


}
