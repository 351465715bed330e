/*
 * Uploads one stored media file to S3 and then reports a presigned link to it to the server.
 * onStartCommand reads the pending request from the feedback SharedPreferences into fields, and
 * setS3Client builds the client from the current card's AWS keys and starts uploadS3Client. That
 * method's background task puts the file and signs a URL. On the main thread the URL then goes to
 * createFeedbackRequest or updateFeedbackRequest, chosen by two stored flags, and a create
 * response may trigger updateUserForFacebookUser. Stopping the service runs onDestroy, which
 * clears the stored request and stops AmazonNotificationService after broadcasting a cancel
 * action.
 */
package com.galberia.amazon;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.constants.Constants;
import com.galberia.facebook.FacebookUser;
import com.galberia.models.CheckinDetails;
import com.galberia.models.Feedback;
import com.galberia.models.User;
import com.galberia.requests.UpdateUserForFacebookRequest;
import com.galberia.services.Serializer;
import com.galberia.utilities.Util;

import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

/**
 * A started service whose fields are filled once per start from preferences and then read by the
 * upload task and the request builders; bound clients reach the instance through MyBinder.
 */
public class GalberiaBackgroundService extends Service {

    /**
     * Content URI of the file to upload. Its string form also decides whether the server gets the
     * link as image or video; an absent preference parses to an empty Uri, which matches neither
     * kind.
     */
    private Uri mediaUri;

    /**
     * Set by the background task only after upload and signing both succeed; stays empty
     * otherwise.
     */
    private String presignedMediaUrl = "";
    private String s3BucketName;

    private AmazonS3Client s3Client;

    private String mShareMsg;
    private String facebookPostId;
    /**
     * Stored as an int but sent to the server as its decimal string, so 1 becomes "1".
     */
    private int republishable = 0;
    private FacebookUser fbUser;
    private String checkinId;

    /**
     * Copied from the stored flags on each start. When both are set, create wins in onPostExecute.
     */
    private boolean isCreateFeedbackRequest;
    private boolean isUpdateFeedbackRequest;


    /**
     * Preferences file holding the pending request; the editor is kept in a field so clearData can
     * remove its keys when the service is destroyed.
     */
    SharedPreferences sp;
    SharedPreferences.Editor mEditorFeedback;

    /**
     * Returned from onBind, so bound callers get this instance through getService.
     */
    private IBinder mBinder = new MyBinder();

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every input comes from preferences rather than the Intent, so a sticky restart with a
        // null Intent still finds the pending request until clearData removes it.
        sp = getSharedPreferences(Constants.SHARED_PREFS_FEEDBACK_VALUES, 0);
        mEditorFeedback = sp.edit();

        isCreateFeedbackRequest = sp.getBoolean(getString(R.string.bool_feedback_request), false);
        isUpdateFeedbackRequest = sp.getBoolean(getString(R.string.bool_update_feedback_request), false);

        mediaUri = Uri.parse(sp.getString("mediaUri", ""));
        republishable = sp.getInt("republishable", 0);
        Log.e("republishable:-", republishable + "");
        facebookPostId = sp.getString("facebookPostId", "");
        mShareMsg = sp.getString("shareMsg", "");

        // The stored user is deserialized only when the application's resource handler reports a
        // value under this key; otherwise fbUser keeps its previous value, which is null on a
        // fresh instance.
        if(GalberiaApplication.getAppliation().getDeviceResourceHandler().getDataFromSharedPref("Facebook_Login_FacebookUser")!=null)
        {
            fbUser = (FacebookUser) Serializer.deserialize(sp.getString("Facebook_Login_FacebookUser", null));
        }

        if (sp.getString("checkinId", "") != null) {
            checkinId = sp.getString("checkinId", "");
        }
        Log.e("republishable:-", republishable + "");
        Log.e("facebookPostId:-", facebookPostId + "");
        Log.e("mShareMsg:-", mShareMsg + "");
        Log.e("mediaUri 109:-", mediaUri + "");
        Log.e("checkinId :-", checkinId + "");

        // The upload starts on every start command. START_STICKY asks the system to recreate the
        // service if it is killed, which reruns this with whatever values are still stored.
        setS3Client();
        return Service.START_STICKY;
    }

    /**** Set up the S3 client and start the upload *****/
    private void setS3Client() {
        // Keys come from the current card. With either key null nothing is uploaded, no feedback
        // call is made and stopSelf is not reached. Any exception, such as one from a missing
        // card, is printed and also ends the flow here.
        try {
            String awsKey = GalberiaApplication.getAppliation().getCurrentCard().getAwsAccessKeyId();
            String awsSecret = GalberiaApplication.getAppliation().getCurrentCard().getAwsSecretAccessKey();

            if (awsKey != null && awsSecret!= null) {
                s3Client = new AmazonS3Client(new BasicAWSCredentials(awsKey, awsSecret));
                // The endpoint is the app's base API plus a storage path resource, so uploads go
                // to that host rather than the client's default endpoint.
                s3Client.setEndpoint(AppSpecificConstatnts.getBaseApi() + getString(R.string.API_Storage));
                uploadS3Client();
            } else {
                Log.e("AmazonUploadService", "Amazon Key is null from dashboard.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getEnvironment() {
        // Top folder of the S3 key: "Production" when the base API matches a production URL,
        // "Staging" for anything else.
        return isValidEnvironment() ? "Production" : "Staging";
    }

    protected boolean isValidEnvironment() {
        // Plain string equality against three URLs in Util, so a base URL that differs even by a
        // trailing slash counts as Staging.
        return (AppSpecificConstatnts.getBaseApi().equals(Util.production_url) ||
                AppSpecificConstatnts.getBaseApi().equals(Util.sch_production_url)
                || AppSpecificConstatnts.getBaseApi().equals(Util.sfsoup_production_url)
        ) ? true : false;
    }

    private void uploadS3Client() {
        // Upload and signing run off the main thread; onPostExecute then sends the server request
        // on the main thread and stops the service. The task reads the service fields, so
        // onStartCommand must set them before execute.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Log.e("PunchhmediaUri", "" + String.valueOf(mediaUri));

                    // getBucketName returns null when the card has no non-blank bucket name, and
                    // trim on null throws; the catch below handles that like any upload failure.
                    s3BucketName = getBucketName().trim();
                    Log.e("BucketName:", "" + s3BucketName);
                    Calendar c = Calendar.getInstance();
                    String year = String.valueOf(c.get(Calendar.YEAR));
                    // Calendar.MONTH is zero-based, so March gives 2 and the key gets 3. Parts are
                    // not zero-padded, so the key holds "3", not "03".
                    String month = String.valueOf(c.get(Calendar.MONTH) + 1);
                    String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));

                    // S3 key
                    String keyName = getEnvironment()
                            + File.separator
                            + "Android"
                            + File.separator
                            + "Feedback"
                            + File.separator
                            + year
                            + File.separator
                            + month
                            + File.separator
                            + day
                            + File.separator
                            + GalberiaApplication.getAppliation().getCurrentUser().getUserId()
                            + System.currentTimeMillis();
                    // The key reads like Production/Android/Feedback/<year>/<month>/<day>/
                    // followed by the user id and the current milliseconds with no separator, so
                    // user id 42 at millis 1234 ends in "421234". On Android File.separator is
                    // "/", which S3 shows as folder levels.
                    Log.e("getUri Before", keyName);

                    // Resolves the content URI to a local file path. A failure here or in
                    // putObject skips signing and goes to the catch.
                    String filePath = Util.getPathFromContentUri(GalberiaBackgroundService.this, mediaUri);
                    Log.e("getUri After", filePath);

                    // upload the file
                    PutObjectRequest por = new PutObjectRequest(s3BucketName, keyName, new File(filePath));
                    // putObject blocks until the upload returns, so the URL below is signed only
                    // after the object has been stored.
                    s3Client.putObject(por);


                    ResponseHeaderOverrides override = new ResponseHeaderOverrides();
                    // The offset is in milliseconds (7 days, the longest a SigV4 signature allows),
                    // added to the current time.
                    Date expirationDate = new Date(System.currentTimeMillis() + 604800000L);

                    // Create the presigned URL request.
                    GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(
                            s3BucketName, keyName);

                    urlRequest.setExpiration(expirationDate);

                    // The overrides object has no fields set, so the signed URL carries no
                    // response-header changes.
                    urlRequest.setResponseHeaders(override);
                    // Signing is computed locally with the client's credentials; no network
                    // request is made for it.
                    URL url = s3Client.generatePresignedUrl(urlRequest);
                    presignedMediaUrl = url.toString();
                    Log.e("presignedMediaUrl :- ", presignedMediaUrl);
                } catch (Exception e) {
                    // After a failure no feedback request is sent: onPostExecute finds both flags
                    // cleared. Stopping this service runs onDestroy, which clears the stored
                    // feedback state.
                    isCreateFeedbackRequest = false;
                    isUpdateFeedbackRequest = false;
                    Log.e("Exception", e.toString());
                    Log.e("stopService", "stopService GeneratePresignedUrlRequest");
                    // The service stops itself only when the activity manager lists it as running.
                    // If the notification service is also running, it broadcasts the cancel action
                    // and stops that service too.
                    if (isMyServiceRunning(GalberiaBackgroundService.this, GalberiaBackgroundService.class)) {
                        stopService(new Intent(GalberiaBackgroundService.this, GalberiaBackgroundService.class));
                        if (isMyServiceRunning(GalberiaBackgroundService.this, AmazonNotificationService.class)) {
                            Intent intent = new Intent();
                            intent.setAction("AmazonUploadCancelReceiver");
                            sendBroadcast(intent);
                            stopService(new Intent(GalberiaBackgroundService.this, AmazonNotificationService.class));
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // With either flag set, presignedMediaUrl holds the signed link, because the
                // failure path clears both flags. With neither set, no request is sent and the
                // service still stops.
                if (isCreateFeedbackRequest) {
                    Log.e("create feedback call", "" + isCreateFeedbackRequest);
                    createFeedbackRequest(presignedMediaUrl);
                } else if (isUpdateFeedbackRequest) {
                    Log.e("update feedback call", "" + isUpdateFeedbackRequest);
                    updateFeedbackRequest(presignedMediaUrl);
                }
                // Done: stopping runs onDestroy, which clears the stored values, so a sticky
                // restart does not send them again.
                stopSelf();
            }
        }.execute();
    }

    /**
     * Returns the current card's bucket name trimmed, or null when the application, card or name
     * is missing or blank; for example "  media " gives "media" and "   " gives null.
     */
    private String getBucketName() {
        GalberiaApplication mApplication = (GalberiaApplication) getApplicationContext();
        String bucketName = null;
        if (mApplication != null) {
            if (mApplication.getCurrentCard() != null) {
                if (mApplication.getCurrentCard().getAwsBucketName() != null) {
                    if (mApplication.getCurrentCard().getAwsBucketName().trim().length() > 0) {
                        bucketName = mApplication.getCurrentCard().getAwsBucketName().trim();
                    }
                }
            }
        }
        return bucketName;

    }

    /**
     * This method notifies our server about new media that has been uploaded to S3.
     */
    private void updateFeedbackRequest(String presignedMediaUrl) {
        Log.e("notifyServer", "notifyServer");

        // Both listeners only log. The service may already be stopping when they run, because
        // stopSelf follows this call in onPostExecute.
        Response.Listener<Feedback> onSuccess = new Response.Listener<Feedback>() {
            @Override
            public void onResponse(Feedback response) {

                if (response != null) {
                    Log.e("Update feedback id:-", response.getCreateFeedbackId());
                }
            }
        };

        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
            }
        };

        // The URI string picks the field. A match on the image marker sends the URL as image with
        // an empty video field. Otherwise a video marker, "VID" or the photos provider authority
        // sends it as video. Image is tested first, so a URI matching both counts as image, and a
        // URI matching neither sends nothing.
        if (mediaUri.toString().contains(getString(R.string.str_image_uri)) && checkinId != null) {
            CheckinDetails.updateFeedbackRequestAmazon(this,
                    checkinId,
                    presignedMediaUrl,
                    "",
                    onSuccess,
                    onError);
        } else if ((checkinId != null) && (mediaUri.toString().contains(getString(R.string.str_video_uri))
                || mediaUri.toString().contains("VID")
                || mediaUri.toString().contains("com.google.android.apps.photos.contentprovider"))) {
            CheckinDetails.updateFeedbackRequestAmazon(this,
                    checkinId,
                    "",
                    presignedMediaUrl,
                    onSuccess,
                    onError);
        }
    }


    /**
     * This method notifies our server about new media that has been uploaded to S3.
     */
    private void createFeedbackRequest(String presignedMediaUrl) {
        Log.e("createFeedbackRequest", presignedMediaUrl);

        /**
         * Listener => when request is successful.
         */
        Response.Listener<Feedback> onSuccess = new Response.Listener<Feedback>() {
            @Override
            public void onResponse(Feedback response) {

                if (response != null) {
                    Log.e("CreateResponse :-", response.getCreateFeedbackId());

                }
                // The account is updated only when a Facebook user was stored and the current
                // login type is GALBERIA.
                if(fbUser!=null) {

                    //if there is no facebook-login present
                    if (GalberiaApplication.getAppliation().getCurrentUser().getLoginType() == User.LoginType.GALBERIA) {
                        //then we have just been registered as a Facebook-user or linked
                        // our existing galberia-account to facebook so we need to update it
                        // on our servers
                        updateUserForFacebookUser(fbUser);
                    }
                }
            }
        };

        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
            }
        };
        boolean isGameBasedCheckin = GalberiaApplication.getAppliation().getResources().getBoolean(R.bool.isGameBasedCheckin);
        if (isGameBasedCheckin && GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails() == null && GalberiaApplication.getAppliation().getCheckinId() != null) {
            if (mediaUri.toString().contains(getString(R.string.str_image_uri))) {
                CheckinDetails.updateCheckins(this,
                        checkinId,
                        mShareMsg,
                        String.valueOf(republishable),
                        facebookPostId,
                        onSuccess,
                        onError,
                        presignedMediaUrl,
                        ""
                );
            } else if (mediaUri.toString().contains(getString(R.string.str_video_uri))
                    || mediaUri.toString().contains("VID")
                    || mediaUri.toString().contains("com.google.android.apps.photos.contentprovider")) {
                CheckinDetails.updateCheckins(this,
                        checkinId,
                        mShareMsg,
                        String.valueOf(republishable),
                        facebookPostId,
                        onSuccess,
                        onError,
                        "",
                        presignedMediaUrl
                );
            }
        }
        // Uses the same image and video classification as updateFeedbackRequest, sent through
        // updateCheckins with the share message, republishable as a string and the Facebook post
        // id.
        if (mediaUri.toString().contains(getString(R.string.str_image_uri))) {
            CheckinDetails.updateCheckins(this,
                    checkinId,
                    mShareMsg,
                    String.valueOf(republishable),
                    facebookPostId,
                    onSuccess,
                    onError,
                    presignedMediaUrl,
                    ""
            );
        } else if (mediaUri.toString().contains(getString(R.string.str_video_uri))
                || mediaUri.toString().contains("VID")
                || mediaUri.toString().contains("com.google.android.apps.photos.contentprovider")) {
            CheckinDetails.updateCheckins(this,
                    checkinId,
                    mShareMsg,
                    String.valueOf(republishable),
                    facebookPostId,
                    onSuccess,
                    onError,
                    "",
                    presignedMediaUrl
            );
        }
    }

    /**
     * Sends the stored Facebook email, access token and user id to the server under the current
     * user's auth token. The request goes on the shared Volley queue, and its response is only
     * logged.
     */
    protected void updateUserForFacebookUser(FacebookUser fbUser) {
        Response.Listener<User> onSuccess = new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {

                Log.v("USER UPDATE", "user updated");
            }
        };

        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs only non-empty messages, so an error without a message leaves no trace
                // here.
                if (error != null && error.getMessage() != null && error.getMessage().length() > 0) {
                    Log.v("USER UPDATE", error.getMessage());
                }


            }
        };
        RequestQueue queue = MyVolley.getRequestQueue();
        UpdateUserForFacebookRequest<User> lRequest = new UpdateUserForFacebookRequest<User>(GalberiaBackgroundService.this, GalberiaApplication.getAppliation().getCurrentUser().getAuthToken(),
                null, fbUser.getEmail(), fbUser.getFbAccessToken(), fbUser.getUserId(), onSuccess, onError);

        queue.add(lRequest);

    }


    @Override
    public void onDestroy() {
        // Stored keys are removed before the notification service is told to cancel; without this
        // a later start would upload the same media again.
        clearData();
        if (isMyServiceRunning(GalberiaBackgroundService.this, AmazonNotificationService.class)) {
            Intent intent = new Intent();
            intent.setAction("AmazonUploadCancelReceiver");
            sendBroadcast(intent);
            stopService(new Intent(GalberiaBackgroundService.this, AmazonNotificationService.class));

        }
        super.onDestroy();
    }

    /**
     * Removes the saved feedback data from shared preferences.
     */

    private void clearData() {
        // commit writes synchronously on the calling thread, so the keys are gone before onDestroy
        // returns. The Facebook_Login_FacebookUser key is not removed, so a later start can
        // deserialize it again.
        Log.e("Background 368 :-", "clearData");
        mEditorFeedback.remove(getString(R.string.bool_feedback_request));
        mEditorFeedback.remove(getString(R.string.bool_update_feedback_request));
        mEditorFeedback.remove("mediaUri");
        mEditorFeedback.remove("republishable");
        mEditorFeedback.remove("facebookPostId");
        mEditorFeedback.remove("shareMsg");
        mEditorFeedback.remove("checkinId");
        mEditorFeedback.commit();
    }


    /**
     * Matches the fully qualified class name against every service the activity manager returns,
     * with Integer.MAX_VALUE as the limit. It does not tell which process or instance matched.
     */
    private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Local binder: a bound client in the same process calls getService and gets this service
     * object directly, running on the caller's thread.
     */
    public class MyBinder extends Binder {

        GalberiaBackgroundService getService() {
            return GalberiaBackgroundService.this;
        }
    }
}
