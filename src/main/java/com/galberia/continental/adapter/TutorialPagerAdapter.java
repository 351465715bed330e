package com.galberia.continental.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galberia.continental.TutorialFragment;

/**
 * Pages the five tutorial pages; page i is a TutorialFragment with the argument "index" = i.
 */
public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    private static final int PAGE_COUNT = 5;

    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt("index", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
