package com.galberia.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

/**
 * Shows mPublishArrStoreLocationsList through getCount, getItem and getView. Filtering always
 * reads the full list mArrStoreLocationsList, so the shown list can shrink and be restored without
 * losing entries.
 */
public class StoreLocationListAdapter extends BaseAdapter implements Filterable {
    private Context context;
    protected ArrayList<BusinessLocation> mArrStoreLocationsList;
    private ArrayList<BusinessLocation> mPublishArrStoreLocationsList;
    private LayoutInflater mInflater;
    private StoreListFilter mStoreListFilter;

    public StoreLocationListAdapter(final Context context, final ArrayList<BusinessLocation> arrStoreLocationsList) {
        this.mArrStoreLocationsList = arrStoreLocationsList;
        // The shown list starts as its own copy, so filter results can replace it without touching
        // the full list. The full list is held by reference and is not copied.
        this.mPublishArrStoreLocationsList = new ArrayList<>(this.mArrStoreLocationsList);
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setLocations(final ArrayList<BusinessLocation> locationsList) {
        // Null or empty input is ignored and the current shown list stays. The list becomes the
        // full list and a copy of it is shown, so the next filter pass reads it. There is no
        // notifyDataSetChanged here, so callers refresh the view themselves.
        if (locationsList == null || locationsList.size() <= 0) {
            return;
        }
        this.mArrStoreLocationsList = locationsList;
        this.mPublishArrStoreLocationsList = new ArrayList<>(locationsList);
    }

    public ArrayList<BusinessLocation> getPublishLocationLst() {
        return this.mPublishArrStoreLocationsList;
    }

    @Override
    public int getCount() {
        return this.mPublishArrStoreLocationsList != null ? this.mPublishArrStoreLocationsList.size() : 0;
    }

    @Override
    public BusinessLocation getItem(final int position) {
        return this.mPublishArrStoreLocationsList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows carry the ViewHolder that its constructor stored as the view tag.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = this.mInflater.inflate(R.layout.view_fragment_tab_store_list_item, parent, false);
            holder = new ViewHolder(convertView);
        }
        holder.locationName.setText(getItem(position).getName() + " ");
        // true means position indexes the shown list, matching getItem.
        holder.locationAddress.setText(getLocationAddress(position, true));

        if (getItem(position).getDistance() != null) {
            holder.locationDistance.setText(getItem(position).getDistance() + this.context.getString(R.string.miles));
        } else {
            holder.locationDistance.setText("0" + this.context.getString(R.string.miles));
        }

        try {
            // Hidden first because a recycled row may still be VISIBLE from an earlier item. Any
            // exception, such as null tags, leaves it hidden. This match is case-sensitive, unlike
            // the brand checks below.
            holder.locationWifi.setVisibility(View.INVISIBLE);
            if (getItem(position).getStoreTags().contains("Wifi")) {
                holder.locationWifi.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

//      check with the location tags and set the logo of that brand
        try {
            // Brand views may be missing from the layout, which leaves them null. Tags are
            // lower-cased, so any casing of the brand text matches.
            if (holder.brandImage1 != null) {
                if (getItem(position).getStoreTags().toLowerCase().contains("cinnabon")) {
                    holder.brandImage1.setVisibility(View.VISIBLE);
                } else {
                    holder.brandImage1.setVisibility(View.GONE);
                }
            }

            if (holder.brandImage2 != null) {
                if (getItem(position).getStoreTags().toLowerCase().contains("coca cola")) {
                    holder.brandImage2.setVisibility(View.VISIBLE);
                } else {
                    holder.brandImage2.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * isFromFilteredList chooses which list position indexes: true for the shown list, false for
     * the full list. The filter loop passes false with its own index.
     */
    protected String getLocationAddress(final int position, final boolean isFromFilteredList) {
        final StringBuilder address = new StringBuilder();
        final BusinessLocation businessLocation;
        if (isFromFilteredList) {
            businessLocation = getItem(position);
        } else {
            businessLocation = this.mArrStoreLocationsList.get(position);
        }
        // With location_extra on, non-empty parts are trimmed and joined by ", ". For example, "1
        // Main St", city "Austin", empty state and postal "78701" give "1 Main St, Austin, 78701".
        // With it off, only the raw address is used.
        if (this.context.getResources().getBoolean(R.bool.location_extra)) {
            if (businessLocation.getAddress() != null && businessLocation.getAddress().length() > 0) {
                address.append(businessLocation.getAddress().trim());
            }

            if (businessLocation.getCityName() != null && businessLocation.getCityName().length() > 0) {
                address.append(address.length() > 0 ? ", " : "").append(businessLocation.getCityName().trim());
            }

            if (businessLocation.getState() != null && businessLocation.getState().length() > 0) {
                address.append(address.length() > 0 ? ", " : "").append(businessLocation.getState().trim());
            }

            if (businessLocation.getCountry() != null && businessLocation.getCountry().length() > 0) {
                address.append(address.length() > 0 ? ", " : "").append(businessLocation.getCountry().trim());
            }

            if (businessLocation.getPostalCode() != null && businessLocation.getPostalCode().length() > 0) {
                address.append(address.length() > 0 ? ", " : "").append(businessLocation.getPostalCode().trim());
            }
        } else {
            address.append(businessLocation.getAddress() != null ? businessLocation.getAddress() : "");
        }
        return address.toString().trim();
    }

    @Override
    public Filter getFilter() {
        // Created once and reused on every call.
        if (this.mStoreListFilter == null) {
            this.mStoreListFilter = new StoreListFilter();
        }
        return this.mStoreListFilter;
    }

    private class StoreListFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            final FilterResults results = new FilterResults();

            // A null or empty constraint restores the shown list to a fresh copy of the full list.
            if (constraint != null && constraint.length() != 0) {
                final ArrayList<BusinessLocation> mSearchedStoreLocations = new ArrayList<>();
                for (int i = 0; i < StoreLocationListAdapter.this.mArrStoreLocationsList.size(); i++) {
                    final BusinessLocation currentLocation = StoreLocationListAdapter.this.mArrStoreLocationsList.get(i);

                    // Case-insensitive substring match on either the name or the assembled
                    // address, so results depend on the location_extra setting.
                    if (currentLocation.getName().toLowerCase()
                            .contains(constraint.toString().toLowerCase())
                            || getLocationAddress(i, false).toLowerCase().contains(constraint.toString().toLowerCase())
                            ) {
                        mSearchedStoreLocations.add(StoreLocationListAdapter.this.mArrStoreLocationsList.get(i));
                    }
                }

                results.values = mSearchedStoreLocations;
                results.count = mSearchedStoreLocations.size();
            } else {
                final ArrayList<BusinessLocation> restoredLocations = new ArrayList<>(
                        StoreLocationListAdapter.this.mArrStoreLocationsList);
                results.values = restoredLocations;
                results.count = restoredLocations.size();
            }
            return results;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Runs on the UI thread. The result list becomes the shown list before the refresh.
            StoreLocationListAdapter.this.mPublishArrStoreLocationsList = (ArrayList<BusinessLocation>) results.values;
            StoreLocationListAdapter.this.notifyDataSetChanged();
        }

    }

    /**
     * Views are looked up once per inflated row. The constructor tags the row with this holder,
     * and getView reads it back.
     */
    protected static class ViewHolder {
        TextView locationName;
        TextView locationAddress;
        TextView locationDistance;
        ImageView brandImage1 = null;
        ImageView brandImage2 = null;
        LinearLayout locationWifi;

        public ViewHolder(final View view) {
            this.locationName = (TextView) view.findViewById(R.id.view_text_item_location_name);
            this.locationAddress = (TextView) view.findViewById(R.id.view_text_item_location_address);
            this.locationDistance = (TextView) view.findViewById(R.id.view_text_item_location_distance);
            this.brandImage1 = (ImageView) view.findViewById(R.id.view_text_item_business_brand1);
            this.brandImage2 = (ImageView) view.findViewById(R.id.view_text_item_business_brand2);
            try {
                locationWifi = (LinearLayout) view.findViewById(R.id.storeListWifi);
            } catch (Exception e) {
                e.printStackTrace();
            }
            view.setTag(this);
        }
    }
}
