package com.galberia.amazon;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.base.GalberiaFeedbackActivity;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.models.CheckinDetails;
import com.galberia.models.Feedback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Each intent is handled on a worker thread, one at a time. The service uploads one file to S3 and
 * builds a presigned URL. For receipt images it broadcasts that URL; for feedback media it reports
 * the URL to the server.
 */
public class AmazonUploadService extends IntentService {

    /**
     * Static, so it holds the value from the latest intent. The catch blocks read it to decide
     * whether to broadcast a failure.
     */
    private static boolean receipt_image_upload = false;
    private AmazonS3Client s3Client;
    private String s3BucketName;
    private String checkinId;
    private GalberiaFeedbackActivity.ContentType contentType;

    public AmazonUploadService() {
        super("galberia-amazon-upload");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Instance the amazon secret and key from GalberiaApplication
        setS3Client();
    }

    /**
     * The credentials come from the current card. If either is null, s3Client stays null,
     * putObject throws, and the generic catch in onHandleIntent handles it.
     */
    private void setS3Client() {
        try {
            final String awsKey = GalberiaApplication.getAppliation().getCurrentCard().getAwsAccessKeyId();
            final String awsSecret = GalberiaApplication.getAppliation().getCurrentCard().getAwsSecretAccessKey();

            if (awsKey != null && awsSecret != null) {
                // Create a client to interact with S3
                final BasicAWSCredentials s3Credentials = new BasicAWSCredentials(awsKey, awsSecret);
                this.s3Client = new AmazonS3Client(s3Credentials);
                this.s3Client.setEndpoint(AppSpecificConstatnts.getBaseApi() + getString(R.string.API_Storage));
            } else {
                Log.e("AmazonUploadService", "Amazon Key is null from dashboard.");
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        try {
            // There are two intent formats. A receipt intent uses keys from string resources and
            // carries a plain file path. A feedback intent uses "EXTRA_" keys and carries a
            // content Uri that is resolved to a file path.
            receipt_image_upload = intent.getExtras().getBoolean(getString(R.string.bool_image_upload));
            String filePath;
            if (receipt_image_upload) {
                filePath = (String) intent.getExtras().get(getString(R.string.media_uri));
                this.checkinId = (String) intent.getExtras()
                        .get(getString(R.string.s3_checkin_id));
                this.contentType = GalberiaFeedbackActivity.ContentType.IMAGE;
            } else {
                filePath = getPathFromContentUri((Uri) intent.getExtras().get("EXTRA_Media_Uri"));
                this.checkinId = intent.getExtras().get("EXTRA_Checkin_Id").toString();
                this.contentType = (GalberiaFeedbackActivity.ContentType) intent.getExtras().get("EXTRA_Content_Type");
            }

            // Content's bucket name
            this.s3BucketName = getBucketName().trim();

            // Content's key and content to use when uploading to S3
            String filename = null;
            // The receipt key is the day as yyyyMMdd, a path separator, then the user id joined
            // directly to the current millis. If this throws, filename stays null. A feedback key
            // is the checkin id, so uploading again for the same checkin reuses the same key.
            if (receipt_image_upload) {
                try {
                    final String day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                            .format(new Date());
                    filename = day + File.separator
                            + GalberiaApplication.getAppliation().getCurrentUser().getUserId()
                            + System.currentTimeMillis();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } else {
                filename = this.checkinId;
            }

            // Put the content to S3 for the given content bucket, key, and content file
            final PutObjectRequest por = new PutObjectRequest(this.s3BucketName, filename,
                    new File(filePath));

            this.s3Client.putObject(por);

            final ResponseHeaderOverrides override = new ResponseHeaderOverrides();
            // Sets the content type the signed URL will serve. A receipt uses its file extension;
            // feedback uses the original content Uri.
            if (receipt_image_upload) {
                override.setContentType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase(Locale.ROOT)));
            } else {
                override.setContentType(getUriType((Uri) intent.getExtras().get("EXTRA_Media_Uri")));
            }

            // Set the pre-signed URL to expire 7 days from now, the longest a SigV4 signature allows.
            final Date expiration = new java.util.Date();
            long msec = expiration.getTime();
            // msec is a long, so adding this int-range constant cannot overflow.
            msec += 604800000;
            expiration.setTime(msec);

            // Generate the pre-signed URL.
            final GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(this.s3BucketName,
                    filename);
            urlRequest.setExpiration(expiration);
            urlRequest.setResponseHeaders(override);
            final URL url = this.s3Client.generatePresignedUrl(urlRequest);
            // Success and failure use the same broadcast action. The proceed boolean (true here,
            // false in errorInUploadingMedia) tells them apart.
            if (receipt_image_upload) {
                final Intent intent1 = new Intent();
                intent1.setAction(getString(R.string.url_receiver_action));
                intent1.putExtra(getString(R.string.receipt_image_url), url.toString());
                intent1.putExtra(getString(R.string.bool_procced_checkin), true);
                sendBroadcast(intent1);
            } else {
                notifyServer(url.toString());
            }
        }
        /*
         * Amazon S3 received the request but rejected it or returned an
         * error response.
         */
        catch (final AmazonServiceException exception) {
            // Only receipt uploads report failure. Feedback failures are only logged.
            if (receipt_image_upload) {
                errorInUploadingMedia();
            }
            exception.printStackTrace();
        }
        /*
         * The client encountered a serious internal problem while trying to
         * communicate with S3, such as not being able to access the
         * network.
         */
        catch (final AmazonClientException exception) {
            if (receipt_image_upload) {
                errorInUploadingMedia();
            }
            exception.printStackTrace();
        } catch (final Exception exception) {
            if (receipt_image_upload) {
                errorInUploadingMedia();
            }
            exception.printStackTrace();
        }
    }

    private void errorInUploadingMedia() {
        final Intent intent = new Intent();
        intent.setAction(getString(R.string.url_receiver_action));
        intent.putExtra(getString(R.string.receipt_image_url), getString(R.string.error_in_url));
        intent.putExtra(getString(R.string.bool_procced_checkin), false);
        sendBroadcast(intent);
    }

    /**
     * Decodes the file at 1/4 width and height (1/16 of the pixels) and writes it as JPEG at
     * quality 75 into the cache dir under the same last path segment. On any error, including
     * OutOfMemoryError, the original path is returned.
     */
    private String deScalImage(String filePath) {
        try {
            final InputStream is = new FileInputStream(new File(filePath));
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            final int compress = 75;

            final Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(is, null, options);
            } finally {
                is.close();
            }
            final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            final String compressedFilePath = getCacheDir().getAbsolutePath() + File.separator
                    + Uri.parse(filePath).getLastPathSegment();

            final FileOutputStream out = new FileOutputStream(compressedFilePath);
            try {
                bitmap.compress(format, compress, out);
            } finally {
                out.close();
            }

            if (compressedFilePath != null) {
                filePath = compressedFilePath;
            }
        } catch (final OutOfMemoryError e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * The URL goes in the image slot or the video slot according to contentType. Any other type
     * sends nothing.
     */
    protected void notifyServer(final String url) {
        // Create success listener
        final Response.Listener<Feedback> onSuccess = new Response.Listener<Feedback>() {

            @Override
            public void onResponse(final Feedback response) {
                if (response != null) {
                    Log.e("response :-", response.getCreateFeedbackId());
                }
            }
        };

        // Create error listener
        final Response.ErrorListener onError = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(final VolleyError error) {
                error.printStackTrace();
            }
        };

        if (this.contentType == GalberiaFeedbackActivity.ContentType.IMAGE) {
            CheckinDetails.updateFeedbackRequestAmazon(this, this.checkinId, url, "", onSuccess,
                    onError);
        } else if (this.contentType == GalberiaFeedbackActivity.ContentType.VIDEO) {
            CheckinDetails.updateFeedbackRequestAmazon(this, this.checkinId, "", url, onSuccess,
                    onError);
        }
    }

    /**
     * Returns null when there is no application, no card, or a blank bucket name; otherwise it
     * returns the trimmed name.
     */
    private String getBucketName() {
        final GalberiaApplication mApplication = (GalberiaApplication) getApplicationContext();
        String bucketName = null;
        if (mApplication != null && mApplication.getCurrentCard() != null) {
            if (mApplication.getCurrentCard().getAwsBucketName() != null
                    && mApplication.getCurrentCard().getAwsBucketName().trim()
                    .length() > 0) {
                bucketName = mApplication.getCurrentCard().getAwsBucketName().trim();
            }
        }
        return bucketName;
    }

    private String getPathFromContentUri(final Uri uri) {
        String path = uri.getPath();

        if (uri.toString().startsWith("content://")) {
            final String[] projection = {MediaStore.Images.Media.DATA};
            final ContentResolver cr = getApplicationContext().getContentResolver();
            final Cursor cursor = cr.query(uri, projection, null, null, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return path;
    }

    /**
     * ContentResolver.getType returns null when the type is unknown, and that null is passed on as
     * the override.
     */
    protected String getUriType(final Uri uri) {
        final ContentResolver cR = getContentResolver();
        final String type = cR.getType(uri);
        return type;
    }
}
