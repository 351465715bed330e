/*
 * Shows the current card's challenges in a grid and marks which ones the user has completed, using
 * badges fetched from the server. On creation it lays out the screen, starts the rewards fetch and
 * binds the grid to an adapter over the application's challenge list. The fetch callback changes
 * completion flags on those same challenge objects and then refreshes the grid. Tapping a cell
 * fills in a popup with the challenge's reason, status and icon, loaded through a small in-memory
 * image cache, and shows it. Completed challenges can be shared on Facebook, and a successful
 * share closes the popup; Back also closes an open popup before it leaves the screen.
 */
package com.galberia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.facebook.model.GraphObject;
import com.galberia.adaptor.ChallengesListAdapter;
import com.galberia.application.GalberiaApplication;
import com.galberia.base.FacebookActivity;
import com.galberia.base.GalberiaFeedbackActivity;
import com.galberia.constants.Constants;
import com.galberia.models.Badge;
import com.galberia.models.Challenge;
import com.galberia.models.UserNotificationAndRewards;
import com.galberia.requests.CustomVolleyError;
import com.galberia.utilities.Util;

import org.json.JSONObject;

public class ChallengesActivity extends BaseAuthenticationActivity {

    /**
     * The grid and its adapter both read the challenge list held by the application's current
     * card, so flags changed on those objects show up after notifyDataSetChanged.
     */
    protected GridView mChallengesList = null;
    protected ChallengesListAdapter mChallengesListAdaptor = null;

    /**
     * Holds the last rewards response from the server; it is set in the fetch callback and stays
     * null until a fetch succeeds.
     */
    protected UserNotificationAndRewards userNotificationAndRewards;

    /**
     * Popup related elements
     */
    private RelativeLayout mPopUp;
    private TextView tv_description, tv_share_on_fb, tv_completed;
    private NetworkImageView icon_thumbnail;
    /**
     * The queue and loader are used only for the popup icon; the queue is stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        performDefaultAction();
    }

    private void performDefaultAction() {
        setContentView(R.layout.activity_challenges);

        // The fetch starts before the views below are looked up. Its success callback uses
        // mChallengesListAdaptor, so it relies on being delivered after this method has assigned
        // the adapter.
        getNewsAndOffer(true);

        mChallengesList = (GridView) findViewById(R.id.iv_challenges_list);
        mPopUp = (RelativeLayout) findViewById(R.id.challenges_popup);
        tv_description = (TextView) findViewById(R.id.challenge_description);
        tv_share_on_fb = (TextView) findViewById(R.id.challenge_fb_share);
        tv_completed = (TextView) findViewById(R.id.challenge_completion);
        icon_thumbnail = (NetworkImageView) findViewById(R.id.challenge_icon);

        mChallengesListAdaptor = new ChallengesListAdapter(GalberiaApplication.getAppliation().getCurrentCard()
                .getChallenges(), this);
        mChallengesList.setAdapter(mChallengesListAdaptor);

        mRequestQueue = Volley.newRequestQueue(this);
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache()
        {
            // No sizeOf is overridden, so the cache counts entries: it keeps at most 10 bitmaps
            // keyed by URL and drops the least recently used one first.
            private final LruCache<String, Bitmap> mCache = new LruCache<>(10);

            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });

        mChallengesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The tapped position indexes the card's challenge list directly, so the adapter
                // must list challenges in the same order.
                tv_description.setText(GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(position).getGiftReason());
                if(GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(position).isCompleted()) {
                    tv_completed.setText(getString(R.string.str_challenge_completed));
                    // Only completed challenges can be shared. INVISIBLE keeps the link's space in
                    // the layout, so the popup keeps the same shape in both states.
                    tv_share_on_fb.setVisibility(View.VISIBLE);
                } else {
                    tv_completed.setText(getString(R.string.str_challenge_not_completed));
                    tv_share_on_fb.setVisibility(View.INVISIBLE);
                }

                // Both listeners are replaced on every tap, so each one captures the position that
                // was just tapped.
                tv_share_on_fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postOnFacebook(position);
                    }
                });

                findViewById(R.id.pop_up_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePopup();
                    }
                });

                // The icon value may be a Graph-style JSON object with a data.url field, or a
                // plain URL string; completed challenges use their completed icon. Any other type,
                // or a JSON object without data, leaves url null.
                Object iconUrl;
                String url = null;
                if(GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(position).isCompleted()) {
                    iconUrl = GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(position).getIconCompletedUrl();
                } else {
                    iconUrl = GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(position).getIconUrl();
                }
                if (iconUrl instanceof JSONObject) {
                    // The GraphObject cast maps getData and getUrl to the data and url keys of the
                    // JSON object.
                    final ItemPicture itemPicture = GraphObject.Factory.create((JSONObject)iconUrl).cast(ItemPicture.class);
                    final ItemPictureData itemPictureData = itemPicture.getData();
                    if (itemPictureData != null) {
                        url = itemPictureData.getUrl();
                    }
                } else if (iconUrl instanceof String) {
                    url = (String) iconUrl;
                }

                icon_thumbnail.setImageUrl(url, mImageLoader);
                // The popup is shown only after its text, share link and image have been set.
                showPopup();
            }
        });
    }

    protected void postOnFacebook(int position) {
        shareOnFacebook(getString(R.string.str_badge_fb_message).replace("###", GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(position).getName()), GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(position).getIconCompletedUrl());
    }

    protected void showPopup() {
        mPopUp.setVisibility(View.VISIBLE);
        // Disabling the grid keeps taps behind the popup from opening another challenge.
        mChallengesList.setEnabled(false);
    }

    protected void hidePopup() {
        mPopUp.setVisibility(View.INVISIBLE);
        mChallengesList.setEnabled(true);
    }

    /**
     * Fetches news, offers and rewards for the logged-in user. When challenges are enabled in
     * resources, it works out each challenge's completed flag from the returned badges. Without
     * network it only shows a toast and leaves the flags as they were.
     */
    protected void getNewsAndOffer(boolean showProgress) {

        Response.Listener<UserNotificationAndRewards> onSuccess = new Response.Listener<UserNotificationAndRewards>() {
            @Override
            public void onResponse(final UserNotificationAndRewards notificationList) {
                userNotificationAndRewards = notificationList;

                dismissProgressDialog();

                if(getResources().getBoolean(R.bool.isChallengesAvailable)) {
                    for(int i = 0; i < GalberiaApplication.getAppliation().getCurrentCard().getChallenges().size(); i++) {
                        // Every flag is reset first, so a challenge counts as completed only if
                        // the current response holds a matching badge. For example, challenges
                        // with ids 5 and 7 and one badge for campaign 7 leave 5 not completed and
                        // 7 completed.
                        GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(i).setCompleted(false);
                        for(int j = 0; j < notificationList.getBadgesList().size(); j++) {
                            if(GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(i).getChallengeId() == (notificationList.getBadgesList().get(j)).getChallengeCampaignId()) {
                                GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(i).setCompleted(true);
                            }
                        }
                    }

                    // Redraws the grid from the updated flags.
                    mChallengesListAdaptor.notifyDataSetChanged();
                }
			}
        };

        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();

                // An authorization failure is handled by that call, so the error alert appears
                // only for other failures.
                boolean isLoggedOut = isAuthorizationFailure(error,true);
                if (!isLoggedOut) {
                    showAlertDialog(ChallengesActivity.this,null,new CustomVolleyError(error).getErrorMessage(), null);
                }
            }
        };

        if (Util.hasInternetAccess(ChallengesActivity.this)) {
            // With showProgress true, a dialog that cannot be cancelled is shown; both callbacks
            // dismiss it.
            if (showProgress)
                showProgressDialog("", getString(R.string.fetching_details), false);

            // Now get the user News and rewards
            UserNotificationAndRewards.getNewsOffersAndRewards(getApplicationContext(), GalberiaApplication.getAppliation().getAuthToken(), onSuccess, onError);
        } else {
            Toast.makeText(ChallengesActivity.this, getString(R.string.no_network_access), Toast.LENGTH_SHORT).show();
        }
	}

    protected void shareOnFacebook(String msg, String content_url) {
        Intent fb = new Intent(this, FacebookActivity.class);
        fb.putExtra("Facebook_ShareMessage", msg);
        fb.putExtra("EXTRA_Content_url", content_url);
        fb.putExtra("EXTRA_Content_Type", GalberiaFeedbackActivity.ContentType.TEXT_WITH_IMAGE);
        // The request code lets onActivityResult recognise the result of this share.
        startActivityForResult(fb, Constants.ShareFacebook);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful share shows the confirmation and closes the popup; a cancelled share
        // leaves the popup open.
        if (requestCode == Constants.ShareFacebook)
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, getString(R.string.str_badge_posted_success), Toast.LENGTH_SHORT).show();
                hidePopup();
            }
    }

    @Override
    protected void onDestroy() {
        if (mRequestQueue != null) {
            // Stopping the queue ends any pending image requests once the screen is gone.
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup and leaves the screen only when no popup is shown.
        if(mPopUp.getVisibility() == View.VISIBLE)
            hidePopup();
        else
            super.onBackPressed();
    }

    /**
     * Typed views over the icon JSON, used by the grid's item click handler.
     */
    private interface ItemPicture extends GraphObject {
        ItemPictureData getData();
    }
    private interface ItemPictureData extends GraphObject {
        String getUrl();
    }
}
