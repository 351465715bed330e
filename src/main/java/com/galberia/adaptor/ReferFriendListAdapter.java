/*
 * Lists users for a referral screen with a single-select checkbox and a name search. The current
 * selection is not kept here: getView reads and writes it through the IUsersListAdapter callback
 * supplied by the caller. NameFilter matches a query against the full list saved by setArray and
 * swaps the shown list, toggling between the list view and an empty-state view found in the
 * hosting activity. Profile pictures load through a Volley ImageLoader backed by a small in-memory
 * cache.
 */
package com.galberia.adaptor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galberia.R;
import com.galberia.application.MyVolley;
import com.galberia.models.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ReferFriendListAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater mInflater;
    private ArrayList<User> arrUsersList;
    private ArrayList<User> arrOriginalList;
    private IUsersListAdapter iUsersListAdapter;
    private Activity activity;
    private View tv_empty_list;
    private View lv_friendlist;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    /**
     * Implemented by the host to store the chosen friend's user id; the adapter compares it,
     * trimmed, with each row's user id.
     */
    public interface IUsersListAdapter {
        public String getSelectedFriendsId();

        public void setSelectedFriendsId(String id);
    }

    public ReferFriendListAdapter(ArrayList<User> aList, Activity act, IUsersListAdapter iUsersLAdapter) {
        setArray(aList);
        mInflater = LayoutInflater.from(act);
        this.activity = act;
        // Both views are looked up in the activity at construction, so its layout with these ids
        // must already be set; publishResults toggles them later.
        tv_empty_list = this.activity.findViewById(R.id.tv_empty_list_refer);
        lv_friendlist = this.activity.findViewById(R.id.Refer_lv_friendlist);
        iUsersListAdapter = iUsersLAdapter;
        mRequestQueue = MyVolley.getRequestQueue();
        mImageLoader = new ImageLoader(mRequestQueue,
                new ImageLoader.ImageCache() {
                    // LruCache counts each entry as one unless sizeOf is overridden, so at most 10
                    // bitmaps, keyed by URL, stay in memory.
                    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
                            10);

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        mCache.put(url, bitmap);
                    }

                    @Override
                    public Bitmap getBitmap(String url) {
                        return mCache.get(url);
                    }
                });
    }

    @Override
    public int getCount() {
        return arrUsersList.size();
    }

    @Override
    public User getItem(int i) {
        return arrUsersList.get(i);
    }

    /**
     * Both fields point to the same list until a filter result replaces arrUsersList;
     * arrOriginalList stays the source for every search.
     */
    public void setArray(ArrayList<User> aList) {
        arrUsersList = aList;
        arrOriginalList = aList;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        try {
            ViewHolder holder;

            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = mInflater.inflate(R.layout.item_refferals_list, null);
                holder = new ViewHolder(view);
            }

            holder.name.setText(arrUsersList.get(position).getFirstName() + " " +
                    arrUsersList.get(position).getLastName());
            // Each bind recomputes the checkbox from the stored id, since a recycled row may still
            // show the previous row's state.
            if (!(iUsersListAdapter.getSelectedFriendsId() == null)
                    && iUsersListAdapter.getSelectedFriendsId().trim().equals(getItem(position).getUserId()))
                holder.selected.setChecked(true);
            else
                holder.selected.setChecked(false);

            // This runs on every bind of that row, so the lone entry's id is stored again each
            // time the list redraws.
            if (arrUsersList.size() == 1) {
                // when searching, if there is only 1 entry, that entry should be selected
                holder.selected.setChecked(true);
                iUsersListAdapter.setSelectedFriendsId(getItem(position).getUserId());
            }

            // The URL goes to NetworkImageView with the shared loader; the default and error
            // images set in ViewHolder cover loading and failure.
            holder.thumbnail.setImageUrl(getItem(position).getProfileImageUrl(), mImageLoader);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    class ViewHolder {
        private TextView name;
        private NetworkImageView thumbnail;
        private CheckBox selected;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.Refer_tv_FriendName);
            thumbnail = (NetworkImageView) view.findViewById(R.id.Refer_iv_Pic);
            thumbnail.setDefaultImageResId(R.drawable.name_icon);
            thumbnail.setErrorImageResId(R.drawable.name_icon);
            selected = (CheckBox) view.findViewById(R.id.Refer_cb_Select);
            selected.setChecked(false);
            view.setTag(this);
        }
    }

    @Override
    public Filter getFilter() {

        // A new filter is created on each call, so no filter state carries over between calls.
        Filter nFilter = new NameFilter();

        return nFilter;
    }

    private class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();

            // An empty or null query returns the full list. Matching always runs against
            // arrOriginalList, the list last given to setArray, so each query searches the
            // full list.
            if (charSequence == null || charSequence.length() == 0) {
                results.values = arrOriginalList;
                results.count = arrOriginalList.size();
            } else {
                List<User> nUserList = new ArrayList<User>();

                for (User p : arrOriginalList) {
                    // A user matches if the encoded query occurs in the encoded first name, last
                    // name, or the two joined by a space. For example the query "y a" encodes to
                    // "Y+A" and matches "Mary Ann", whose full name encodes to "MARY+ANN".
                    if (getEncoded(p.getFirstName()).contains(
                            getEncoded(charSequence.toString())) ||
                            getEncoded(p.getLastName()).contains(
                                    getEncoded(charSequence.toString())) ||
                            getEncoded(p.getFirstName() + " " + p.getLastName())
                                    .contains(getEncoded(charSequence.toString()))) {
                        nUserList.add(p);
                    }
                }

                results.values = nUserList;
                results.count = nUserList.size();
            }
            return results;
        }

        private String getEncoded(String str) {
            // Trimming and uppercasing make the match case-insensitive; URL encoding then turns
            // spaces into "+" and escapes other characters, and it is applied to both sides so
            // they compare in the same form.
            String result = str.trim().toUpperCase();

            try {
                result = URLEncoder.encode(result, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return result;

        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // With no matches arrUsersList is left as it was and only the empty view is shown;
            // with matches the result, either arrOriginalList or a new ArrayList, replaces it.
            if (filterResults.count == 0) {
                tv_empty_list.setVisibility(View.VISIBLE);
                lv_friendlist.setVisibility(View.GONE);
                notifyDataSetInvalidated();

            } else {
                tv_empty_list.setVisibility(View.GONE);
                lv_friendlist.setVisibility(View.VISIBLE);
                arrUsersList = (ArrayList<User>) filterResults.values;
                notifyDataSetChanged();
            }

        }
    }
}
