/*
 * Reuses the store selection adapter with a checkbox row layout, where each row's checkbox shows
 * whether the store is selected and the name, address and distance appear as stored. The
 * initialization hook is emptied, so no favourites are chosen, and the constructor copies the
 * published list itself after the parent constructor returns.
 */
package com.galberia.adaptor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

public class AdaptorStoreSelectionWithCheck extends AdaptorStoreSelection {

    public AdaptorStoreSelectionWithCheck (ArrayList<BusinessLocation> arrStoreLocations, ArrayList<BusinessLocation> arrPublishStoreLocations,
            Context c) {
        super(arrStoreLocations, arrPublishStoreLocations, c);
        // The empty hook left the published list unset during the parent constructor, so it is
        // built here as a copy kept apart from the caller's list.
        mPublishArrStoreLocations = new ArrayList<BusinessLocation>(arrPublishStoreLocations);
    }

    @Override
    protected void perfromOtherInitializations (ArrayList<BusinessLocation> arrPublishStoreLocations) {

    }

    /**
     * Uses this class's own ViewHolder, which hides the parent's, because this row has a CheckBox
     * at R.id.favourite instead of an ImageView.
     */
    public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        try {

            if (convertView != null) {
                vh = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.record_fav_storelist, null);
                vh = new ViewHolder(convertView);
            }
            vh.favourite.setChecked(mPublishArrStoreLocations.get(position).isSelected());
            vh.storeName.setText(mPublishArrStoreLocations.get(position).getName());
            vh.address.setText(mPublishArrStoreLocations.get(position).getAddress());
            // Distance is shown raw, without the miles suffix or the 0 default that the parent
            // uses.
            vh.distance.setText(mPublishArrStoreLocations.get(position).getDistance());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    protected class ViewHolder {
        private TextView storeName, distance, address;
        private CheckBox favourite;

        public ViewHolder (View base) {
            this.storeName = (TextView) base.findViewById(R.id.tvStoreName);
            this.distance = (TextView) base.findViewById(R.id.tvDistance);
            this.address = (TextView) base.findViewById(R.id.tvAddressOfBusiness);
            this.favourite = (CheckBox) base.findViewById(R.id.favourite);
            // Starts unchecked; getView then sets the stored state for each position.
            favourite.setChecked(false);
            base.setTag(this);
        }

    }

}
