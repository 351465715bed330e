/*
 * Adapts a list of store locations for display, keeping the rows actually shown
 * (mPublishArrStoreLocations) apart from the inherited full list that the filter reads. Up to
 * three favorites are picked once from the initial shown list. StoreListFilter builds a new row
 * list on each filter call. A non-empty query gives a case-insensitive name or address match
 * sorted by name. An empty query gives the full list sorted by distance, with those favorites
 * moved to the top. publishResults swaps that list in, tells the optional PublishFilterResults
 * listener and refreshes the view.
 */
package com.galberia.continental.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.adaptor.StoreListAdapter;
import com.galberia.continental.R;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdaptorStoreSelection extends StoreListAdapter implements Filterable {

    protected Context mContext;
    public PublishFilterResults publishFilterResults;
    /**
     * At most three favorites, taken in list order from the initial shown list; only
     * perfromOtherInitializations fills it. Both the favorite icon in getView and the
     * favorites-first ordering of the unfiltered list use only these.
     */
    protected ArrayList<BusinessLocation> favItemsList;
    /**
     * The rows currently on screen; getCount, getItem and getView read it, and publishResults
     * replaces it with each filter result.
     */
    protected ArrayList<BusinessLocation> mPublishArrStoreLocations;
    protected StoreListFilter mStoreListFilter;


    public AdaptorStoreSelection(ArrayList<BusinessLocation> arrStoreLocations, ArrayList<BusinessLocation> publishArrStoreLocations,Context context) {
        super(arrStoreLocations, context);
        mContext = context;

        perfromOtherInitializations(publishArrStoreLocations);
    }

    /**
     * Copies the given list so later changes to the caller's list do not alter the rows. The
     * favorite scan stops once three are found; with favorites at positions 0, 2, 5 and 7, the one
     * at 7 is never taken.
     */
    protected void perfromOtherInitializations(ArrayList<BusinessLocation> publishArrStoreLocations) {
        mPublishArrStoreLocations = new ArrayList<>();
        mPublishArrStoreLocations.addAll(publishArrStoreLocations);

        //Check for favorites items in list
        favItemsList = new ArrayList<>();
        for (int i = 0; i < mPublishArrStoreLocations.size() && favItemsList.size() < 3; i++) {
            if (mPublishArrStoreLocations.get(i).isFav()) {
                favItemsList.add(mPublishArrStoreLocations.get(i));
            }
        }
    }

    /**
     * Called with each new shown list after filtering, just before the view is refreshed.
     */
    public interface PublishFilterResults {
        public void onPublishResults(ArrayList<BusinessLocation> mPublishArrStoreLocations);
    }

    public PublishFilterResults getPublishFilterResults() {
        return publishFilterResults;
    }

    public void setPublishFilterResults(PublishFilterResults publishFilterResults) {
        this.publishFilterResults = publishFilterResults;
    }


    /**
     * If reading the size throws, for example while the shown list is null, the count falls back
     * to 0 and no rows are drawn.
     */
    @Override
    public int getCount() {
        int count = 0;

        try {
            count = mPublishArrStoreLocations.size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public Filter getFilter() {

        if (mStoreListFilter == null)
        {
            mStoreListFilter = new StoreListFilter();
        }
        return mStoreListFilter;
    }

    /**
     * Returns null instead of throwing when the position is out of range or the shown list is
     * missing.
     */
    @Override
    public BusinessLocation getItem(int position) {

        BusinessLocation item = null;

        try {
            item = mPublishArrStoreLocations.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        try {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {

                convertView = mInflater.inflate(R.layout.record_storelist, null);
                viewHolder = new ViewHolder(convertView);

            }

            // The icon needs both checks: a fourth favorite has isFav() true but is not in
            // favItemsList, so its icon stays hidden.
            if (mPublishArrStoreLocations.get(position).isFav() && favItemsList.contains(mPublishArrStoreLocations.get(position)))
            {
                viewHolder.favourite.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.favourite.setVisibility(View.GONE);
            }
            viewHolder.storeName.setText(mPublishArrStoreLocations.get(position).getName());
            // With a city the text is "address\ncity postal", e.g. "12 Main St\nSpringfield
            // 62701"; without a city only the street address shows, even if a postal code exists.
            if(mPublishArrStoreLocations.get(position).getCityName() != null &&  mPublishArrStoreLocations.get(position).getCityName().length()>0)
                viewHolder.address.setText(mPublishArrStoreLocations.get(position).getAddress() + "\n"+mPublishArrStoreLocations.get(position).getCityName() + " "+mPublishArrStoreLocations.get(position).getPostalCode());
            else
                viewHolder.address.setText(mPublishArrStoreLocations.get(position).getAddress());

            // An empty or null distance is shown as "0" followed by the miles string.
            if (mPublishArrStoreLocations.get(position).getDistance() != null && mPublishArrStoreLocations.get(position).getDistance().length() > 0)
                viewHolder.distance.setText(mPublishArrStoreLocations.get(position).getDistance() + mContext.getString(R.string.miles));
            else
                viewHolder.distance.setText("0" + mContext.getString(R.string.miles));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    protected class ViewHolder {
        private TextView storeName;
        private TextView distance;
        private TextView address;
        private ImageView favourite;

        public ViewHolder(View view) {

            storeName = (TextView) view.findViewById(R.id.tvStoreName);
            distance = (TextView) view.findViewById(R.id.tvDistance);
            address = (TextView) view.findViewById(R.id.tvAddressOfBusiness);
            favourite = (ImageView) view.findViewById(R.id.favourite);
            view.setTag(this);
        }
    }

    /**
     * Sorts ascending by distance parsed as a double, with null or empty distances counted as 0,
     * so "", "1", "3" is the result for input "3", "1", "".
     */
    public void sortListByLocations(List<BusinessLocation> mLocations) {
        Collections.sort(mLocations, new Comparator<BusinessLocation>() {
            @Override
            public int compare(BusinessLocation o1, BusinessLocation o2) {
                Double p1 = Double.parseDouble(o1.getDistance()!=null && o1.getDistance().length()>0 ? o1.getDistance() : "0");
                Double p2 = Double.parseDouble(o2.getDistance()!=null && o2.getDistance().length()>0 ? o2.getDistance() : "0");
                return p1.compareTo(p2);
            }
        });
    }

    /**
     * Uses String.compareTo, which is case-sensitive, so "Zeta" sorts before "alpha".
     */
    public void sortListByNames(List<BusinessLocation> mLocations) {
        Collections.sort(mLocations, new Comparator<BusinessLocation>() {
            @Override

            public int compare(BusinessLocation o1, BusinessLocation o2) {

                String p1 = o1.getName();
                String p2 = o2.getName();
                return p1.compareTo(p2);
            }
        });
    }

    /**
     * Moves the first element equal to input to index 0 and shifts the others down; does nothing
     * when input is absent.
     */
    public void reArrange(ArrayList<BusinessLocation> businessLocationsList, BusinessLocation input) {
        int i = businessLocationsList.indexOf(input);
        if (i >= 0)
            businessLocationsList.add(0, businessLocationsList.remove(i));
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread, so the shown list is only replaced on the UI thread.
     */
    private class StoreListFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // Both sides are lowercased, so "main" matches an address of "12 MAIN St"; the name or
            // the raw address may match, and the matches are sorted by name.
            if(constraint != null && constraint.length()!=0)
            {
                ArrayList<BusinessLocation> mSearchedStoreLocations = new ArrayList<>();

                BusinessLocation currentLocation;

                for (int i = 0; i < arrStoreLocations.size(); i++) {
                    currentLocation = arrStoreLocations.get(i);

                    if ((currentLocation.getName().toLowerCase().contains(constraint.toString().toLowerCase())) || (currentLocation.getAddress().toLowerCase().contains(constraint.toString().toLowerCase()))) {
                        mSearchedStoreLocations.add(arrStoreLocations.get(i));
                    }
                }
                sortListByNames(mSearchedStoreLocations);
                results.values = mSearchedStoreLocations;
                results.count = mSearchedStoreLocations.size();
            }
            else
            {
                // The copy keeps the inherited full list itself unsorted. Favorites are applied
                // last to first, so each one is pushed to the front in turn: with favorites [A,
                // B], B moves first and then A, giving A, B, then the rest by distance.
                ArrayList<BusinessLocation> mSortedStoreLocations = new ArrayList<>(arrStoreLocations);
                sortListByLocations(mSortedStoreLocations);

                for (int i = favItemsList.size() - 1; i >= 0; i--) {
                    reArrange(mSortedStoreLocations, favItemsList.get(i));
                }
                results.values = mSortedStoreLocations;
                results.count = mSortedStoreLocations.size();
            }

            return results;
        }

        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // The listener gets the same list instance that the adapter now shows.
            mPublishArrStoreLocations = (ArrayList<BusinessLocation>)results.values;

            if (null != publishFilterResults) {
                publishFilterResults.onPublishResults(mPublishArrStoreLocations);
            }
            notifyDataSetChanged();
        }
    }







}
