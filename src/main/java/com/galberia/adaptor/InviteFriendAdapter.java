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

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galberia.R;
import com.galberia.application.MyVolley;
import com.galberia.models.UserFilterList;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists Facebook friends to invite, each with a check box showing whether it is picked, plus a
 * name search filter. The host toggles the pick on the friend itself, so several can be picked.
 */
public class InviteFriendAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater mInflater;
    /**
     * All friends, as last given; filtering always starts from this list.
     */
    private ArrayList<UserFilterList> mAllFriends;
    private ArrayList<UserFilterList> mShownFriends;
    private View tv_empty_list;
    private View lv_friendlist;
    private ImageLoader mImageLoader;

    public InviteFriendAdapter(ArrayList<UserFilterList> aList, Activity act) {
        setArray(aList);
        mInflater = LayoutInflater.from(act);
        // The host's layout must already be set: the filter switches between these two views.
        tv_empty_list = act.findViewById(R.id.tv_empty_list);
        lv_friendlist = act.findViewById(R.id.ReferFBFriend_lv_FBFriendsList);
        mImageLoader = new ImageLoader(MyVolley.getRequestQueue(), new ImageLoader.ImageCache() {
            // Counts entries, so at most 10 pictures stay in memory.
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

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

    public void setArray(ArrayList<UserFilterList> aList) {
        mAllFriends = aList;
        mShownFriends = aList;
    }

    @Override
    public int getCount() {
        return mShownFriends.size();
    }

    @Override
    public UserFilterList getItem(int i) {
        return mShownFriends.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = mInflater.inflate(R.layout.item_refferals_list, null);
            holder = new ViewHolder(view);
        }
        UserFilterList friend = getItem(position);
        holder.name.setText(getName(friend));
        holder.selected.setChecked(friend.isSelected());
        holder.thumbnail.setImageUrl(getPictureUrl(friend.getPicture()), mImageLoader);
        return view;
    }

    private static String getName(UserFilterList friend) {
        if (friend.getName() != null) {
            return friend.getName();
        }
        return (friend.getFname() != null ? friend.getFname() : "") + " " + (friend.getLname() != null ? friend.getLname() : "");
    }

    /**
     * The Graph "picture" field is {"data":{"url":…}}; a plain URL string is taken as it is.
     */
    private static String getPictureUrl(Object picture) {
        try {
            if (picture instanceof JSONObject) {
                JSONObject data = ((JSONObject) picture).optJSONObject("data");
                return data != null ? data.optString("url", null) : null;
            }
            if (picture instanceof String) {
                return (String) picture;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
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
            // The row handles the tap; the box only shows the pick.
            selected.setClickable(false);
            selected.setFocusable(false);
            view.setTag(this);
        }
    }

    @Override
    public Filter getFilter() {
        return new NameFilter();
    }

    /**
     * Keeps the friends whose name contains the query, ignoring case.
     */
    private class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            ArrayList<UserFilterList> matches = new ArrayList<UserFilterList>();
            String query = charSequence == null ? "" : charSequence.toString().trim().toLowerCase(Locale.getDefault());
            for (UserFilterList friend : mAllFriends) {
                if (query.length() == 0 || getName(friend).toLowerCase(Locale.getDefault()).contains(query)) {
                    matches.add(friend);
                }
            }
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            mShownFriends = (ArrayList<UserFilterList>) filterResults.values;
            if (filterResults.count == 0) {
                tv_empty_list.setVisibility(View.VISIBLE);
                lv_friendlist.setVisibility(View.GONE);
            } else {
                tv_empty_list.setVisibility(View.GONE);
                lv_friendlist.setVisibility(View.VISIBLE);
            }
            notifyDataSetChanged();
        }
    }
}
