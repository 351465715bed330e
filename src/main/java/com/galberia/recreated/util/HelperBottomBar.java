/*
 * Builds an Android bottom navigation bar from a list of BottomBarTab objects and manages the
 * count badges on its tabs. Callers add tabs and then call drawBottomBar, which inflates a row,
 * styles each tab by the chosen BarType and sets click handlers only on inactive tabs. Badges are
 * attached during drawing unless the host activity is a BaseNewsActivity. The news tab's badge is
 * kept so that setBadgeCount(int) can update it after drawing, which means that call must follow a
 * draw that created one.
 */
package com.galberia.recreated.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galberia.BaseNewsActivity;
import com.galberia.R;
import com.galberia.models.BottomBarTab;
import com.galberia.views.BadgeView;

import java.util.ArrayList;

public class HelperBottomBar 
{
    protected Activity activity = null;
    protected LayoutInflater mInflater;
    /**
     * Live list read on each draw; changes show only when drawBottomBar runs again.
     */
    protected ArrayList<BottomBarTab> tabs = new ArrayList<BottomBarTab>();
    /**
     * Set during drawing for the news tab only; if several tabs are news tabs, the last one drawn
     * wins.
     */
    protected BadgeView badgeViewForNews;

    public HelperBottomBar(Activity activity)
    {
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
    }


    public void addTab(BottomBarTab bottomBarTab) {
		tabs.add(bottomBarTab);
    }

    public void clearTabs()
	{
		tabs.clear();
    }


    public ArrayList<BottomBarTab> getTabs
            () {
        return tabs;
    }
    public ArrayList<BottomBarTab> setTabs
            () {
        return tabs;
    }

	public View drawBottomBar(BarType barType)
	{
		LinearLayout viewBottomBar = null;
		// With no tabs nothing is inflated and null is returned.
		if(tabs.size()>0)
		{
		    viewBottomBar = (LinearLayout) mInflater.inflate(R.layout.new_bottom_bar, null);
		    this.viewBottomBar = viewBottomBar;
			viewBottomBar.removeAllViews();
			// The weight sum equals the tab count and each tab is added with weight 1, so with 4
			// tabs each gets a quarter of the width.
			viewBottomBar.setWeightSum(tabs.size());
			
			for(final BottomBarTab singleTab : tabs)
			{
				View root = mInflater.inflate(R.layout.new_tupple_bottomtab,null);
				ImageView iv =  ((ImageView)root.findViewById(R.id.bottomBar_iv));
				TextView tv =  ((TextView)root.findViewById(R.id.bottomBar_tv));
				RelativeLayout rl = (RelativeLayout) root.findViewById(R.id.bottomBar_rl_badgeholder);


				switch (barType) 
				{
				case Images:
					tv.setVisibility(View.GONE);
					setImageAndClick(singleTab, root, iv);
					break;
					
				case Images_WithText:
					if(singleTab.getName()!=null && !singleTab.getName().equals(""))
					{
						tv.setVisibility(View.VISIBLE);
						tv.setText(singleTab.getName());
						if(singleTab.getImageSelectedTextColor()!=null)
						{
							tv.setTextColor(singleTab.getImageSelectedTextColor());
						}
					}

					setImageAndClick(singleTab,root,iv);
					break;
					
				case Image_Background:
					tv.setVisibility(View.GONE);
					iv.setImageResource(singleTab.getImageResource());
					// The active tab gets the selected background and no click listener, so
					// tapping the current tab does nothing.
					if(singleTab.isActive())
                        iv.setBackgroundResource(R.drawable.bottom_tab_selected);
					
					else
					{
                        setClick(singleTab,root);
					}
					
					break;
					
				case Image_Background_WithText_Background:
					if(singleTab.getName()!=null && !singleTab.getName().equals(""))
					{
						tv.setVisibility(View.VISIBLE);
						tv.setText(singleTab.getName());
					}

					iv.setImageResource(singleTab.getImageResource());

					// Background and text colour are applied only when the matching value is
					// non-null; otherwise they stay as inflated.
					if(singleTab.isActive() && singleTab.getImageSelectedBackgroundColor() != null) {
						rl.setBackgroundResource(singleTab.getImageSelectedBackgroundColor());
					}
					if(singleTab.isActive() && singleTab.getImageSelectedTextColor() != null) {
						tv.setTextColor(singleTab.getImageSelectedTextColor());
					}
					else if(!singleTab.isActive() && singleTab.getImageNonSelectedTextColor() != null) {
						tv.setTextColor(singleTab.getImageNonSelectedTextColor());
					}


					setImageAndClick(singleTab,root,iv);
					break;
				}
				// to check if view is coming from base activity--no need to show badge view on news section
				if(!(activity instanceof BaseNewsActivity)){
					setBadge(root, singleTab);
				}

				viewBottomBar.addView(root,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1));
			}
		}
		
		
		return viewBottomBar;
	}
	
	public void setBadge(View view,BottomBarTab singleTab)
	{
		try 
		{
			// Badges are switched by the doShowBadges boolean resource. Any exception while
			// building them is printed, and drawing continues.
			if(activity.getResources().getBoolean(R.bool.doShowBadges))
			{
				View view1 = view.findViewById(R.id.bottomBar_rl_badgeholder);
				
				if(view1 !=  null)
				{
					if(singleTab.isNewsTab())
					{
						badgeViewForNews = new BadgeView(activity, view1);
						initBage(badgeViewForNews);
						setBadgeCount(singleTab.getBadgeCount());
					}
					else
					{
						BadgeView badgeView = new BadgeView(activity, view1);
						initBage(badgeView);
						setBadgeCount(singleTab.getBadgeCount(),badgeView);	
					}
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	private void initBage(BadgeView badgeView)
	{
		badgeView.setBadgePosition(2);
		badgeView.setBadgeMargin(15, 10);
		badgeView.setBadgeBackgroundColor(activity.getResources().getColor(R.color.news_badge_bg));
		badgeView.setTextColor(activity.getResources().getColor(R.color.news_badge_text));
	}
	
	private void setBadgeCount(int count, BadgeView badgeView)
	{
		try 
		{
			// Inside a BaseNewsActivity the badge is hidden. Otherwise a positive count such as 3
			// shows "3" sliding in from 100 pixels to the right with a bounce over 2000 ms, and
			// zero or a negative count hides it.
			if(activity instanceof BaseNewsActivity)
				badgeView.hide();
			else if(count>0)
			{
				badgeView.setText(Integer.toString(count));
				TranslateAnimation anim = new TranslateAnimation(100, 0, 0, 0);
				anim.setInterpolator(new BounceInterpolator());
				anim.setDuration(2000);
				
				badgeView.show(anim);
			}
			else 
			{
				badgeView.hide();
			}		
		} 
		catch (Exception e) 
		{
			e.printStackTrace();	
		}
	}

	/**
	 * Updates the retained news badge. Before a news badge exists the field is null, and the
	 * resulting exception is caught and printed in the private overload.
	 */
	public void setBadgeCount(int newsCount)
	{
		setBadgeCount(newsCount, badgeViewForNews);
	}

	protected void setImageAndClick(BottomBarTab singleTab,View root,ImageView iv)
	{
		if(singleTab.isActive())
		{
			// Only a positive selected image id replaces the image of an active tab.
			if(singleTab.getImageSelectedResource()>0)
				iv.setImageResource(singleTab.getImageSelectedResource());
		}
		else
		{
			iv.setImageResource(singleTab.getImageResource());
			setClick(singleTab,root);
		}
	}
	
	protected void setClick(final BottomBarTab singleTab,View root)
	{
		if(singleTab.getOnBottomBarClick()!=null)
		{
			root.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {singleTab.getOnBottomBarClick().onClick();}
			});
		}
		
	}
	
	
	public BadgeView getBadgeView() {
		return badgeViewForNews;
	}


	public enum BarType{ Images, Image_Background, Images_WithText, Image_Background_WithText_Background}
	protected LinearLayout viewBottomBar;
	
	public interface OnBottomBarClick
	{
		void onClick();
	}


}
