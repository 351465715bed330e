/*
 * Shows nearby store locations, one row per BusinessLocation with its name and its distance in
 * miles, or a searching-location message while no distance is set.
 */
package com.galberia.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

public class StoreListAdapter extends BaseAdapter {
	
	protected LayoutInflater mInflater;
	protected ArrayList<BusinessLocation> arrStoreLocations;
	private Context context;

	public StoreListAdapter(ArrayList<BusinessLocation> arrStores, Context c) {
		arrStoreLocations = arrStores;
		mInflater = LayoutInflater.from(c);
		context = c;
	}

	@Override
	public int getCount() {
		// A null list is caught and counted as zero rows.
		int nSize = 0;

		try {
			nSize = arrStoreLocations.size();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nSize;
	}

	@Override
	public BusinessLocation getItem(int position) {
		// Returns null instead of throwing when the position is out of range or the list is null.
		BusinessLocation currRetailer = null;

		try {
			currRetailer = arrStoreLocations.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return currRetailer;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;

			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.near_by_list_item, null);
				holder = new ViewHolder(convertView);
			}

			holder.storeName.setText(getItem(position).getName());
			// A null or empty distance is treated as not yet known, so the searching message
			// replaces the miles text.
			if(!(getItem(position).getDistance() == null)&& getItem(position).getDistance().length()>0)
				holder.distance.setText(getItem(position).getDistance()
					+ " " + context.getString(R.string.miles));
			else
				holder.distance.setText(context.getString(R.string.str_searching_location));
				
		} catch (Exception e) {
			// Any failure while binding is printed and the row is returned as far as it was
			// filled.
			e.printStackTrace();
		}

		return convertView;
	}

	protected class ViewHolder {
		private TextView storeName;
		private TextView distance;

		public ViewHolder(View view) {
			storeName = (TextView) view.findViewById(R.id.tvStoreName);
			distance = (TextView) view.findViewById(R.id.tvDistance);

			view.setTag(this);
		}
	}
}
