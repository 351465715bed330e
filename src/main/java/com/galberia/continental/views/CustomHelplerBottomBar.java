/*
 * Bottom tab bar that inflates one view per entry in tabs and shows counts on a per-tab TextView.
 * drawBottomBar builds the bar, styles each tab by BarType, and for tabs with a positive count
 * calls setBadge, which attaches a BadgeView to the tab's badge holder and routes the count to the
 * TextView. The news tab's TextView is kept in custom_newsBadgeView so setBadgeCount(int) can
 * update it later; other tabs are updated through custom_badgeView while that tab is being built.
 * In a BaseNewsActivity these methods only ever hide counts.
 */
package com.galberia.continental.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galberia.BaseNewsActivity;
import com.galberia.continental.R;
import com.galberia.models.BottomBarTab;
import com.galberia.recreated.util.HelperBottomBar;
import com.galberia.views.BadgeView;

public class CustomHelplerBottomBar extends HelperBottomBar {

    /**
     * Holds the badge view of the most recently inflated tab. drawBottomBar overwrites it on every
     * tab, so badge updates other than the news count hit the last tab built at that moment.
     */
    TextView custom_badgeView;
    /**
     * News tab's TextView from the last drawBottomBar call, or null if that build had no news tab.
     */
    private TextView custom_newsBadgeView;
    public CustomHelplerBottomBar(Activity activity) {
        super(activity);
    }

    /**
     * Runs only when the doShowBadges resource is true and the tab view has a badge holder; any
     * exception is printed and swallowed so the bar is still built. The news tab's BadgeView is
     * stored in badgeViewForNews.
     */
    @Override
    public void setBadge(View view, BottomBarTab singleTab) {
        try {
            if (activity.getResources().getBoolean(R.bool.doShowBadges)) {
                View holder = view.findViewById(R.id.bottomBar_rl_badgeholder);
                if (holder != null) {
                    if (singleTab.isNewsTab()) {
                        badgeViewForNews = new BadgeView(activity, holder);
                        initBage(badgeViewForNews);
                        setBadgeCount(singleTab.getBadgeCount());
                    } else {
                        BadgeView badgeView = new BadgeView(activity, holder);
                        initBage(badgeView);
                        setBadgeCount(singleTab.getBadgeCount(), badgeView);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centres the badge in its holder and colours it from the news_badge_bg and news_badge_text
     * resources, for every tab.
     */
    private void initBage(BadgeView badgeView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        badgeView.setLayoutParams(params);
        badgeView.setBadgeBackgroundColor(activity.getResources().getColor(R.color.news_badge_bg));
        badgeView.setTextColor(activity.getResources().getColor(R.color.news_badge_text));
    }

    /**
     * Applies a count to custom_badgeView: hidden in a BaseNewsActivity, shown as the number on a
     * red circle with 2-pixel padding when positive, hidden for zero or below.
     */
    private void setBadgeCount(int count, BadgeView badgeView) {
            try {
                if (activity instanceof BaseNewsActivity) {
                    custom_badgeView.setVisibility(View.INVISIBLE);
                } else{
                    if (count > 0) {
                        custom_badgeView.setText(Integer.toString(count));
                        custom_badgeView.setBackgroundResource(R.drawable.bg_red_circle);
                        custom_badgeView.setPadding(2,2,2,2);
                        custom_badgeView.setVisibility(View.VISIBLE);
                    } else {
                        custom_badgeView.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void setBadgeCount(int count) {
        // Temporarily points custom_badgeView at the news TextView, applies the count, then
        // restores it, so later updates aimed at the last-built tab are unaffected; e.g. count 3
        // shows "3" on the news tab. With no news tab the count lands on whatever custom_badgeView
        // holds.
        TextView current = custom_badgeView;
        if (custom_newsBadgeView != null) {
            custom_badgeView = custom_newsBadgeView;
        }
        setBadgeCount(count, badgeViewForNews);
        custom_badgeView = current;
    }

    @Override
    public View drawBottomBar(BarType barType) {
        View finalView = null;
        // An empty tab list returns null rather than an empty bar.
        if (tabs.size() > 0) {
            viewBottomBar = (LinearLayout) mInflater.inflate(R.layout.new_bottom_bar, null);
            // Clears any children from the layout file so only the tabs added below remain; each
            // tab gets weight 1 against a weight sum equal to the tab count, giving equal widths.
            viewBottomBar.removeAllViews();

            viewBottomBar.setWeightSum(tabs.size());
            // Reset so a news TextView from an earlier build is not reused when the new tab list
            // has none.
            custom_newsBadgeView = null;

            for (final BottomBarTab singleTab : tabs) {
                final View root = mInflater.inflate(R.layout.new_tupple_bottomtab, null);
                final ImageView iv = (ImageView) root.findViewById(R.id.bottomBar_iv);
                final TextView tv = (TextView) root.findViewById(R.id.bottomBar_tv);
                // Reassigned for every tab; setBadge below relies on it pointing at this tab's
                // TextView.
                custom_badgeView = (TextView) root.findViewById(R.id.custom_badgeView);
                if (singleTab.isNewsTab()) {
                    // Recorded before setBadge runs, so the news path through setBadgeCount(int)
                    // targets this tab.
                    custom_newsBadgeView = custom_badgeView;
                }
                RelativeLayout rl = (RelativeLayout) root.findViewById(R.id.bottomBar_rl_badgeholder);

                switch (barType) {
                    case Images:
                        tv.setVisibility(View.GONE);
                        setImageAndClick(singleTab, root, iv);

                        break;
                    case Images_WithText:
                        if (singleTab.getName() != null && !singleTab.getName().equals("")) {
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(singleTab.getName());

                            if (singleTab.getImageSelectedTextColor() != null) {
                                tv.setTextColor(singleTab.getImageSelectedTextColor());
                            }
                        }

                        setImageAndClick(singleTab, root, iv);
                        break;
                    case Image_Background:
                        tv.setVisibility(View.GONE);
                        iv.setImageResource(singleTab.getImageResource());
                        // In this mode an active tab gets the selected background but no click
                        // listener; only inactive tabs are clickable.
                        if (singleTab.isActive()) {
                            iv.setBackgroundResource(R.drawable.bottom_tab_selected);
                        } else {
                            setClick(singleTab, root);
                        }

                        break;
                    case Image_Background_WithText_Background:
                        if (singleTab.getName() != null && !singleTab.getName().equals("")) {
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(singleTab.getName());
                        }

                        iv.setImageResource(singleTab.getImageResource());

                        if (singleTab.isActive() && singleTab.getImageSelectedBackgroundColor() != null) {
                            rl.setBackgroundResource(singleTab.getImageSelectedBackgroundColor());
                        }

                        if (singleTab.isActive() && singleTab.getImageSelectedTextColor() != null) {
                            tv.setTextColor(singleTab.getImageSelectedTextColor());
                        } else if (!singleTab.isActive() && singleTab.getImageNonSelectedTextColor() != null) {
                            tv.setTextColor(singleTab.getImageNonSelectedTextColor());
                        }

                        setImageAndClick(singleTab, root, iv);
                        break;

                }

                if (singleTab.getBadgeCount() > 0 ) {
                    if (!(activity instanceof BaseNewsActivity)) {
                        setBadge(root,singleTab);
                        // Applied even when setBadge returned early, e.g. with doShowBadges false,
                        // in which case text and visibility stay as inflated.
                        custom_badgeView.setBackgroundResource(R.drawable.bg_red_circle);
                        custom_badgeView.setPadding(2,2,2,2);
                    }

                }
                viewBottomBar.addView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            }

            finalView =viewBottomBar;
        }
        return finalView;
    }
}
