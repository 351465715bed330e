/*
 * Inflates the top tab bar layout into this RelativeLayout and, when that layout has the info
 * area, makes tapping it start an activity for the action string held in a resource.
 */
package com.galberia.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galberia.R;

public class TopTabBar extends RelativeLayout{
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	public TopTabBar(Context context) {
		// Delegates so that both constructors run init exactly once.
		this(context,null);
	}
	
	public TopTabBar(Context context,AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		init();
	}
	
	private void init()
	{
		mInflater =LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.view_top_tab_bar, this, true);
		// The null check lets a layout without the info area still inflate without a crash.
		if(findViewById(R.id.TopTabBar_ll_ParentInfo)!=null)
		{
			findViewById(R.id.TopTabBar_ll_ParentInfo).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The intent carries only an action name, so startActivity throws
					// ActivityNotFoundException if no activity handles it.
					mContext.startActivity(new Intent(mContext.getString(R.string.INTENT_INFO)));					
				}
			});
		}
	}

}
