/*
 * Shows one challenge per list row: a badge background chosen by completion, an icon loaded over
 * the network with Volley, and a points label. The icon value is the completed or normal icon and
 * may be a plain URL string or a JSON object whose data.url field holds the URL. The Facebook
 * GraphObject wrapper interfaces read that JSON shape. Images go through a request queue shared by
 * all instances and an in-memory cache of ten bitmaps owned by each adapter.
 */
package com.galberia.adaptor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.facebook.model.GraphObject;
import com.galberia.R;
import com.galberia.models.Challenge;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChallengesListAdapter extends BaseAdapter {

	private ArrayList<Challenge> arrChallenge;
	private LayoutInflater mInflater;
	private RequestQueue mRequestQueue;
	/**
	 * Created lazily, once, from the application context and then reused by every instance.
	 */
	private static RequestQueue sRequestQueue;
	private ImageLoader mImageLoader;
    private Activity activity;
	/**
	 * public constructor - to initialize objects
	 */
	public ChallengesListAdapter(ArrayList<Challenge> arrChallenges,
			Activity activity) {
		setArray(arrChallenges);
		mInflater = LayoutInflater.from(activity);
		// All adapter instances share one request queue; each has its own cache.
		mRequestQueue = getRequestQueue(activity);
        this.activity = activity;
		mImageLoader = new ImageLoader(mRequestQueue,
				new ImageLoader.ImageCache() {
					// Holds up to 10 bitmaps keyed by URL, because an LruCache without sizeOf
					// counts entries; the least recently used one is evicted first.
					private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
							10);

					public void putBitmap(String url, Bitmap bitmap) {
						mCache.put(url, bitmap);
					}

					public Bitmap getBitmap(String url) {
						return mCache.get(url);
					}
				});
	}

	/**
	 * Synchronized so that two adapters built at the same time cannot both create a queue; using
	 * the application context keeps the shared queue from holding on to the activity.
	 */
	private static synchronized RequestQueue getRequestQueue(Activity activity) {
		if (sRequestQueue == null) {
			sRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
		}
		return sRequestQueue;
	}

	/**
	 * @param arrChallenges
	 */
	public void setArray(ArrayList<Challenge> arrChallenges) {
		// Stores the reference without copying, so later changes to the same list show up once the
		// adapter is notified.
		this.arrChallenge = arrChallenges;
	}

	public int getCount() {
		return arrChallenge.size();
	}

	public Challenge getItem(int position) {
		return arrChallenge.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		try {
			if (convertView != null) {
				vh = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.item_challenge, null);
				vh = new ViewHolder(convertView);
			}
			
			String imageURL = null;
			Object ivIconCompletedUrl = null;
			// setBackground exists only from API 16 (Jelly Bean), so older devices fall back to
			// setBackgroundDrawable.
			final int sdk = android.os.Build.VERSION.SDK_INT;
	        if (arrChallenge.get(position).isCompleted()){
	            ivIconCompletedUrl = arrChallenge.get(position).getIconCompletedUrl();
                if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    vh.background.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.badges_completed) );
                } else {
                    vh.background.setBackground(activity.getResources().getDrawable(R.drawable.badges_completed));
                }
            } else {
	            ivIconCompletedUrl = arrChallenge.get(position).getIconUrl();
                if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    vh.background.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.badges_uncompleted));
                } else {
                    vh.background.setBackground(activity.getResources().getDrawable(R.drawable.badges_uncompleted));
                }
            }
			
	        
	        // Any other type, including null, leaves imageURL null, so NetworkImageView shows the
	        // default image.
	        if(ivIconCompletedUrl instanceof JSONObject){
	        	// Wraps the JSON as ItemPicture so that getData and getUrl read its "data" object
	        	// and that object's "url" field; a missing data object leaves imageURL null.
	        	ItemPicture itemPicture = GraphObject.Factory.create((JSONObject)ivIconCompletedUrl).cast(ItemPicture.class);
	        	ItemPictureData data = itemPicture.getData();
	        	if (data != null)
	        		imageURL = data.getUrl();
	        }else if(ivIconCompletedUrl instanceof String){
	        	imageURL = (String)ivIconCompletedUrl;
	        }
	        
			vh.thumbnail.setImageUrl(imageURL, mImageLoader);
			// For example, a gift count of 5 shows "+5 points".
			vh.points.setText("+" + arrChallenge.get(position).getGiftCount() + " points");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		private TextView points;
		private NetworkImageView thumbnail;
		private RelativeLayout background;

		/**
		 * create the view holder
		 * 
		 * @param base
		 */
		public ViewHolder(View base) {
			this.points = (TextView) base.findViewById(R.id.iv_challenge_points);
			this.thumbnail = (NetworkImageView) base
					.findViewById(R.id.iv_challenge_icon);
			// The launcher image shows while the icon loads and when loading fails.
			this.thumbnail.setDefaultImageResId(R.drawable.launcher);
			thumbnail.setErrorImageResId(R.drawable.launcher);
			this.background = (RelativeLayout) base
					.findViewById(R.id.rl_badges_bg);
			base.setTag(this);
		}
	}
	/**
	 * Typed views over the JSON icon object, created through GraphObject.Factory.
	 */
	private interface ItemPicture extends GraphObject {
		ItemPictureData getData();
	}

	private interface ItemPictureData extends GraphObject {
		String getUrl();
	}
}
