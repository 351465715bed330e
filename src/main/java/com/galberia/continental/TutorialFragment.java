/*
 * Builds the view for one tutorial page, chosen by an integer "index" argument. onCreateView reads
 * the index, and a switch routes it to one of five helpers, each of which inflates a different
 * page layout. Indexes 0 to 4 map to page layouts one to five, and the chosen view is returned to
 * the hosting container.
 */
package com.galberia.continental;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TutorialFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must be non-null, so the fragment has to be created with an arguments
        // bundle; a bundle without "index" yields 0, the welcome page.
        int index = getArguments().getInt("index", 0);
        View view;
        switch (index) {
            case 0:
                view = getWelcomeView(inflater, container, savedInstanceState);
                break;
            case 1:
                view = getLocationView(inflater, container, savedInstanceState);
                break;
            case 2:
                view = getOrderView(inflater, container, savedInstanceState);
                break;
            case 3:
                view = getGiftCardView(inflater, container, savedInstanceState);
                break;
            case 4:
                view = getNewsOfferView(inflater, container, savedInstanceState);
                break;
            // Any index outside 0–4, such as 7 or -1, falls back to the welcome page instead of
            // failing.
            default:
                view = getWelcomeView(inflater, container, savedInstanceState);
                break;
        }
        return view;
    }

    private View getWelcomeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the container still supplies the layout parameters.
        View view = inflater.inflate(R.layout.app_tutorial_page_one, container, false);
        return view;
    }

    private View getLocationView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_tutorial_page_two, container, false);
        return view;
    }

    private View getOrderView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_tutorial_page_three, container, false);
        return view;
    }

    private View getGiftCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_tutorial_page_four, container, false);
        return view;
    }

    private View getNewsOfferView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_tutorial_page_five, container, false);
        return view;
    }

}
