/*
 * Logs the user in to Facebook through a hidden login button, then either hands the user's profile
 * back to the caller or publishes content to the user's account. getData reads the message, card,
 * media and URLs from the intent and sets isLoginAction. Once user info arrives, login mode
 * returns a FacebookUser as the activity result; otherwise performPublish posts at once or first
 * requests publish_actions, after which the OPENED_TOKEN_UPDATED session state runs the pending
 * post. postToFacebook picks the Graph endpoint by content type, and fbPostCallBack finishes with
 * the new post id or offers Retry and Cancel.
 */
package com.galberia.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.facebook.FacebookLoginButton;
import com.galberia.facebook.FacebookUser;
import com.galberia.models.Card;
import com.galberia.utilities.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;

public class FacebookActivity extends FragmentActivity {

  private static final String PERMISSION = "publish_actions";
  /**
   * onSaveInstanceState always writes the enum name under this key, and onCreate restores it with
   * PendingAction.valueOf whenever a saved bundle exists.
   */
  private final String PENDING_ACTION_BUNDLE_KEY = "com.galberia.base.FacebookActivity:PendingAction";

  /**
   * Text to post; when it is null or empty and there is no media or achievement, the run only logs
   * in and returns the profile.
   */
  private String shareMessage = null;
  /**
   * Card passed by the caller; the source of the marketing title, link, description and image URL
   * used in posts.
   */
  private Card mCard; 

  /**
   * Set when the login button delivers the profile; feed, link and achievement posts send nothing
   * while it is null.
   */
  protected GraphUser user;
  /**
   * Passed to performPublish as allowNoSession, deciding whether the post is attempted without a
   * usable session.
   */
  private boolean canPresentShareDialog;

  // Uri of the photo or video to be uploaded.
  protected Uri mediaUri; 
  /**
   * Picture or link URL for link posts; getData reads EXTRA_Content_url, then picture, then link,
   * so the last present one wins.
   */
  private String data_url;
  private String achievement;

  /**
   * What to run once publish permission is in place; handlePendingAction resets it to NONE before
   * acting.
   */
  private PendingAction pendingAction = PendingAction.NONE;
  private UiLifecycleHelper uiHelper;

  protected enum PendingAction {
    NONE,
    POST_STATUS_UPDATE
  }

  protected interface GraphObjectWithId extends GraphObject {
    String getId();
  }

  private GalberiaApplication pApplication;
  private FacebookLoginButton loginButton;
  /**
   * True when the caller only wants the user's profile back, not a post.
   */
  boolean isLoginAction = false;

  /**
   * Default read permissions, used when the current card lists no Facebook permissions of its own.
   */
  private String[] userPermissions = new String[] {
      "email", "user_birthday", "user_friends"
  };

  protected GalberiaFeedbackActivity.ContentType contentType = GalberiaFeedbackActivity.ContentType.TEXT;
  private Session.StatusCallback callback = new Session.StatusCallback() {
    @Override
    public void call(Session session, SessionState state, Exception exception) {
      onSessionStateChange(session, state, exception);
    }
  };

  /**
   * Only logs the native dialog's outcome; it is handed to uiHelper in onActivityResult.
   */
  private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
    @Override
    public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
      Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
    }

    @Override
    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
      Log.d("HelloFacebook", "Success!");
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // uiHelper routes session state changes to callback and must see each lifecycle event, which
    // is why onResume, onPause, onSaveInstanceState, onActivityResult and onDestroy all forward to
    // it.
    uiHelper = new UiLifecycleHelper(this, callback);

    pApplication = (GalberiaApplication) getApplicationContext();

    uiHelper.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
      pendingAction = PendingAction.valueOf(name);
    }

    setContentView(R.layout.activity_facebook); 

    // Extras are read before login starts so that isLoginAction is already known when the
    // user-info callback fires.
    getData();

    loginButton = (FacebookLoginButton) findViewById(R.id.fb_login_button);

    // A card with a non-empty permission list of its own switches to the list from
    // Util.getfbPermission instead of the defaults.
    if (pApplication.getCurrentCard().getFbPermission() != null 
        && pApplication.getCurrentCard().getFbPermission().length > 0) {
      String[] fbPermissions = Util.getfbPermission();
      loginButton.setReadPermissions(Arrays.asList(fbPermissions));
    }
    else {
      loginButton.setReadPermissions(Arrays.asList(userPermissions));
    }

    loginButton.setUserInfoChangedCallback(new FacebookLoginButton.UserInfoChangedCallback() {
      @Override
      public void onUserInfoFetched(GraphUser user) {
        Log.i("FACEBOOK", "USER DATA AVAILABLE");
        FacebookActivity.this.user = user;
        // Login-only runs return the profile and finish; otherwise the publish flow starts.
        if (isLoginAction) {
          returnToLoginActivity(user);
        }
        else {
          onClickPostStatusUpdate();
        }

        // Runs anything the publish path left pending, for example a POST_STATUS_UPDATE re-queued
        // by postFeedToFacebook when permission was still missing.
        handlePendingAction();

      }

      @Override
      public void onUserInfoFetcheError() {
        Log.e("FACEBOOK", "USER DATA NULL");
      }

    });

    canPresentShareDialog = FacebookDialog.canPresentShareDialog(this,
        FacebookDialog.ShareDialogFeature.SHARE_DIALOG);

    // The button stays invisible and login is started in code as soon as the screen is created.
    loginButton.setVisibility(View.INVISIBLE); 
    loginButton.login();
  }

  /**
   * Copies the caller's extras into fields, keeping the TEXT default when no content type is
   * given.
   */
  protected void getData() {

    shareMessage = getIntent().getStringExtra("Facebook_ShareMessage");
    mCard = (Card) getIntent().getSerializableExtra("EXTRA_CardAccount");

    final Bundle extras = getIntent().getExtras();

    if (extras != null && extras.get("EXTRA_Media_Uri") != null) {
      Log.e("Line 165", "line 165");
      mediaUri =  (Uri) getIntent().getExtras().get("EXTRA_Media_Uri");
    }

    if (extras != null && extras.get("EXTRA_Content_Type") != null) {
      contentType =  (GalberiaFeedbackActivity.ContentType) getIntent().getExtras().get("EXTRA_Content_Type");
    }

    if (extras != null && extras.get("EXTRA_Content_url") != null) {
      data_url =  getIntent().getStringExtra("EXTRA_Content_url");
    }

    if (extras != null && extras.get("picture") != null) {
      data_url = getIntent().getStringExtra("picture"); 
    }

    if (extras != null && extras.get("link") != null) {
      data_url = getIntent().getStringExtra("link");
    }

    // Reduces to (message null or empty) && no media: an empty message with no media gives true,
    // while a message alone or media alone gives a share run.
    isLoginAction = (shareMessage == null || shareMessage.equals("")) && 
        mediaUri == null ? true : false;

    // An achievement always means a share run, even with no message or media.
    if (extras != null && extras.get("EXTRA_ACHIEVEMENT") != null) {
      achievement = getIntent().getExtras().get("EXTRA_ACHIEVEMENT").toString();
      isLoginAction = false;
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
    uiHelper.onResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    uiHelper.onSaveInstanceState(outState);

    outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
  }

  @Override
  public void onPause() {
    super.onPause();
    uiHelper.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    uiHelper.onDestroy();
  }

  /**
   * A cancel or authorization failure shows a dialog whose OK closes the screen, and the pending
   * post is dropped. OPENED_TOKEN_UPDATED, the state after new permissions are granted, queues
   * POST_STATUS_UPDATE and runs it at once. A plain OPENED is only logged, because the user-info
   * callback drives the next step.
   */
  private void onSessionStateChange(Session session, SessionState state, Exception exception) {
    if (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException) {
      new AlertDialog.Builder(this)
      .setTitle(R.string.cancelled)
      .setMessage(R.string.permission_not_granted)
      .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      })
      .show();
      pendingAction = PendingAction.NONE;
    } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
      Log.e("FACEBOOK", "SessionState.OPENED_TOKEN_UPDATED");
      pendingAction = PendingAction.POST_STATUS_UPDATE;

      handlePendingAction();
    }
    else if (state == SessionState.OPENED) {
      Log.e("FACEBOOK", "SessionState.OPENED");
    }
  }

  private void handlePendingAction() {
    PendingAction previouslyPendingAction = pendingAction;
    // These actions may re-set pendingAction if they are still pending, but we assume they
    // will succeed.
    pendingAction = PendingAction.NONE;

    switch (previouslyPendingAction) {
      case POST_STATUS_UPDATE:
        postToFacebook(contentType);
        break;
      case NONE:
        break;
    }

  }

  /**
   * On success, the result is cast to read the new post's id, which is returned to the caller. On
   * error, the message is shown with Cancel, which returns RESULT_CANCELED, and Retry, which goes
   * through performPublish again.
   */
  protected void showPublishResult(GraphObject result, FacebookRequestError error) {
    if (error == null) {
      String id = result.cast(GraphObjectWithId.class).getId();
      returnToShareActivity(id, user);
    } 
    else {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Error");
      builder.setMessage(error.getErrorMessage());
      builder.setNegativeButton("Cancel",
          new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          returnToShareActivity(null, user);
        }

      });

      builder.setPositiveButton("Retry",
          new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          onClickPostStatusUpdate();
        }

      }).show();
    }
  }

  /**
   * getFacebookUser runs before the id check, so user must be non-null in both cases. A null id
   * gives RESULT_CANCELED with an empty intent; otherwise RESULT_OK carries the post id and the
   * user under string-resource keys.
   */
  protected void returnToShareActivity(String id, GraphUser user) {
    FacebookUser fbUser = getFacebookUser(user);
    Intent returnIntent = new Intent();
    if (id != null) {
      returnIntent.putExtra(getString(R.string.facebook_post_id), id);
      returnIntent.putExtra(getString(R.string.facebook_user), fbUser);
      setResult(RESULT_OK, returnIntent);      
    } 
    else {
      setResult(RESULT_CANCELED, returnIntent);
    }

    finish();
  }

  /**
   * Returns the converted user with RESULT_OK, or RESULT_CANCELED when no user arrived.
   */
  private void returnToLoginActivity(GraphUser user) {
    Intent returnIntent = new Intent();
    if (user != null) {
      FacebookUser fbUser = getFacebookUser(user);
      returnIntent.putExtra(getString(R.string.facebook_user), fbUser);
      setResult(RESULT_OK, returnIntent);
    }
    else {
      setResult(RESULT_CANCELED, returnIntent);
    }

    finish();
  }

  private void testFacebookUpdationActivityCall(FacebookUser fbUser) {
    fbUser.setEmail(null);
    fbUser.setUserId("" + Calendar.getInstance().getTimeInMillis());
  }

  /**
   * Copies profile fields and the active session's access token into a FacebookUser.
   */
  private FacebookUser getFacebookUser(GraphUser user) {
    FacebookUser fbUser = new FacebookUser();
    Session session = Session.getActiveSession();

    fbUser.setEmail((String) user.getProperty("email"));
    fbUser.setFirstName(user.getFirstName());
    fbUser.setLastName(user.getLastName());

    String bday = user.getBirthday();
    if (bday != null) {
      // Three slash-separated parts are reordered third/first/second, so 07/14/1990 becomes
      // 1990/07/14; any other shape passes through unchanged.
      String[] bdayParts = bday.split("/");
      if (bdayParts.length == 3) {
        bday = bdayParts[2] + "/"  + bdayParts[0] + "/"  + bdayParts[1];  
      }
    }

    fbUser.setBirthday(bday);
    fbUser.setUserId(user.getId());
    fbUser.setFbAccessToken(session.getAccessToken());
    // The password is the first six characters of the user id, so the id must be at least six
    // characters long.
    fbUser.setPassword(user.getId().substring(0, 6));

    return fbUser;
  }

  protected void onClickPostStatusUpdate() {
    // performPublish requests publish permission first when it is missing, and
    // canPresentShareDialog decides whether to try without a session.
    performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog);
  }

  // Post to the appropriate call to facebook depending on the content to be posted
  protected void postToFacebook(GalberiaFeedbackActivity.ContentType contentType) {
    // ACHIEVEMENT is the last case, so it needs no break; any other value posts nothing.
    switch (contentType) {
      case IMAGE:
        postImageToFacebook();
        break;
      case VIDEO:
        postVideoToFacebook();
        break;
      case TEXT:
        postFeedToFacebook();
        break;
      case TEXT_WITH_IMAGE:
        postLinkMessageToFacebook();
        break;
      case ACHIEVEMENT:
        postAchiementsToFacebook();
    }
  }

  /**
   * Posts the achievement to the URL-encoded endpoint from FACEBOOK_ACHIEVEMNT_API under me/.
   * Unlike the feed and link posts, it queues nothing when user or permission is missing.
   */
  protected void postAchiementsToFacebook() {

    if (user != null && hasPublishPermission()) {

      final Bundle fbParams = new Bundle();
      try {

        fbParams.putString("achievement", achievement);
        fbParams.putString("fb:explicitly_shared", "true");

      } catch (Exception e) {
        e.printStackTrace();
      }

      Request feedRequest = new Request(Session.getActiveSession(),
          "me/"+URLEncoder.encode(getString(R.string.FACEBOOK_ACHIEVEMNT_API)), fbParams,
          HttpMethod.POST, fbPostCallBack);
      RequestAsyncTask task = new RequestAsyncTask(feedRequest);
      task.execute();

    }

  }

  /**
   * True only with an active session whose permissions include publish_actions.
   */
  protected boolean hasPublishPermission() {
    Session session = Session.getActiveSession();
    return session != null && session.getPermissions().contains(PERMISSION);
  }

  /**
   * Shared by every post request; passes the Graph result or error on to showPublishResult.
   */
  protected Request.Callback fbPostCallBack = new Request.Callback() {

    @Override
    public void onCompleted(Response response) {
      showPublishResult(response.getGraphObject(), response.getError());
    }

  };

  /**
   * With a session, it records the action and either runs it now if permission is held, or
   * requests publish permission and lets onSessionStateChange finish the post. With no session, or
   * a closed one lacking permission, the action runs only when allowNoSession is true; the feed
   * and link posts then find no permission and re-queue it.
   */
  private void performPublish(PendingAction action, boolean allowNoSession) {
    Session session = Session.getActiveSession();
    if (session != null) {
      pendingAction = action;
      if (hasPublishPermission()) {
        // We can do the action right away.
        handlePendingAction();
        return;
      } 
      else if (session.isOpened()) {
        // We need to get new permissions, then complete the action when we get called back.
        session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSION));
        return;
      }
    }

    if (allowNoSession) {
      pendingAction = action;
      handlePendingAction();
    }
  }

  /**
   * Posts to me/feed with the card's marketing fields, data_url as picture and the share message;
   * the caption is a single space. Without user or permission it queues POST_STATUS_UPDATE for the
   * next handlePendingAction.
   */
  protected void postLinkMessageToFacebook () {
    if (user != null && hasPublishPermission()) {

      final Bundle fbParams = new Bundle();

      try {
        fbParams.putString("name", mCard.getMarketingTitle());
        fbParams.putString("link", mCard.getMarketingLink());
        fbParams.putString("caption", " ");
        fbParams.putString("description", mCard.getMarketingInfo());
        fbParams.putString("picture", data_url);
        fbParams.putString("message", shareMessage);
      } catch (Exception e) {
        e.printStackTrace();
      }

      Request feedRequest = new Request(Session.getActiveSession(), "me/feed", fbParams, HttpMethod.POST, fbPostCallBack);

      RequestAsyncTask task = new RequestAsyncTask(feedRequest);
      task.execute();

    } 
    else {
      pendingAction = PendingAction.POST_STATUS_UPDATE;
    }

  }

  protected void postFeedToFacebook() {
    if (user != null && hasPublishPermission()) {

      final Bundle fbParams = new Bundle();

      try {

        // Media is routed by its URI text. A URI containing the image marker goes to photos; one
        // containing the video marker, "VID" or the Google Photos provider goes to videos. Any
        // other media ends the screen with RESULT_CANCELED.
        if (mediaUri != null && mediaUri.toString().contains(this.getString(R.string.str_image_uri))) {
          postImageToFacebook();
          return ;
        }
        else if (mediaUri != null && (mediaUri.toString().contains(this.getString(R.string.str_video_uri)) || 
            mediaUri.toString().contains("VID") ||  mediaUri.toString().contains("com.google.android.apps.photos.contentprovider"))) {
          postVideoToFacebook();
          return ;
        }
        else if (mediaUri != null) {
          setResult(RESULT_CANCELED);
          finish();
          return ;
        }

        fbParams.putString("name", mCard.getMarketingTitle());
        fbParams.putString("link", mCard.getMarketingLink());
        fbParams.putString("caption", " ");
        fbParams.putString("description", mCard.getMarketingInfo());

        // Without media, the card's marketing image becomes the post picture.
        final String picUrl = mCard.getMarketingImageURL();

        fbParams.putString("picture", picUrl);
        fbParams.putString("message", shareMessage);
      } 
      catch (Exception e) {
        e.printStackTrace();
      }

      // Exceptions while filling params are only printed, so the request is still sent with
      // whatever was added before the failure.
      Request feedRequest = new Request(Session.getActiveSession(), "me/feed", fbParams, HttpMethod.POST, fbPostCallBack);

      RequestAsyncTask task = new RequestAsyncTask(feedRequest);
      task.execute();

    } 
    else {
      pendingAction = PendingAction.POST_STATUS_UPDATE;
    }

  }

  /**
   * Resolves the content URI to a file path, opens it read-only and uploads it to me/photos. No
   * user or permission check is done here. A null path or missing file ends with RESULT_CANCELED.
   */
  private void postImageToFacebook() {

    try {

      // With a null message the caption is a newline, str_fb_msg, a space and the card's marketing
      // link.
      String message = (shareMessage != null ? shareMessage : "") +"\n" +
          getString(R.string.str_fb_msg) + " " + mCard.getMarketingLink();

      String realpath = Util.getPathFromContentUri(this, mediaUri);

      if (realpath != null) {
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(realpath),
            ParcelFileDescriptor.MODE_READ_ONLY);

        final Bundle params = new Bundle();

        params.putParcelable("picture", pfd);
        params.putString("caption", message);

        Request request = new Request(Session.getActiveSession(), "me/photos",
            params, HttpMethod.POST, fbPostCallBack);

        request.executeAsync();
      }
      else {
        setResult(RESULT_CANCELED);
        finish();
      }
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  /**
   * Works like the image upload, but to me/videos, with the text sent as description; a null path
   * or missing file ends with RESULT_CANCELED.
   */
  private void postVideoToFacebook() {

    try {

      String message = (shareMessage != null ? shareMessage : "") +"\n" +
          getString(R.string.str_fb_msg) + " " + mCard.getMarketingLink();

      String realpath = Util.getPathFromContentUri(this, mediaUri);

      if (realpath != null) {

        File videoFile = new File(realpath);

        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(videoFile,
            ParcelFileDescriptor.MODE_READ_ONLY);

        final Bundle params = new Bundle();

        // The file descriptor is keyed by the file's own name rather than a fixed field name.
        params.putParcelable(videoFile.getName(), pfd);
        params.putString("description", message);

        Request request = new Request(Session.getActiveSession(), "me/videos",
            params, HttpMethod.POST, fbPostCallBack);
        request.executeAsync();
      }
      else {
        setResult(RESULT_CANCELED);
        finish();
      }

    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
      setResult(RESULT_CANCELED);
      finish();
    }

  }

}
