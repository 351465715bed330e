/*
 * Shows reward offers one per page in a swipeable pager, with next and previous arrow buttons and
 * a position counter. After the base setup runs, offers whose end date has passed are removed in
 * place from the shared offers list, so the adapter, the counter and the arrows all work from the
 * pruned list. The pager's current item and the inherited index field drive both the arrow taps
 * and the page-change listener, which re-dims the arrows and refreshes the counter as pages
 * change.
 */
package com.galberia.continental;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.NewsOffersV2DetailActivity;
import com.galberia.continental.fragments.CustomNewsDetailOfferV2Fragment;
import com.galberia.models.UserReward;
import com.galberia.utilities.DateUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomNewsOffersV2DetailActivity extends NewsOffersV2DetailActivity {
    ImageView img_next, img_previous;
    protected CustomNewsOffersV2DetailActivity.TabsPagerAdapter mAdapter;
    TextView txt_reward_count;
    /**
     * Offers judged expired by removeExpiredOffers; it is cleared at the start of each call, so it
     * holds only the latest run's matches.
     */
    protected ArrayList<UserReward> expiredReward = new ArrayList<>();

    @Override
    protected void performDefaultAction() {
        // Runs the base setup before pruning, so pruning sees the offers list as the base class
        // leaves it.
        super.performDefaultAction();
        // Pruning happens before the counter is set, so the total excludes expired offers: 5
        // offers with 2 expired and index 0 give the count string the values 1 and 3.
        if (offers != null && offers.size() > 0)
            removeExpiredOffers(offers);
        img_next = findViewById(R.id.img_next);
        img_previous = findViewById(R.id.img_previous);
        txt_reward_count = findViewById(R.id.txt_reward_count);
        img_next.setOnClickListener(this);
        img_previous.setOnClickListener(this);
        // With no offers left, the counter is hidden instead of showing a count for an empty list.
        if (offers.size() > 0)
            txt_reward_count.setText(getString(R.string.str_offer_count, index + 1, offers.size()));
        else
            txt_reward_count.setVisibility(View.GONE);
    }

    /**
     * Check for the onClick of previous and next button
     */
    @Override
    public void onClick(View v) {
        // The arrows start from the pager's current page and move one step. The arrow at an end is
        // dimmed through its 0–255 alpha: next drops to 150 on the last page, previous to 5 on the
        // first.
        index = viewPager.getCurrentItem();
        if (v.getId() == R.id.img_next) {
            try {
                // Moves only when a later page exists, so a tap on the last page does nothing.
                if ((offers.size() - 1) > index) {
                    viewPager.setCurrentItem(++index);
                    if (index == (offers.size() - 1)) {
                        img_next.setImageResource(R.drawable.arror_image_right);
                        img_next.setAlpha(150);
                    }

                    // Once off the first page, previous is restored to full alpha.
                    if (index > 0) {
                        img_previous.setImageResource(R.drawable.arror_image_left);
                        img_previous.setAlpha(255);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.img_previous) {
            try {
                // Moves only when an earlier page exists, so a tap on the first page does nothing.
                if (index > 0) {
                    viewPager.setCurrentItem(--index);
                    if (index == 0) {
                        img_previous.setImageResource(R.drawable.arror_image_left);
                        img_previous.setAlpha(5);
                    }

                    if ((offers.size() - 1) > index) {
                        img_next.setImageResource(R.drawable.arror_image_right);
                        img_next.setAlpha(255);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setViewPager() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPix) {
                // Recomputes both arrows on each scroll callback for page pos: with 3 offers at
                // pos 2, next dims to 150 and previous goes to 255; at pos 0, previous dims to 150
                // and next goes to 255.
                if (pos == offers.size() - 1) {
                    img_next.setImageResource(R.drawable.arror_image_right);
                    img_next.setAlpha(150);
                }

                if (pos > 0) {
                    img_previous.setImageResource(R.drawable.arror_image_left);
                    img_previous.setAlpha(255);
                }
                if (pos == 0) {
                    img_previous.setImageResource(R.drawable.arror_image_left);
                    img_previous.setAlpha(150);
                }

                if ((offers.size() - 1) > pos) {
                    img_next.setImageResource(R.drawable.arror_image_right);
                    img_next.setAlpha(255);
                }
                // The base page handling runs on every scroll callback as well as on selection.
                processOnPageSelected(pos);
            }

            @Override
            public void onPageSelected(int actionPosition) {
                processOnPageSelected(actionPosition);
                // The counter is 1-based: position 0 of 4 offers passes 1 and 4 to the count
                // string.
                txt_reward_count.setText(getString(R.string.str_offer_count, actionPosition + 1, offers.size()));
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        mAdapter = new CustomNewsOffersV2DetailActivity.TabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // Opens at the page held in index once the adapter is in place.
        viewPager.setCurrentItem(index);
    }


    @Override
    protected void removeExpiredOffers(ArrayList<UserReward> offerList) {
        int i, j;
        if (expiredReward != null && expiredReward.size() > 0)
            expiredReward.clear();
        DateUtility dateUtility = new DateUtility(this);
        for (j = 0; j < offerList.size(); j++) {
            UserReward k = offerList.get(j);
            if(k!=null) {
                if (k.getEndDateTZ() != null && !k.getEndDateTZ().isEmpty()) {
                    Date currentDate = null;
                    Date expiryDate = null;
                    // The end date is rendered in the expiry format and parsed back, so it is
                    // compared only at that format's precision; if parsing fails, expiryDate stays
                    // null and the offer is kept.
                    String dtStart = dateUtility.setExpiryDateOnScreen(this,k.getEndDateTZ(),getString(R.string.date_offersExpiryTimeFormat));
                    SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));
                    try {
                        expiryDate = format.parse(dtStart);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The current time goes through the same format-then-parse round trip, so both
                    // dates have equal precision.
                    String formattedDate = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat)).format(new Date());
                    SimpleDateFormat format1 = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));
                    try {
                        currentDate = format1.parse(formattedDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Strictly after: an offer whose formatted end equals the formatted current
                    // time stays.
                    if (currentDate != null && expiryDate != null && currentDate.after(expiryDate)) {
                        expiredReward.add(k);
                    }
                }
            }
        }

        // Removes offers from offerList by matching formatted end dates against each expired
        // offer, not by object identity.
        for (j = 0; j < expiredReward.size(); j++) {
            for (i = 0; i < offerList.size(); i++) {
                Date d1 = null;
                Date d2 = null;
                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));
                UserReward k = offerList.get(i);
                if(k!=null) {
                    String dtStart, dtStart1;
                    // A null end date or a parse failure ends in the catch and leaves d1 or d2
                    // null, so that offer is not removed.
                    try {
                        dtStart = dateUtility.setExpiryDateOnScreen(this,k.getEndDateTZ(),getString(R.string.date_offersExpiryTimeFormat));
                        d1 = sdf.parse(dtStart);
                        dtStart1 = dateUtility.setExpiryDateOnScreen(this,expiredReward.get(j).getEndDateTZ(),getString(R.string.date_offersExpiryTimeFormat));
                        d2 = sdf.parse(dtStart1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(d1 != null && d2 != null) {
                        if (d1.compareTo(d2) == 0) {
                            offerList.remove(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds pages straight from the activity's offers list, so pruning it changes both the page
     * count and the content.
     */
    public class TabsPagerAdapter extends FragmentStatePagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.e("Fragment item line 137:- ", "" + position);
            // Creates a new fragment for the offer at position on each call; a state pager adapter
            // keeps only pages near the current one alive.
            return CustomNewsDetailOfferV2Fragment.newInstance(offers.get(position));
        }

        @Override
        public int getCount() {
            // Reports 0 pages if reading offers throws, for example when the list is null.
            int size = 0;
            try {
                size = offers.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return size;
        }
    }
}
