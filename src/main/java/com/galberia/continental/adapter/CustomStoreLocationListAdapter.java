/*
 * Adapts store locations for a list that is filtered as the user types. A full list
 * (mArrStoreLocationsList) and a shown copy (mPublishArrStoreLocationsList) are kept. A non-empty
 * query keeps the locations whose name or formatted address contains it, ignoring case. An empty
 * query restores a copy of the full list in its original order, with no sorting. The filter's
 * publishResults swaps in the new shown list and refreshes the rows, each showing a name, a
 * formatted address and a distance in miles.
 */
package com.galberia.continental.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.adaptor.StoreLocationListAdapter;
import com.galberia.continental.R;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

public class CustomStoreLocationListAdapter extends StoreLocationListAdapter implements Filterable {

    /**
     * Source list for filtering and for getLocationAddress when it is called with false; it is the
     * caller's list, not a copy.
     */
    protected ArrayList<BusinessLocation> mArrStoreLocationsList;
    /**
     * Rows currently shown; replaced by publishResults and reset to a copy of the full list by
     * setLocations.
     */
    private ArrayList<BusinessLocation> mPublishArrStoreLocationsList;
    private StoreListFilter mStoreListFilter;
    private LayoutInflater mInflater;
    private Context context;


    public CustomStoreLocationListAdapter(Context context, ArrayList<BusinessLocation> arrStoreLocationsList) {
        super(context, arrStoreLocationsList);
        this.mArrStoreLocationsList = arrStoreLocationsList;
        mPublishArrStoreLocationsList = new ArrayList<>(mArrStoreLocationsList);
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * A null argument is ignored and both lists are kept. Otherwise the full list is replaced and
     * the shown list becomes an unfiltered copy of it; no refresh is triggered here.
     */
    @Override
    public void setLocations(ArrayList<BusinessLocation> locationsList) {
        if (locationsList != null) {
            this.mArrStoreLocationsList = locationsList;
            this.mPublishArrStoreLocationsList = new ArrayList<>(locationsList);
        }
    }

    @Override
    public ArrayList<BusinessLocation> getPublishLocationLst() {
        return mPublishArrStoreLocationsList;
    }

    @Override
    public int getCount() {
        return mPublishArrStoreLocationsList != null ? mPublishArrStoreLocationsList.size() : 0;
    }

    @Override
    public BusinessLocation getItem(int i) {
        return mPublishArrStoreLocationsList.get(i);
    }


    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.view_fragment_tab_store_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
        }

        viewHolder.locationName.setText(getItem(position).getName() + " ");
        viewHolder.locationAddress.setText(getLocationAddress(position, true));

        // A distance gets a space before the miles string, e.g. "2.4 " plus the string, while a
        // missing one shows "0" with no space.
        if (!TextUtils.isEmpty(getItem(position).getDistance())) {
            viewHolder.locationDistance.setText(getItem(position).getDistance() + " " + context.getString(R.string.miles));
        } else {
            viewHolder.locationDistance.setText("0" + context.getString(R.string.miles));
        }


        return convertView;
    }

    /**
     * With location_extra set, e.g. "12 Main St", "Springfield", "IL", "62701" gives "12 Main
     * St\nSpringfield, IL 62701"; unlike the checkbox adapter, the postal code follows a space. A
     * null street with city "Springfield" yields "\nSpringfield", which the final trim cuts to
     * "Springfield". The flag picks the shown row (true) or the full list (false).
     */
    @Override
    protected String getLocationAddress(int position, boolean isFromFilteredList) {
        String address = "";
        BusinessLocation businessLocation;
        if (isFromFilteredList) {
            businessLocation = getItem(position);
        } else {
            businessLocation = mArrStoreLocationsList.get(position);
        }

        if (context.getResources().getBoolean(R.bool.location_extra)) {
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
                address += (" " + businessLocation.getPostalCode().trim());
            }
        } else {
            address = address + (businessLocation.getAddress() != null ? businessLocation.getAddress() : "");
        }
        return address.trim();
    }

    @Override
    public Filter getFilter() {

        if (mStoreListFilter == null) {
            mStoreListFilter = new StoreListFilter();
        }
        return mStoreListFilter;
    }

    /**
     * Hold a reference to the various child views of each row to reduce repeated
     * lookups when the rows are scrolled.
     */
    protected static class ViewHolder {

        TextView locationName;
        TextView locationAddress;
        TextView locationDistance;
        ImageView brandImage1 = null;
        ImageView brandImage2 = null;

        public ViewHolder(View view) {
            locationName = view.findViewById(R.id.view_text_item_location_name);
            locationAddress = view.findViewById(R.id.view_text_item_location_address);
            locationDistance = view.findViewById(R.id.view_text_item_location_distance);
            brandImage1 = view.findViewById(R.id.view_text_item_business_brand1);
            brandImage2 = view.findViewById(R.id.view_text_item_business_brand2);
            view.setTag(this);
        }
    }

    /**
     * Matching runs on Android's filter worker thread; publishResults runs on the UI thread.
     */
    private class StoreListFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() != 0) {
                ArrayList<BusinessLocation> mSearchedStoreLocations = new ArrayList<>();

                BusinessLocation currentLocation;

                for (int i = 0; i < mArrStoreLocationsList.size(); i++) {
                    currentLocation = mArrStoreLocationsList.get(i);

                    // The address is matched in its formatted form, so a city, state or postal
                    // code can match when location_extra is set. The index i refers to the full
                    // list, hence the false flag.
                    if ((currentLocation.getName().toLowerCase().contains(constraint.toString().toLowerCase())) || (getLocationAddress(i, false).toLowerCase().contains(constraint.toString().toLowerCase()))) {
                        mSearchedStoreLocations.add(mArrStoreLocationsList.get(i));
                    }
                }
                results.values = mSearchedStoreLocations;
                results.count = mSearchedStoreLocations.size();
            } else {
                // An empty or null query returns a fresh copy of the full list in its original
                // order, so later filtering cannot change the source list.
                ArrayList<BusinessLocation> allStoreLocations = new ArrayList<>(mArrStoreLocationsList);

                results.values = allStoreLocations;
                results.count = allStoreLocations.size();
            }

            return results;
        }

        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // The shown list becomes the filter's result list, and the refresh redraws every row
            // from it.
            mPublishArrStoreLocationsList = (ArrayList<BusinessLocation>) results.values;
            notifyDataSetChanged();
        }
    }
}
