/*
 * Shows store rows with a name, an address, a distance and a checkbox that is ticked only for the
 * location whose id matches the one supplied by IFavoriteLocationListAdapter. The address text
 * depends on the location_extra boolean resource. Errors while binding a row are logged and the
 * view is returned as it stands.
 */
package com.galberia.continental.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galberia.adaptor.AdaptorStoreSelectionWithCheck;
import com.galberia.continental.R;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

public class CustomAdaptorStoreSelectionWithCheck extends AdaptorStoreSelectionWithCheck {

    /**
     * Supplies the favorite location id that every row is compared against in getView.
     */
    private IFavoriteLocationListAdapter iFavoriteLocationListAdapter;

    public CustomAdaptorStoreSelectionWithCheck(ArrayList<BusinessLocation> arrStoreLocations, ArrayList<BusinessLocation> publishArrStoreLocations, Context context, IFavoriteLocationListAdapter iFavoriteLocationListAdapter) {
        super(arrStoreLocations, publishArrStoreLocations, context);
        this.iFavoriteLocationListAdapter = iFavoriteLocationListAdapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.record_fav_storelist, null, false);
                viewHolder = new ViewHolder(convertView);
            }

            viewHolder.locationName.setText("" + getItem(position).getName());
            viewHolder.locationAddress.setText(getLocationAddress(position, true));

            // Both branches set the checkbox because recycled rows keep the checked state of the
            // row they last showed.
            if (iFavoriteLocationListAdapter.getFavoriteLocationId() == getItem(position).getLocationId()) {
                viewHolder.selected.setChecked(true);
            } else {
                viewHolder.selected.setChecked(false);
            }

            String dis;
            // Empty or null distances become "0 mi"; the unit here is the literal "mi", not a
            // string resource.
            if (TextUtils.isEmpty(getItem(position).getDistance())) {
                dis = "" + "0" + " " + "mi";
            } else {
                dis = "" + getItem(position).getDistance() + " " + "mi";
            }
            viewHolder.tvDistance.setText(dis);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView locationName;
        private TextView locationAddress, tvDistance;
        private CheckBox selected;

        public ViewHolder(View view) {
            locationName = (TextView) view.findViewById(R.id.tvStoreName);
            locationAddress = (TextView) view.findViewById(R.id.tvAddressOfBusiness);
            tvDistance = (TextView) view.findViewById(R.id.tvDistance);
            selected = (CheckBox) view.findViewById(R.id.favourite);
            selected.setChecked(false);
            view.setTag(this);
        }
    }

    /**
     * With location_extra set, the parts that are present are joined, e.g. "12 Main St",
     * "Springfield", "IL", "62701" gives "12 Main St\nSpringfield, IL, 62701". The final trim
     * drops the leading newline when the street is missing. The flag picks getItem or the
     * inherited mPublishArrStoreLocations.
     */
    protected String getLocationAddress(int position, boolean isFromFilteredList) {

        String address = "";

        BusinessLocation businessLocation;

        if (isFromFilteredList) {
            businessLocation = getItem(position);
        } else {
            businessLocation = mPublishArrStoreLocations.get(position);
        }

        if (mContext.getResources().getBoolean(R.bool.location_extra)) {
            if (businessLocation.getAddress() != null && businessLocation.getAddress().length() > 0) {
                address = businessLocation.getAddress().trim();
            }
            if (businessLocation.getCityName() != null && businessLocation.getCityName().length() > 0) {
                address += ("\n" + businessLocation.getCityName().trim());
            }
            if (businessLocation.getState() != null && businessLocation.getState().length() > 0) {
                address += (", " + businessLocation.getState().trim());
            }
            if (businessLocation.getPostalCode() != null && businessLocation.getPostalCode().length() > 0) {
                address += (", " + businessLocation.getPostalCode().trim());
            }
        } else {
            // Without location_extra only the street address is used, and a null street gives an
            // empty string.
            address = address + (businessLocation.getAddress() != null ? businessLocation.getAddress() : "");
        }


        return address.trim();
    }


    /**
     * Lets the host keep and change the single favorite location id that the checkboxes mirror.
     */
    public interface IFavoriteLocationListAdapter {

        public int getFavoriteLocationId();

        public void setFavoriteLocationId(int location_id);
    }
}
