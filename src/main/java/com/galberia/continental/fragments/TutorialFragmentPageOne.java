/*
 * Shows the first tutorial page by inflating a static layout. It binds nothing and has no other
 * behaviour.
 */
package com.galberia.continental.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galberia.continental.R;

public class TutorialFragmentPageOne extends Fragment{

	TextView txt_tut1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.app_tutorial_page_one, container, false);

		return view;
	}

}
