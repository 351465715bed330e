/*
 * Renders drawer menu entries from a DrawerRecord list. Each row is inflated fresh from
 * tupple_drawer_menu and gets the application font, the record's title and icon, a highlight when
 * the record is active, and the record's own click listener.
 */
package com.galberia.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.models.DrawerRecord;
import com.galberia.utilities.Util;

import java.util.ArrayList;

public class AdaptorDrawerMenu extends BaseAdapter {

	private ArrayList<DrawerRecord> drawerRecords;
	private LayoutInflater inflater;
	private Context con;

	public AdaptorDrawerMenu(Context con, ArrayList<DrawerRecord> drawerRecords) {
		this.con = con;
		this.inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.drawerRecords = drawerRecords;
	}

	@Override
	public int getCount() {
		// A null or empty list gives a count of 0.
		return  (drawerRecords != null && drawerRecords.size() > 0) ? drawerRecords.size() : 0;
	}

	@Override
	public DrawerRecord getItem(int arg0) {
		// Unlike getCount, there is no null or bounds check here.
		return drawerRecords.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViewForItem(position);
	}

	protected View getViewForItem(int position) {

		// convertView is not reused, so the highlight of a previously active row cannot carry over
		// to another record.
		View convertView = inflater.inflate(R.layout.tupple_drawer_menu, null);
		TextView title = (TextView) convertView.findViewById(R.id.TuppleDrawer_tv_Title);
		ImageView image = (ImageView) convertView.findViewById(R.id.TuppleDrawer_iv_Image);
		// Any font failure is ignored and the title keeps its default font.
		try{Util.setFonts(con, title, Util.FontFamily.APPLICATION_FONT);} catch(Exception e){}

		title.setText(getItem(position).getName());
		image.setImageResource(getItem(position).getImageResource());

		if (getItem(position).isActive()) {
			convertView.setBackgroundColor(con.getResources().getColor(R.color.bg_Drawer_ItemSelected));
		}
		// The listener is attached to the row view itself and is set only when the record supplies
		// one.
		if(getItem(position).getOnDrawerItemClickListener()!=null)
		convertView.setOnClickListener(getItem(position).getOnDrawerItemClickListener());
		return convertView;
	}
}
