/*
 * Collects a rating, a text message and an optional photo or video after a checkin, sends them to
 * Galberia, Facebook or both, and then moves on to a referral, invitation or home screen.
 * performDefaultAction wires the views, reads the intent extras and starts AsyncCheckinDetails.
 * setRatingLayout shows either five emoticons or up to ten stars, and onRate or onStarRate turn a
 * tap into rate_value or rate_star_value. Media comes from a dialog that starts a camera or
 * gallery intent; onActivityResult checks the result, sets mediaUri and shows the thumbnail. done
 * picks the route: FacebookActivity first, with shareOnGalberia or a queued upload run from its
 * result, or shareOnGalberia directly, with media handed to AmazonNotificationService through the
 * feedback preferences; successful routes end in startHomeActivity.
 */
package com.galberia.base;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.BaseActivity;
import com.galberia.R;
import com.galberia.amazon.AmazonNotificationService;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.facebook.FacebookUser;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.galberia.requests.UpdateUserForFacebookRequest;
import com.galberia.services.AsyncHandler;
import com.galberia.services.JSONParser;
import com.galberia.services.Serializer;
import com.galberia.utilities.MessageShare;
import com.galberia.utilities.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GalberiaFeedbackActivity extends BaseActivity {
    /**
     * Within this class contentType is only ever set to TEXT, by the gallery and video handlers.
     * It stays null for text-only posts and camera photos unless a subclass sets it, and it is
     * passed as is to FacebookActivity and MessageShare.
     */
    public enum ContentType {
        IMAGE, VIDEO, TEXT, TEXT_WITH_IMAGE, ACHIEVEMENT
    }

    protected enum PendingAction {
        SHARE_ON_FACEBOOK, SHARE_ON_GALBERIA
    }

    /**
     * Bundle keys for onSaveInstanceState. The two visibility keys only record whether
     * mImageBitmap or mediaUri was non-null when saved, so a restore shows the thumbnail exactly
     * when something was stored.
     */
    private static final String BITMAP_STORAGE_KEY = "viewbitmap";

    private static final String IMAGEVIEW_VISIBILITY_STORAGE_KEY = "imageviewvisibility";

    private static final String VIDEOVIEW_VISIBILITY_STORAGE_KEY = "videoviewvisibility";

    private static final String VIDEO_STORAGE_KEY = "viewvideo";
    /**
     * Either 0 or 1. done sets it to 1 when the make-public box is checked, and nothing in this
     * class sets it back. It is sent with MessageShare.shareMessage and written to the upload
     * preferences.
     */
    protected int republishable = 0;
    protected String mShareThoughts = "";
    protected EditText mShareMsgEditText;
    protected MessageShare mMessageShare = null;
    protected CompoundButton mChkBxShareFB;
    protected CompoundButton mChkBxMakePublic;
    private Card card = null;
    protected AsyncHandler handler = null;
    protected String jsonData = null;
    protected ContentType contentType;
    protected PendingAction pendingAction;
    private String defaultMessage = "upload";
    protected FacebookUser fbUser;
    protected String facebookPostId;
    /**
     * The single attached photo or video, or null for none. setMediaView disables both media
     * buttons while it is set, so a second item cannot be chosen until hideThumbnail clears it.
     * startUploadServices calls toString on it, so its callers check it first.
     */
    protected Uri mediaUri;
    protected User mCurrentUser;
    /**
     * Boxed values read by doShowReferalScreen and readAndSaveUserInvitationFlag;
     * performDefaultAction fills both from intent extras with a false default.
     */
    protected Boolean isFirstGalberia;
    protected Boolean checkReferrals;
    protected String checkinId;
    protected LinearLayout ratingLayout;
    protected LinearLayout llEmoticons, llStarEmoticons;
    protected ImageView rate_1, rate_2, rate_3, rate_4, rate_5, rate_star_1, rate_star_2, rate_star_3, rate_star_4, rate_star_5, rate_star_6, rate_star_7, rate_star_8, rate_star_9, rate_star_10;
    protected ImageView iViewImgThumbnail;
    protected ImageView iViewhideThumbnail;
    protected Dialog showMediaDialog;
    /**
     * camUri is the file URI given to the camera in startCameraForPic. It is not saved in the
     * instance state, so if the activity is recreated while the camera runs it is null, and
     * onActivityResult rebuilds the path with the same helper call.
     */
    protected Uri camUri, externalSavedImageUri;
    protected String[] mImageFormat;
    Bitmap bp;
    String videoPath;
    SharedPreferences.Editor mEditorFeedback;
    SharedPreferences mPrefFeedback;
    protected SharedPreferences mPref;
    /**
     * Used twice: as the name of the preferences file opened in readAndSaveUserInvitationFlag, and
     * as the prefix of the per-user key inside it, which appends the current user's id.
     */
    protected final String SP_ShowInviteFriendForFirstTime = "SP_ShowInviteFriendForFirstTime";
    /**
     * Null until AsyncCheckinDetails.onPostExecute stores the fetched list; until then
     * doShowFbInvitation returns false.
     */
    protected ArrayList<CheckinDetails> mCheckinDetails = null;
    protected boolean doShowInviteFriendForFirstTime = false;
    protected boolean isAlreadyReferred = false;
    /**
     * One flag per emoticon, rate_1 to rate_5. unrated clears all five before a new choice is
     * marked, so at most one is true; rate_value stays 0 when no emoticon has been chosen.
     */
    protected boolean[] isRate = {false, false, false, false, false};
    protected int rate_value = 0;
    /**
     * Star n maps to index n-1. As with isRate, unratedStar keeps at most one entry true, and
     * rate_star_value holds the chosen star count or 0.
     */
    protected boolean[] isStarRate = {false, false, false, false, false, false, false, false, false, false};
    protected int rate_star_value = 0;
    /**
     * Taken from the last checkin in setRatingLayout. It picks emoticons or stars and, in onRate,
     * decides how an emoticon position becomes rate_value.
     */
    protected int max_rating = 0;
    /**
     * Set in performFetchFriendsOperation when the referral response lists at least one user;
     * nothing resets it to false.
     */
    private boolean isFriendAvailable;
    private Bitmap mImageBitmap;

    /**
     * The no-title feature must be requested before setContentView. performDefaultAction looks up
     * views, so the layout must be set before it runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback_screen);
        performDefaultAction();
    }

    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BITMAP_STORAGE_KEY, mImageBitmap);
        outState.putParcelable(VIDEO_STORAGE_KEY, mediaUri);
        outState.putBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY, (mImageBitmap != null));
        outState.putBoolean(VIDEOVIEW_VISIBILITY_STORAGE_KEY, (mediaUri != null));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the views found in performDefaultAction are already in
        // place. A restored URI is shown again through setThumbnail, and one containing "video"
        // then gets a micro thumbnail. The saved visibility flag is true whenever a URI was saved.
        mImageBitmap = savedInstanceState.getParcelable(BITMAP_STORAGE_KEY);
        mediaUri = savedInstanceState.getParcelable(VIDEO_STORAGE_KEY);
        if (mImageBitmap != null) {
            iViewImgThumbnail.setVisibility(savedInstanceState.getBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY) ?
                    View.VISIBLE : View.INVISIBLE);
            iViewImgThumbnail.setImageBitmap(mImageBitmap);
        }
        if (mediaUri != null) {
            setThumbnail(mediaUri);
            if (mediaUri.toString().contains("video")) {
                iViewImgThumbnail.setVisibility(savedInstanceState.getBoolean(VIDEOVIEW_VISIBILITY_STORAGE_KEY) ?
                        View.VISIBLE : View.INVISIBLE);
                Log.e("mediaUri line 132:-s", "" + mediaUri);
                String filePth = Util.getPathFromContentUri(GalberiaFeedbackActivity.this, mediaUri);
                if (filePth != null) {
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePth, MediaStore.Images.Thumbnails.MICRO_KIND);
                    iViewImgThumbnail.setImageBitmap(bitmap);
                }
            }
        }
    }


    @Override
    protected android.view.View addBottomBar() {
        return null;
    }

    /**
     * Reads the preferences, views, current card and user, and the launching intent, then starts
     * the optional side flows. setRatingLayout and the findViewById calls rely on onCreate having
     * set the content view. card.getMarketingMessage is called without a null check, so the
     * application must already hold a current card.
     */
    protected void performDefaultAction() {
        mPref = getSharedPreferences(Constants.SHARED_PREFS_RATINGS, Context.MODE_PRIVATE);
        mPrefFeedback = getSharedPreferences(Constants.SHARED_PREFS_FEEDBACK_VALUES, Context.MODE_PRIVATE);
        mEditorFeedback = mPrefFeedback.edit();
        mAppState = (GalberiaApplication) getApplicationContext();
        mediaUri = null;
        iViewImgThumbnail = null;
        setRatingLayout();
        mShareMsgEditText = (EditText) findViewById(R.id.Feedback__et_ShareOnFB);
        mChkBxMakePublic = (CompoundButton) findViewById(R.id.Feedback_cb_MakePublic);
        mChkBxShareFB = (CompoundButton) findViewById(R.id.Feedback_cb_ShareFB);
        iViewImgThumbnail = (ImageView) findViewById(R.id.Feedback_img_thumbnail);
        iViewhideThumbnail = (ImageView) findViewById(R.id.Feedback_btn_hideThumbnail);
        card = mAppState.getCurrentCard();
        String shareMsg = card.getMarketingMessage();
        if (shareMsg != null) {
            mShareMsgEditText.setHint(shareMsg);
        }

        mMessageShare = new MessageShare(this);
        mCurrentUser = GalberiaApplication.getAppliation().getCurrentUser();
        // Facebook sharing is on by default; done reads this box to choose between
        // FacebookActivity and a Galberia-only post.
        mChkBxShareFB.setChecked(true);
        Intent intent = getIntent();
        // These three extras steer the exit path. checkinId goes to the referral request and
        // screen, while isFirstGalberia and checkReferrals decide doShowReferalScreen. Missing
        // booleans default to false.
        checkinId = intent.getStringExtra("EXTRA_Checkin_Id");
        isFirstGalberia = intent.getBooleanExtra("EXTRA_Is_First_Galberia", false);
        checkReferrals = intent.getBooleanExtra("EXTRA_Check_Referrals", false);
        // On a first Galberia, when the build allows it and the card has a non-empty Facebook page
        // or Twitter handle, a separate page screen is started over this one. Any exception here,
        // such as a missing card, is only printed, so the feedback screen still opens.
        try {
            if (getResources().getBoolean(R.bool.doHaveAccessToFacebookTwitterLikePage)) {
                String facebookpage = mAppState.getCurrentCard().getFbPage();
                String twitterhandle = mAppState.getCurrentCard().getTwitterHandle();
                if ((facebookpage != null && !facebookpage.equals("") || (twitterhandle != null && !twitterhandle.equals("")))) {
                    if (isFirstGalberia) {
                        Intent intnt = new Intent(getResources().getString(R.string.INTENT_FB_TWITTER));
                        intnt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intnt);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the Facebook campaign is on, the checkin history is fetched in the background, and
        // the result feeds doShowFbInvitation and the invitation flag. Without the campaign,
        // mCheckinDetails stays null.
        if (getResources().getBoolean(R.bool.isFacebookCampaignEnable)) {
            AsyncCheckinDetails async = new AsyncCheckinDetails();
            async.execute();
        }
        Util.showKeypad(this, mShareMsgEditText);
    }

    /**
     * Shows the rating area only if the last checkin allows rating, then chooses the widget from
     * max_rating. The values 0, 1, 5, negatives and anything above 10 show all five emoticons; 2,
     * 3 and 4 hide some emoticons; 6 to 10 show stars instead. Star views are looked up only in
     * the star branch, so onStarRate and unratedStar work only after that branch has run.
     */
    protected void setRatingLayout() {
        ratingLayout = (LinearLayout) findViewById(R.id.Rating_Layout);
        if (GalberiaApplication.getAppliation().
                getCurrentUser().getLastCheckinDetails().isRatingAllowed()) {
            ratingLayout.setVisibility(View.VISIBLE);
            llEmoticons = (LinearLayout) findViewById(R.id.ll_emoticons);
            llStarEmoticons = (LinearLayout) findViewById(R.id.ll_star_emoticons);

            rate_1 = (ImageView) findViewById(R.id.rate_1);
            rate_2 = (ImageView) findViewById(R.id.rate_2);
            rate_3 = (ImageView) findViewById(R.id.rate_3);
            rate_4 = (ImageView) findViewById(R.id.rate_4);
            rate_5 = (ImageView) findViewById(R.id.rate_5);

            max_rating = GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().getMaxRating();
            if (max_rating == 0 || max_rating == 1 || max_rating > 10) {
                llEmoticons.setVisibility(View.VISIBLE);
                llStarEmoticons.setVisibility(View.GONE);
            } else if (max_rating == 2) {
                llEmoticons.setVisibility(View.VISIBLE);
                llStarEmoticons.setVisibility(View.GONE);
                rate_2.setVisibility(View.GONE);
                rate_3.setVisibility(View.GONE);
                rate_4.setVisibility(View.GONE);
            } else if (max_rating == 3) {
                llEmoticons.setVisibility(View.VISIBLE);
                llStarEmoticons.setVisibility(View.GONE);
                rate_2.setVisibility(View.GONE);
                rate_4.setVisibility(View.GONE);
            } else if (max_rating == 4) {
                llEmoticons.setVisibility(View.VISIBLE);
                llStarEmoticons.setVisibility(View.GONE);
                rate_2.setVisibility(View.GONE);
            } else if (max_rating <= 5) {
                llEmoticons.setVisibility(View.VISIBLE);
                llStarEmoticons.setVisibility(View.GONE);
            } else if (max_rating > 5) {
                llEmoticons.setVisibility(View.GONE);
                llStarEmoticons.setVisibility(View.VISIBLE);
                rate_star_1 = (ImageView) findViewById(R.id.rate_star_1);
                rate_star_2 = (ImageView) findViewById(R.id.rate_star_2);
                rate_star_3 = (ImageView) findViewById(R.id.rate_star_3);
                rate_star_4 = (ImageView) findViewById(R.id.rate_star_4);
                rate_star_5 = (ImageView) findViewById(R.id.rate_star_5);
                rate_star_6 = (ImageView) findViewById(R.id.rate_star_6);
                if (max_rating > 6) {
                    rate_star_7 = (ImageView) findViewById(R.id.rate_star_7);
                    rate_star_7.setVisibility(View.VISIBLE);
                }
                if (max_rating > 7) {
                    rate_star_8 = (ImageView) findViewById(R.id.rate_star_8);
                    rate_star_8.setVisibility(View.VISIBLE);
                }
                if (max_rating > 8) {
                    rate_star_9 = (ImageView) findViewById(R.id.rate_star_9);
                    rate_star_9.setVisibility(View.VISIBLE);
                }
                if (max_rating > 9) {
                    rate_star_10 = (ImageView) findViewById(R.id.rate_star_10);
                    rate_star_10.setVisibility(View.VISIBLE);
                }

            }
        } else {
            ratingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the tapped emoticon to rate_value by its position among the visible icons. With
     * max_rating 3, where rate_1, rate_3 and rate_5 show, rate_1 gives 1, rate_3 gives 2 and
     * rate_5 gives 3. Tapping the icon that is already selected changes nothing because of the
     * isRate guard. Each new choice first calls unrated, which resets every icon and the value.
     */
    public void onRate(View v) {
        int id = v.getId();
        if (id == R.id.rate_1) {
            if (!isRate[0]) {
                unrated();
                rate_1.setBackgroundResource(R.drawable.rate_poor);
                isRate[0] = true;
                rate_value = 1;
            }
        } else if (id == R.id.rate_2) {
            if (!isRate[1]) {
                unrated();
                isRate[1] = true;
                rate_2.setBackgroundResource(R.drawable.rate_bad);
                rate_value = 2;
            }
        } else if (id == R.id.rate_3) {
            if (!isRate[2]) {
                unrated();
                isRate[2] = true;
                rate_3.setBackgroundResource(R.drawable.rate_good);

                // With three or four visible icons, rate_3 is the second one shown, so it scores
                // 2.
                if (max_rating == 3 || max_rating == 4) {
                    rate_value = 2;
                } else {
                    rate_value = 3;
                }
            }
        } else if (id == R.id.rate_4) {
            if (!isRate[3]) {
                unrated();
                isRate[3] = true;
                rate_4.setBackgroundResource(R.drawable.rate_vgood);

                // With max_rating 4, rate_4 is the third visible icon and scores 3.
                if (max_rating == 4) {
                    rate_value = 3;
                } else {
                    rate_value = 4;
                }
            }
        } else if (id == R.id.rate_5) {
            if (!isRate[4]) {
                unrated();
                isRate[4] = true;
                rate_5.setBackgroundResource(R.drawable.rate_excellent);

                // rate_5 scores the top of the scale: max_rating itself for 2, 3 and 4, and 5
                // otherwise.
                if (max_rating == 2) {
                    rate_value = 2;
                } else if (max_rating == 3) {
                    rate_value = 3;
                } else if (max_rating == 4) {
                    rate_value = 4;
                } else {
                    rate_value = 5;
                }
            }
        }
    }


    /**
     * Star n fills stars 1 through n and sets rate_star_value to n, so the value is the star
     * count. Each branch first calls unratedStar to blank every star, then repaints the prefix.
     * Tapping the current star again is ignored by the isStarRate guard.
     */
    public void onStarRate(View v) {
        int id = v.getId();
        if (id == R.id.rate_star_1) {
            if (!isStarRate[0]) {
                unratedStar();
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                isStarRate[0] = true;
                rate_star_value = 1;
            }
        } else if (id == R.id.rate_star_2) {
            if (!isStarRate[1]) {
                unratedStar();
                isStarRate[1] = true;
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                rate_star_2.setBackgroundResource(R.drawable.rate_star);
                rate_star_value = 2;
            }
        } else if (id == R.id.rate_star_3) {
            if (!isStarRate[2]) {
                unratedStar();
                isStarRate[2] = true;
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                rate_star_2.setBackgroundResource(R.drawable.rate_star);
                rate_star_3.setBackgroundResource(R.drawable.rate_star);

                rate_star_value = 3;
            }
        } else if (id == R.id.rate_star_4) {
            if (!isStarRate[3]) {
                unratedStar();
                isStarRate[3] = true;
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                rate_star_2.setBackgroundResource(R.drawable.rate_star);
                rate_star_3.setBackgroundResource(R.drawable.rate_star);
                rate_star_4.setBackgroundResource(R.drawable.rate_star);
                rate_star_value = 4;
            }
        } else if (id == R.id.rate_star_5) {
            if (!isStarRate[4]) {
                unratedStar();
                isStarRate[4] = true;
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                rate_star_2.setBackgroundResource(R.drawable.rate_star);
                rate_star_3.setBackgroundResource(R.drawable.rate_star);
                rate_star_4.setBackgroundResource(R.drawable.rate_star);
                rate_star_5.setBackgroundResource(R.drawable.rate_star);
                rate_star_value = 5;

            }
        } else if (id == R.id.rate_star_6) {
            if (!isStarRate[5]) {
                unratedStar();
                isStarRate[5] = true;
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                rate_star_2.setBackgroundResource(R.drawable.rate_star);
                rate_star_3.setBackgroundResource(R.drawable.rate_star);
                rate_star_4.setBackgroundResource(R.drawable.rate_star);
                rate_star_5.setBackgroundResource(R.drawable.rate_star);
                rate_star_6.setBackgroundResource(R.drawable.rate_star);
                rate_star_value = 6;
            }
        } else if (id == R.id.rate_star_7) {
            if (!isStarRate[6]) {
                unratedStar();
                isStarRate[6] = true;
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                rate_star_2.setBackgroundResource(R.drawable.rate_star);
                rate_star_3.setBackgroundResource(R.drawable.rate_star);
                rate_star_4.setBackgroundResource(R.drawable.rate_star);
                rate_star_5.setBackgroundResource(R.drawable.rate_star);
                rate_star_6.setBackgroundResource(R.drawable.rate_star);
                rate_star_7.setBackgroundResource(R.drawable.rate_star);
                rate_star_value = 7;
            }
        } else if (id == R.id.rate_star_8) {
            if (!isStarRate[7]) {
                unratedStar();

                isStarRate[7] = true;
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                rate_star_2.setBackgroundResource(R.drawable.rate_star);
                rate_star_3.setBackgroundResource(R.drawable.rate_star);
                rate_star_4.setBackgroundResource(R.drawable.rate_star);
                rate_star_5.setBackgroundResource(R.drawable.rate_star);
                rate_star_6.setBackgroundResource(R.drawable.rate_star);
                rate_star_7.setBackgroundResource(R.drawable.rate_star);
                rate_star_8.setBackgroundResource(R.drawable.rate_star);
                rate_star_value = 8;
            }
        } else if (id == R.id.rate_star_9) {
            if (!isStarRate[8]) {
                unratedStar();
                isStarRate[8] = true;
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                rate_star_2.setBackgroundResource(R.drawable.rate_star);
                rate_star_3.setBackgroundResource(R.drawable.rate_star);
                rate_star_4.setBackgroundResource(R.drawable.rate_star);
                rate_star_5.setBackgroundResource(R.drawable.rate_star);
                rate_star_6.setBackgroundResource(R.drawable.rate_star);
                rate_star_7.setBackgroundResource(R.drawable.rate_star);
                rate_star_8.setBackgroundResource(R.drawable.rate_star);
                rate_star_9.setBackgroundResource(R.drawable.rate_star);
                rate_star_value = 9;
            }
        } else if (id == R.id.rate_star_10) {
            if (!isStarRate[9]) {
                unratedStar();
                isStarRate[9] = true;
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                rate_star_2.setBackgroundResource(R.drawable.rate_star);
                rate_star_3.setBackgroundResource(R.drawable.rate_star);
                rate_star_4.setBackgroundResource(R.drawable.rate_star);
                rate_star_5.setBackgroundResource(R.drawable.rate_star);
                rate_star_6.setBackgroundResource(R.drawable.rate_star);
                rate_star_7.setBackgroundResource(R.drawable.rate_star);
                rate_star_8.setBackgroundResource(R.drawable.rate_star);
                rate_star_9.setBackgroundResource(R.drawable.rate_star);
                rate_star_10.setBackgroundResource(R.drawable.rate_star);
                rate_star_value = 10;
            }
        }
    }

    /**
     * Resets the emoticon choice: rate_value goes to 0, every icon to its unrated drawable and
     * every isRate flag to false. rate_2 to rate_5 are null-checked, but rate_1 is used directly,
     * so this runs only after setRatingLayout has found the emoticons.
     */
    private void unrated() {
        rate_value = 0;
        if (rate_5 != null) {
            rate_5.setBackgroundResource(R.drawable.unrate_excellent);
        }
        if (rate_4 != null) {
            rate_4.setBackgroundResource(R.drawable.unrate_vgood);
        }
        if (rate_3 != null) {
            rate_3.setBackgroundResource(R.drawable.unrate_good);
        }
        if (rate_2 != null) {
            rate_2.setBackgroundResource(R.drawable.unrate_bad);
        }
        rate_1.setBackgroundResource(R.drawable.unrate_poor);

        isRate[4] = false;
        isRate[3] = false;
        isRate[2] = false;
        isRate[1] = false;
        isRate[0] = false;
    }

    /**
     * Does the same reset for stars. Stars 6 to 10 are null-checked because stars 7 to 10 are only
     * looked up for larger max_rating values. Stars 1 to 5 are used directly and exist whenever
     * the star layout was set up.
     */
    private void unratedStar() {
        rate_star_value = 0;
        if (rate_star_10 != null) {
            rate_star_10.setBackgroundResource(R.drawable.unrate_star);
        }
        if (rate_star_9 != null) {
            rate_star_9.setBackgroundResource(R.drawable.unrate_star);
        }
        if (rate_star_8 != null) {
            rate_star_8.setBackgroundResource(R.drawable.unrate_star);
        }
        if (rate_star_7 != null) {
            rate_star_7.setBackgroundResource(R.drawable.unrate_star);
        }
        if (rate_star_6 != null) {
            rate_star_6.setBackgroundResource(R.drawable.unrate_star);
        }

        rate_star_5.setBackgroundResource(R.drawable.unrate_star);
        rate_star_4.setBackgroundResource(R.drawable.unrate_star);
        rate_star_3.setBackgroundResource(R.drawable.unrate_star);
        rate_star_2.setBackgroundResource(R.drawable.unrate_star);
        rate_star_1.setBackgroundResource(R.drawable.unrate_star);

        isStarRate[9] = false;
        isStarRate[8] = false;
        isStarRate[7] = false;
        isStarRate[6] = false;
        isStarRate[5] = false;
        isStarRate[4] = false;
        isStarRate[3] = false;
        isStarRate[2] = false;
        isStarRate[1] = false;
        isStarRate[0] = false;
    }

    /**
     * Stores flag under the shared key prefix plus the current user's id and commits
     * synchronously, so each user on the device keeps a separate flag.
     */
    protected void showInviteFriendWriteInSharedPref(SharedPreferences mPref, boolean flag) {
        SharedPreferences.Editor edit = mPref.edit();
        edit.putBoolean(SP_ShowInviteFriendForFirstTime + GalberiaApplication.getAppliation().getCurrentUser().getUserId(), flag);
        edit.commit();
    }

    /**
     * Makes the invite-friends prompt a one-time event. A first Galberia writes true; on a later
     * visit, a stored true is copied into doShowInviteFriendForFirstTime and at once reset to
     * false, so only that next visit sees it. The local mPref is a different preferences file from
     * the field of the same name. Exceptions, such as a missing current user, are printed and
     * leave the flag unchanged.
     */
    protected void readAndSaveUserInvitationFlag() {
        try {
            SharedPreferences mPref = getSharedPreferences(SP_ShowInviteFriendForFirstTime, Context.MODE_PRIVATE);
            if (isFirstGalberia != null && isFirstGalberia == true) {
                showInviteFriendWriteInSharedPref(mPref, true);
            } else {
                doShowInviteFriendForFirstTime = mPref.getBoolean(SP_ShowInviteFriendForFirstTime + GalberiaApplication.getAppliation().getCurrentUser().getUserId(), false);
                if (doShowInviteFriendForFirstTime) {
                    showInviteFriendWriteInSharedPref(mPref, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single click entry for the screen's buttons and boxes, dispatched by view id. Skip and Done
     * hide the keyboard. For each option, the label and the box both toggle the same
     * CompoundButton, so either one can be tapped.
     */
    public void onClickHandler(View v) {
        if (v.getId() == R.id.Feedback_btn_FBShare_Skip) {
            Util.hideKeypad(this, v);
            skip();
        } else if (v.getId() == R.id.Feedback_btn_FBShare_Done) {
            // The chosen score is saved as a float string, so rate_value 3 is written as "3.0". If
            // both scores were positive, the star value is written second under the same key and
            // replaces the emoticon value.
            if (rate_value > 0) {
                SharedPreferences.Editor mEditor = mPref.edit();
                mEditor.putString(Constants.SHARED_PREFS_RATINGS_VALUE, Float.toString(rate_value));
                mEditor.commit();
            }

            if (rate_star_value > 0) {
                SharedPreferences.Editor mEditor = mPref.edit();
                mEditor.putString(Constants.SHARED_PREFS_RATINGS_VALUE, Float.toString(rate_star_value));
                mEditor.commit();
            }
            mShareThoughts = ((EditText) findViewById(R.id.Feedback__et_ShareOnFB)).getText().toString().trim();
            // With no text, no media and rating not allowed there is nothing to post, so the
            // screen just moves on; otherwise done decides the route.
            if ((mShareThoughts.equalsIgnoreCase("") && mediaUri == null) && !GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().isRatingAllowed()) {
                skip();
            } else {
                done();
            }
            Util.hideKeypad(this, v);
        } else if (v.getId() == R.id.Feedback_btn_ShareFB) {
            toggleCheckBox(mChkBxShareFB);
        } else if (v.getId() == R.id.Feedback_tv_MakePublic) {
            toggleCheckBox(mChkBxMakePublic);
        } else if (v.getId() == R.id.Feedback_cb_ShareFB) {
            toggleCheckBox(mChkBxShareFB);
        } else if (v.getId() == R.id.Feedback_cb_MakePublic) {
            toggleCheckBox(mChkBxMakePublic);
        } else if (v.getId() == R.id.Feedback_btn_img) {
            showDialogTakeMediaFileImg();
        } else if (v.getId() == R.id.Feedback_btn_video) {
            showDialogTakeMediaFileVideo();
        }
        if (v.getId() == R.id.Feedback_btn_hideThumbnail) {
            Log.e("Hide Thumbanil", "Hide Thumbanil");
            hideThumbnail();
        }
    }

    protected void toggleCheckBox(CompoundButton compoundButton) {
        compoundButton.setChecked(!compoundButton.isChecked());
    }

    /**
     * Leaves without posting; startHomeActivity also dismisses any progress dialog.
     */
    protected void skip() {
        startHomeActivity();
    }

    /**
     * Picks the posting route from the text, media, ratings and the two checkboxes. The progress
     * dialog shown here is dismissed on the skip paths and by the later callbacks. While
     * FacebookActivity runs, it stays up until onActivityResult.
     */
    protected void done() {
        showProgressDialog(null, getString(R.string.loading_wait_message), false);
        Analytic.sendEvent(getString(R.string.ga_Screen_Feedback), getString(R.string.ga_event_PostFeedback),
                getString(R.string.ga_event_PostFeedback), getString(R.string.ga_action_PostFeedback),
                null);
        mShareThoughts = ((EditText) findViewById(R.id.Feedback__et_ShareOnFB)).getText().toString().trim();
        if ((mShareThoughts.equalsIgnoreCase("") && mediaUri == null) && !GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().isRatingAllowed()) {
            skip();
        } else {
            // Rating is allowed but nothing was given. For example, rate_value 0, rate_star_value
            // 0, an empty box and no media lead to skip, and nothing is posted.
            if ((rate_value == 0 && rate_star_value == 0) && mShareThoughts.equalsIgnoreCase("") && mediaUri == null) {
                skip();
            } else {
                // Only ever sets the flag; an unchecked box leaves republishable at its current
                // value.
                if (mChkBxMakePublic.isChecked()) {
                    republishable = 1;
                }
                // A rating alone is never sent to Facebook. It goes to Galberia only.
                if (mChkBxShareFB.isChecked()) {   // Share On Facebook
                    if (mShareThoughts != null && mShareThoughts.trim().length() > 0) {
                        shareOnFacebook(mShareThoughts, mediaUri);
                    } else if (mediaUri != null) {
                        shareOnFacebook("", mediaUri);
                    } else { // Share on Galberia Only
                        shareOnGalberia();
                    }
                } else { // Share on Galberia Only
                    if (mediaUri != null && mediaUri.toString().length() > 0) {//share only media to galberia
                        // Media with no text and no rating is queued as a new feedback request
                        // without posting a message. With text or a rating, the message is posted
                        // first, and shareOnGalberia's success callback attaches the media as an
                        // update.
                        if (mShareThoughts.equalsIgnoreCase("") && mShareThoughts.length() <= 0 && rate_value <= 0 && rate_star_value <= 0) {
                            startUploadServices(true, false, null);
                            dismissProgressDialog();
                            startHomeActivity();
                        } else {
                            dismissProgressDialog();
                            shareOnGalberia();
                        }
                    } else {
                        shareOnGalberia();
                    }
                }
            }
        }
    }

    /**
     * Hands the text, card, last checkin, media URI and contentType to FacebookActivity. Its
     * result arrives in onActivityResult under Constants.ShareFacebook, which continues with the
     * Galberia side.
     */
    protected void shareOnFacebook(String shareMessage, Uri mediaUri) {
        Log.e("shareOnFacebook:- ", "" + mediaUri);
        Intent intent = new Intent(this, FacebookActivity.class);
        intent.putExtra("Facebook_ShareMessage", shareMessage);
        intent.putExtra("EXTRA_CardAccount", card);
        intent.putExtra("EXTRA_CheckinInfo", mCurrentUser.getLastCheckinDetails());
        intent.putExtra("EXTRA_Media_Uri", mediaUri);
        intent.putExtra("EXTRA_Content_Type", contentType);
        startActivityForResult(intent, Constants.ShareFacebook);
    }

    /**
     * Chooses the screen after feedback: the referral check first, then the Facebook invitation,
     * then the home screen. Only the invitation branch finishes this activity here; in the
     * referral branch, performFetchFriendsOperation decides whether to finish.
     */
    protected void startHomeActivity() {
        dismissProgressDialog();
        if (doShowReferalScreen()) {
            performFetchFriendsOperation(checkinId);
        } else if (doShowFbInvitation()) {
            startFbInvitation();
            finish();
        } else {
            startRewardsActivity();
        }
    }

    /**
     * True only for a first Galberia launched with referral checking, by a user who is a Facebook
     * user.
     */
    protected boolean doShowReferalScreen() {
        // checkReferrals and isFirstGalberia are unboxed here. performDefaultAction gives both a
        // false default, so they are non-null once onCreate has run.
        return checkReferrals && isFirstGalberia && GalberiaApplication.getAppliation().getCurrentUser().isFbUser();
    }

    /**
     * Returns true when the campaign is on, the user is a Facebook user, and the fetched history
     * has exactly one checkin or a size divisible by the configured interval minus one. With an
     * interval of 5 the divisor is 4, so sizes 1, 4, 8 and 12 qualify. With an interval of 1 the
     * divisor is 0; the ArithmeticException is caught and the result is false, as for any other
     * exception.
     */
    protected boolean doShowFbInvitation() {
        boolean flag = false;
        try {
            if (getResources().getBoolean(R.bool.isFacebookCampaignEnable)) {
                if (GalberiaApplication.getAppliation().getCurrentUser().isFbUser()) {
                    if (mCheckinDetails != null) {
                        if (mCheckinDetails.size() == 1) {
                            flag = true;
                        } else if (mCheckinDetails.size() % (getResources().getInteger(R.integer.FacebookCampaignInterval) - 1) == 0) {
                            flag = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Routes results from the Facebook share, the photo and video pickers and the camera by
     * request code; any other code goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result of sharing on Facebook
            case Constants.ShareFacebook:
                if (resultCode == RESULT_OK) {
                    // FacebookActivity returns the signed-in FacebookUser and the id of the
                    // created post. Both are kept in fields that shareOnGalberia and
                    // startUploadServices read later.
                    fbUser = (FacebookUser) data.getSerializableExtra(getString(R.string.facebook_user));
                    facebookPostId = data.getExtras().getString(getString(R.string.facebook_post_id));
                    // facebookPostId is stored before shareOnGalberia runs, so the post id goes
                    // along. Any text is also posted to Galberia. With no text and no rating, only a
                    // media upload is queued. Otherwise the rating alone goes to Galberia.
                    if (mShareThoughts != null && mShareThoughts.trim().length() > 0) {
                        shareOnGalberia();
                    } else if ((rate_value <= 0) && (rate_star_value <= 0)) {
                        if (mediaUri != null) {
                            startUploadServices(true, false, fbUser);
                            // Link the Facebook user to an account that logged in through Galberia
                            if (fbUser != null && mCurrentUser.getLoginType() == User.LoginType.GALBERIA) {
                                updateUserForFacebookUser(fbUser);
                            } else {
                                startHomeActivity();
                            }
                        } else {
                            shareOnGalberia();
                        }
                    } else {
                        shareOnGalberia();
                    }
                } else {
                    dismissProgressDialog();
                }
                break;
            // Case image selection using gallery
            case Constants.ShareFacebook_mediaFile_gallery:
                // Only a successful pick that has a data URI is processed; setMediaTypeForGallery
                // then checks its path against the allowed image formats.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    setMediaTypeForGallery(data);
                } else {
                    dismissProgressDialog();
                }
                break;

            // Picture taken with the camera
            case Constants.ShareFacebook_mediaFile:
                if (resultCode == RESULT_OK) {
                    File camFile;
                    // The camera was given EXTRA_OUTPUT, so it writes the full picture to that
                    // file, and the result intent is not read.
                    if (camUri != null) {
                        camFile = new File(camUri.getPath());
                    } else {
                        camFile = Util.getOutputMediaFile(this, "img");
                    }
                    try {
                        // Decodes a downsampled copy bounded near 1000 by 700, turns it upright
                        // from its EXIF tag, then writes it back over the same file as JPEG at
                        // quality 100, so the uploaded file is the smaller, rotated version. Any
                        // failure, including a null decode, is printed and skipped.
                        Bitmap bitmap = decodeSampledBitmapFromFile(camFile.getAbsolutePath(), 1000, 700);
                        bitmap = optimizeImage(bitmap, camFile.getAbsolutePath());
                        if (bitmap == null) {
                            throw new IOException("Image could not be decoded");
                        }
                        camFile.createNewFile();
                        FileOutputStream fileOutputStream = new FileOutputStream(camFile);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            iViewImgThumbnail.setVisibility(View.VISIBLE);
                            iViewhideThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            iViewImgThumbnail.setImageBitmap(bitmap);
                            iViewhideThumbnail.setVisibility(View.VISIBLE);
                            fileOutputStream.flush();
                        } finally {
                            fileOutputStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The content URI is looked up even when the rewrite failed, as long as the
                    // file exists; setMediaView then greys out the media buttons if a URI came
                    // back.
                    mediaUri = getImageContentUri(this, camFile);
                    setMediaView();
                } else {
                    dismissProgressDialog();
                }
                break;

            // Video taken with the camera
            case Constants.ShareFacebook_mediaFile_video:
                // Both video sources share setMediaUri, which enforces the 10 second limit.
                setMediaUri(resultCode, data);
                break;

            // Video selected from the gallery
            case Constants.ShareFacebook_mediaFile_video_gallery:
                setMediaUri(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Finds the MediaStore row whose DATA column equals the file's absolute path and returns the
     * external images URI with that row id appended, so id 42 gives a URI ending in /42. With no
     * row, an existing file is inserted and the new row's URI is returned; a missing file gives
     * null. The cursor is closed on each path.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Applies the same duration check as setMediaUri, but to a file path: the file is opened with
     * MediaPlayer, and anything longer than 10 whole seconds is refused. The duration is divided
     * by 1000 with integer division, so 10999 ms counts as 10 and passes, while 11000 ms is
     * rejected. A null player from MediaPlayer.create fails at getDuration, and that is caught.
     */
    protected void setMediaCamera(File file) {
        contentType = ContentType.TEXT;
        String filePth = file.getPath();
        if (filePth != null) {
            MediaPlayer mp = null;
            try {
                mp = MediaPlayer.create(GalberiaFeedbackActivity.this, Uri.parse(filePth));
                int duration = mp.getDuration();
                mp.release();
                if ((duration / 1000) > 10) {
                    mediaUri = null;
                    Toast.makeText(GalberiaFeedbackActivity.this, getString(R.string.str_error_max_size), Toast.LENGTH_SHORT).show();
                } else {
                    setThumbnail(mediaUri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts a video from a successful result that has a data URI. The URI is resolved to a file
     * path and measured with MediaPlayer. A clip over 10 seconds, such as 12500 ms, which counts
     * as 12, clears mediaUri and shows a toast; a shorter one gets a thumbnail. If no path
     * resolves, mediaUri keeps the URI without a check or thumbnail. Any exception clears
     * mediaUri, and a cancelled or empty result only dismisses the progress dialog.
     */
    protected void setMediaUri(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            contentType = ContentType.TEXT;
            mediaUri = data.getData();
            String filePth = Util.getPathFromContentUri(GalberiaFeedbackActivity.this, mediaUri);
            if (filePth != null) {
                MediaPlayer mp;
                try {
                    mp = MediaPlayer.create(GalberiaFeedbackActivity.this, Uri.parse(filePth));
                    int duration = mp.getDuration();
                    mp.release();
                    if ((duration / 1000) > 10) {
                        mediaUri = null;
                        Toast.makeText(GalberiaFeedbackActivity.this, getString(R.string.str_error_max_size), Toast.LENGTH_SHORT).show();
                    } else {
                        setThumbnail(mediaUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mediaUri = null;
                }
            }
        } else {
            dismissProgressDialog();
        }
    }


    /**
     * Links the Facebook account to the signed-in Galberia user with one queued request carrying
     * the auth token and the Facebook email, access token and user id. Success and failure both
     * continue to startHomeActivity, so the flow goes on either way. fbUser must be non-null,
     * which both callers check.
     */
    @Override
    protected void updateUserForFacebookUser(FacebookUser fbUser) {
        Response.Listener<User> onSuccess = new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                Log.v("USER UPDATE", "user updated");
                startHomeActivity();
            }
        };

        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                startHomeActivity();
                if (error != null && error.getMessage() != null && error.getMessage().length() > 0)
                    Log.v("USER UPDATE", error.getMessage());
            }
        };

        RequestQueue queue = MyVolley.getRequestQueue();
        UpdateUserForFacebookRequest<User> lRequest = new UpdateUserForFacebookRequest<User>(this,
                GalberiaApplication.getAppliation().getCurrentUser().getAuthToken(),
                null,
                fbUser.getEmail(),
                fbUser.getFbAccessToken(),
                fbUser.getUserId(),
                onSuccess,
                onError);
        queue.add(lRequest);
    }

    /**
     * Posts the text to Galberia through MessageShare, along with republishable, any Facebook post
     * id and contentType. The listener is registered before shareMessage so that the callbacks
     * reach this activity. On success, attached media is queued as an update, then a
     * Galberia-login user with a FacebookUser is linked; otherwise the next screen opens. On
     * failure, the activity finishes when offline, or stays with a toast when online.
     */
    protected void shareOnGalberia() {
        mMessageShare.setOnMessageSharedListener(new MessageShare.OnMessageShared() {
            @Override
            public void messageSharingFailed() {
                dismissProgressDialog();
                if (!Util.hasInternetAccess(GalberiaFeedbackActivity.this)) {
                    finish();
                } else {
                    Toast.makeText(GalberiaFeedbackActivity.this, getString(R.string.str_UnableToShare), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void messageSharedSuccessfully() {
                if (mediaUri != null) {
                    startUploadServices(false, true, null);
                }
                if (fbUser != null && mCurrentUser.getLoginType() == User.LoginType.GALBERIA) {
                    updateUserForFacebookUser(fbUser);
                } else {
                    startHomeActivity();
                }
            }
        });
        // Both branches pass the trimmed box text, so an empty box sends an empty message.
        if (((EditText) findViewById(R.id.Feedback__et_ShareOnFB)).getText().toString().
                trim().equals("")) {
            mMessageShare.shareMessage("", republishable, facebookPostId, contentType);
        } else {
            mMessageShare.shareMessage(((EditText) findViewById(R.id.Feedback__et_ShareOnFB)).
                    getText().toString().trim(), republishable, facebookPostId, contentType);
        }
    }

    /**
     * Fetches the referral friends for a checkin and keeps the raw response in jsonData, or null
     * after an error; neither callback does anything else.
     */
    protected void performFetchRiendsOperation(String chekinId) {
        Response.Listener<String> onSuccess = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                jsonData = response;
            }
        };
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                jsonData = null;
                arg0.printStackTrace();
            }
        };
        CheckinDetails.getRefferalFriends(getApplicationContext(), chekinId, onSuccess, onError);
    }

    /**
     * Closes the progress dialog, opens the refer-friend screen for checkinId with
     * FLAG_ACTIVITY_CLEAR_TOP, and finishes this activity.
     */
    private void startReferFriendActivity() {
        dismissProgressDialog();
        Intent intent = new Intent(getApplicationContext().getString(R.string.INTENT_REFER_FRIEND));
        intent.putExtra("CHECKIN_ID", checkinId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Starts the invite-friends screen by its action string; startHomeActivity finishes this
     * activity right after.
     */
    protected void startFbInvitation() {
        Intent intentScan = new Intent(getString(R.string.INTENT_INVITE_FRIENDS));
        startActivity(intentScan);
    }

    /**
     * Records a view of the feedback screen each time it becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Analytic.setScreenCount(this.getString(R.string.ga_Screen_Feedback));
    }

    protected void onStop() {
        super.onStop();
        Analytic.valdeDexEmitterStop(this);
    }

    /**
     * Shows a two-choice dialog for a photo. The dialog is kept in showMediaDialog so the click
     * listeners can dismiss it before launching the camera or gallery; a new dialog is built on
     * every tap.
     */
    protected void showDialogTakeMediaFileImg() {
        showMediaDialog = new Dialog(this);
        showMediaDialog.setContentView(R.layout.dialog_take_media_file);
        showMediaDialog.setTitle(getString(R.string.str_select_file));
        showMediaDialog.findViewById(R.id.Dialog_tv_takePhoto).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMediaDialog.dismiss();
                startCameraForPic();
            }
        });

        showMediaDialog.findViewById(R.id.Dialog_tv_gallery).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMediaDialog.dismiss();
                startGallery();
            }
        });

        showMediaDialog.show();
    }

    /**
     * Video counterpart of showDialogTakeMediaFileImg, leading to startCameraForVideo or
     * startGalleryVideo.
     */
    protected void showDialogTakeMediaFileVideo() {
        showMediaDialog = new Dialog(this);
        showMediaDialog.setContentView(R.layout.dialog_take_media_file_video);
        showMediaDialog.setTitle(getString(R.string.str_select_file));
        showMediaDialog.findViewById(R.id.Dialog_tv_takeVideo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMediaDialog.dismiss();
                startCameraForVideo();
            }
        });

        showMediaDialog.findViewById(R.id.Dialog_tv_gallery).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMediaDialog.dismiss();
                startGalleryVideo();
            }
        });

        showMediaDialog.show();
    }

    protected void setThumbnail(Uri selectedImageUri) {
        // setMediaView reads the mediaUri field, not this parameter, so callers assign mediaUri
        // first. A URI containing the video marker string, "VID" or the photos provider authority
        // with a video type gets a video-frame thumbnail. Anything else is decoded as an image.
        iViewImgThumbnail.setVisibility(View.VISIBLE);
        iViewhideThumbnail.setVisibility(View.VISIBLE);
        findViewById(R.id.Feedback_btn_video).setEnabled(false);
        findViewById(R.id.Feedback_btn_img).setEnabled(false);
        setMediaView();
        Log.e(" selectedImageUri :- ", selectedImageUri.toString());
        // if this condition becomes true then file is video 
        if (selectedImageUri.toString().contains(getString(R.string.str_video_uri)) || selectedImageUri.toString().contains("VID") || (selectedImageUri.toString().contains("com.google.android.apps.photos.contentprovider") && String.valueOf(getContentResolver().getType(selectedImageUri)).startsWith("video"))) {
            String filePth = Util.getPathFromContentUri(GalberiaFeedbackActivity.this, selectedImageUri);
            if (filePth != null) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePth, MediaStore.Images.Thumbnails.MINI_KIND);
                iViewImgThumbnail.setImageBitmap(bitmap);
            }
        } else {
            Bitmap bmp;
            try {
                // Image URIs are decoded by Util.decodeUri. A failure is printed, and the view
                // keeps whatever image it had while staying visible.
                bmp = Util.decodeUri(selectedImageUri, GalberiaFeedbackActivity.this);
                iViewImgThumbnail.setImageBitmap(bmp);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Deletes any earlier file at the camera output path so the result reflects only this capture,
     * and keeps its URI in camUri for onActivityResult.
     */
    protected void startCameraForPic() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File camFile = Util.getOutputMediaFile(this, "img");
        if (camFile.exists())
            camFile.delete();
        camUri = Uri.fromFile(camFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, camUri);
        startActivityForResult(intent, Constants.ShareFacebook_mediaFile);

    }

    /**
     * Asks the camera for a clip of at most 10 seconds. No output file is passed, so setMediaUri
     * takes the recording from the result's data URI.
     */
    protected void startCameraForVideo() {
        Intent videoActionIntent = new Intent("android.media.action.VIDEO_CAPTURE");
        File camFile = Util.getOutputMediaFile(this, "video");
        if (camFile.exists())
            camFile.delete();
        videoPath = camFile.getAbsolutePath();
        videoActionIntent.putExtra("android.intent.extra.durationLimit", 10);
        startActivityForResult(videoActionIntent, Constants.ShareFacebook_mediaFile_video);
    }

    /**
     * Lets the user pick any video; the 10 second limit is then applied by setMediaUri's duration
     * check.
     */
    private void startGalleryVideo() {
        Intent intentGallery = new Intent("android.intent.action.GET_CONTENT", null);
        intentGallery.putExtra("android.intent.extra.durationLimit", 10);
        intentGallery.setType("video/*");
        startActivityForResult(intentGallery, Constants.ShareFacebook_mediaFile_video_gallery);
    }

    protected void startGallery() {
        Intent intentGallery = new Intent("android.intent.action.GET_CONTENT", null);
        intentGallery.setType("image/*");
        startActivityForResult(intentGallery, Constants.ShareFacebook_mediaFile_gallery);
    }

    /**
     * Falls back to defaultMessage when the card has no marketing message, or one that is only
     * whitespace.
     */
    protected String getDefaultMessage() {
        String shareMsg = card.getMarketingMessage();
        if (shareMsg == null || shareMsg.trim().length() <= 0) {
            shareMsg = defaultMessage;
        }
        return shareMsg;
    }

    /**
     * Accepts a gallery pick only if its resolved file path contains one of the configured image
     * formats. Both sides are compared in upper case, so letter case does not matter. A null path,
     * no match or any exception leaves mediaUri null; a match stores the URI and shows its
     * thumbnail. contentType becomes TEXT in every case.
     */
    protected void setMediaTypeForGallery(Intent data) {
        try {
            mImageFormat = getResources().getStringArray(R.array.image_formats);
            String fileName = Util.getPathFromContentUri(GalberiaFeedbackActivity.this, data.getData());
            boolean correctImage = false;
            for (int i = 0; i < mImageFormat.length; i++) {
                if (fileName != null && ((fileName).toUpperCase()).contains(mImageFormat[i].toUpperCase())) {
                    correctImage = true;
                    contentType = ContentType.TEXT;
                    break;
                }
            }
            if (correctImage) {
                mediaUri = data.getData();
                setThumbnail(mediaUri);
            } else {
                Toast.makeText(this, getString(R.string.str_select_image_from_gallery), Toast.LENGTH_SHORT).show();
                mediaUri = null;
                contentType = ContentType.TEXT;
            }
        } catch (Exception e) {
            mediaUri = null;
            contentType = ContentType.TEXT;
        }
    }


    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }

    /**
     * Requests the referral friends for a checkin and decides the next screen from the reply. A
     * list with at least one user opens the refer-friend screen and finishes this activity, and
     * isAlreadyReferred stops a second launch if the callback runs again. An empty or null list,
     * or a network error, goes to the home screen.
     */
    protected void performFetchFriendsOperation(String chekinId) {
        Response.Listener<String> onSuccess = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<User> mSuggestedUsers = JSONParser.getRefferedUsers(response);
                if (mSuggestedUsers != null && mSuggestedUsers.size() > 0) {
                    isFriendAvailable = true;
                }
                if (isFriendAvailable) {
                    if (!isAlreadyReferred) {
                        Intent intent = new Intent(getApplicationContext().getString(R.string.INTENT_REFER_FRIEND));
                        intent.putExtra("CHECKIN_ID", checkinId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        isAlreadyReferred = true;
                    }
                } else {
                    startRewardsActivity();
                }
            }
        };

        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                startRewardsActivity();
            }
        };
        CheckinDetails.getRefferalFriends(getApplicationContext(), chekinId, onSuccess, onError);
    }

    /**
     * Opens the home screen by its action string with FLAG_ACTIVITY_CLEAR_TOP, which drops
     * activities above an existing instance of it in the task.
     */
    protected void startRewardsActivity() {
        Intent intent = new Intent(getString(R.string.INTENT_HOME));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Keeps the two media buttons in step with mediaUri: enabled at full opacity when nothing is
     * attached, disabled at half opacity while a photo or video is attached.
     */
    protected void setMediaView() {
        if (mediaUri == null) {
            findViewById(R.id.Feedback_btn_video).setEnabled(true);
            findViewById(R.id.Feedback_btn_img).setEnabled(true);
            findViewById(R.id.Feedback_btn_video).setAlpha((float) 1.0);
            findViewById(R.id.Feedback_btn_img).setAlpha((float) 1.0);
        } else {
            findViewById(R.id.Feedback_btn_video).setEnabled(false);
            findViewById(R.id.Feedback_btn_img).setEnabled(false);
            findViewById(R.id.Feedback_btn_video).setAlpha((float) 0.5);
            findViewById(R.id.Feedback_btn_img).setAlpha((float) 0.5);
        }
    }

    /**
     * Removes the attachment: clears mediaUri, hides the thumbnail and its close button, and
     * re-enables the media buttons so that a new item can be picked.
     */
    protected void hideThumbnail() {
        mediaUri = null;
        iViewImgThumbnail.setVisibility(View.INVISIBLE);
        iViewhideThumbnail.setVisibility(View.INVISIBLE);
        findViewById(R.id.Feedback_btn_video).setEnabled(true);
        findViewById(R.id.Feedback_btn_img).setEnabled(true);
        setMediaView();
    }

    //  Decodes a bitmap from a file, downsampled towards the requested size

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth,
                                                     int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only reads the image size into options and allocates no pixels. For an
        // unreadable file the sizes come back as -1, the sample size stays 1, and the second
        // decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        final int height = options.outHeight;
        final int width = options.outWidth;
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The sample size comes from the height first and is raised from the width if the result
        // would still be too wide. For 4000 by 3000 against 1000 by 700, 3000/700 rounds to 4, and
        // 4000/4 = 1000 is not above 1000, so 4 is used. For 3264 by 2448, the height gives 3;
        // 3264/3 = 1088 is too wide, and the width gives round(3.264) = 3. BitmapFactory rounds 3
        // down to the power of two 2.
        int inSampleSize = 1;
        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }
        int expectedWidth = width / inSampleSize;
        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    //  Rotates the bitmap according to the photo's EXIF orientation

    protected Bitmap optimizeImage(Bitmap bitmap,String photoPath){
        // Reads the orientation tag from the file and rotates only for 6 and 3, the EXIF codes for
        // a 90 and a 180 degree turn. Any other value, including the 0 default for a missing tag,
        // returns the bitmap unchanged. An unreadable file is printed, and the input is returned.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(photoPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (orientation){
                case 6:
                    bitmap = rotateImage(bitmap,90);
                    break;
                case 3:
                    bitmap = rotateImage(bitmap,180);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //  Rotate image as per provided angle

    public static Bitmap rotateImage(Bitmap src, float degree) {

        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        Bitmap retVal = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

        // createBitmap applies the matrix with filtering and returns a new bitmap, so a 90 degree
        // turn swaps the sides; 1000 by 750 becomes 750 by 1000.
        return retVal;
    }

    /**
     * Hands a media upload to AmazonNotificationService through the feedback preferences. The
     * create and update flags, message, post id, republishable, media URI and checkin id are
     * written and committed before the service starts, so the values are on disk when it is
     * launched. createReq is passed for media sent without a Galberia message, and updateReq for
     * media attached after shareOnGalberia succeeded. mediaUri must be non-null.
     */
    protected void startUploadServices(boolean createReq, boolean updateReq, FacebookUser fbUser) {
        // clearData commits its removals first, so optional keys this call may skip, such as
        // shareMsg or facebookPostId, do not carry over from an earlier upload.
        clearData();
        mEditorFeedback.putBoolean(getString(R.string.bool_feedback_request), createReq);
        mEditorFeedback.putBoolean(getString(R.string.bool_update_feedback_request), updateReq);
        String shareMsg = mShareMsgEditText.getText().toString().trim();
        if (fbUser != null) {
            mEditorFeedback.putString("Facebook_Login_FacebookUser", Serializer.serialize(fbUser));
        }
        if (!shareMsg.equals("")) {
            mEditorFeedback.putString("shareMsg", shareMsg);
        }
        if (facebookPostId != null) {
            mEditorFeedback.putString("facebookPostId", facebookPostId);
        }
        mEditorFeedback.putInt("republishable", republishable);
        Log.e("media uri 1302", mediaUri.toString());
        mEditorFeedback.putString("mediaUri", mediaUri.toString());
        if (GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().getCheckinId() != null) {
            Log.e("Checkin ID", GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().getCheckinId());
            mEditorFeedback.putString("checkinId", GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().getCheckinId());
        }
        mEditorFeedback.commit();
        Log.e("services", "start services");
        startService(new Intent(this, AmazonNotificationService.class));
    }

    private void clearData() {
        Log.e("clearData", "clearData");
        mEditorFeedback.remove("isFeedbackRequest");
        mEditorFeedback.remove("isUpdateFeedbackRequest");
        mEditorFeedback.remove("mediaUri");
        mEditorFeedback.remove("republishable");
        mEditorFeedback.remove("facebookPostId");
        mEditorFeedback.remove("shareMsg");
        mEditorFeedback.remove("checkinId");
        mEditorFeedback.commit();
    }

    /**
     * Loads the checkin history off the main thread behind a progress dialog. onPostExecute runs
     * on the main thread, updates the invitation flag, stores the list for doShowFbInvitation and
     * closes the dialog.
     */
    protected class AsyncCheckinDetails extends AsyncTask<Object, Integer, ArrayList<CheckinDetails>> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(null, getString(R.string.str_FetchingData), false);
        }

        @Override
        protected void onPostExecute(ArrayList<CheckinDetails> result) {
            readAndSaveUserInvitationFlag();
            mCheckinDetails = result;
            dismissProgressDialog();
        }

        @Override
        protected ArrayList<CheckinDetails> doInBackground(Object... params) {
            return GalberiaApplication.getAppliation().getCheckinDetails();
        }
    }
}
