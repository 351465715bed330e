package com.galberia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.galberia.amazon.AmazonNotificationService;
import com.galberia.amazon.GalberiaBackgroundService;
import com.galberia.constants.Constants;
import com.galberia.continental.CustomCheckInDetailsActivity;
import com.galberia.continental.CustomFeedbackActivity;
import com.galberia.utilities.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import standin.server.State;

public class UploadTest extends AppTestBase {

    @Test
    public void receiptPhotoCheckInCarriesTheStoredImage() throws Exception {
        File photo = photo();
        String screen = checkInWithReceiptPhoto(photo);

        assertEquals(screen, CustomCheckInDetailsActivity.class, phone.current().getClass());
        assertTrue(screen, screen.contains("text_you_have_earned: You earned 0 points!"));
        State.Checkin checkin = server.state().checkins.get(0);
        assertEquals("12", checkin.location_id);
        assertTrue(checkin.pending_refresh);
        assertTrue(checkin.receipt_picture_url, checkin.receipt_picture_url.startsWith("http://localhost:" + server.port() + "/s3/receipt_uploads/"));
        HttpResponse<byte[]> image = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(checkin.receipt_picture_url)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), image.body());
    }

    @Test
    public void feedbackPhotoIsUploadedAndAttached() throws Exception {
        String screen = feedbackWithPhoto("Lovely flat white");
        assertTrue(screen, screen.contains("status_text: Uploading "));

        phone.line("wait 25");
        State.Feedback feedback = server.state().feedback.get(0);
        assertEquals("Lovely flat white", feedback.message);
        assertTrue(feedback.photo_url, feedback.photo_url.contains("/s3/receipt_uploads/Staging/Android/Feedback/"));
        assertEquals(2, server.state().uploads.size());
        assertTrue(feedbackValues().getAll().isEmpty());
    }

    @Test
    public void aFeedbackPhotoThatCannotBeUploadedSendsNoFeedback() throws Exception {
        feedbackWithPhoto(null);
        Application app = RuntimeEnvironment.getApplication();
        // the photo is deleted from the phone before its upload starts
        assertTrue(new File(Util.getPathFromContentUri(app, Uri.parse(feedbackValues().getString("mediaUri", null)))).delete());

        phone.line("wait 25");
        assertTrue(server.state().feedback.isEmpty());
    }

    @Test
    public void cancelledUploadStops() throws Exception {
        feedbackWithPhoto("Lovely flat white");
        phone.line("notification imageButton");

        Application app = RuntimeEnvironment.getApplication();
        for (ActivityManager.RunningServiceInfo running : app.getSystemService(ActivityManager.class).getRunningServices(10)) {
            assertFalse(running.service.getClassName().equals(AmazonNotificationService.class.getName()));
        }
        for (Intent started : phone.started()) {
            assertFalse(started.toString(), new Intent(app, GalberiaBackgroundService.class).filterEquals(started));
        }
        assertNull(server.state().feedback.get(0).photo_url);
        assertEquals(1, server.state().uploads.size());
    }

    /** Signs in, checks in at the store that takes receipt photos (through the scanner's list) and returns the screen. */
    private String checkInWithReceiptPhoto(File photo) throws Exception {
        signIn("ann@example.com");
        phone.line("tap HomeScreen_B_GalberiaEarn");
        phone.line("tap button_scanner");
        String screen = phone.line("tap btnShowList");
        assertTrue(screen, screen.contains("0: 3 Mill Road, Portside | 0miles | Harbour Lane Riverside"));
        phone.line("item listViewNearByStores 0");
        phone.line("dialog OK");
        phone.line("photo " + photo);
        for (int i = 0; i < 5 && !(phone.current() instanceof CustomCheckInDetailsActivity); i++) {
            phone.settle(); // the check-in's animation runs on
        }
        return phone.screen();
    }

    /** After a receipt check-in, posts feedback with a camera photo and this message (none when null); returns the screen after Done. */
    private String feedbackWithPhoto(String message) throws Exception {
        checkInWithReceiptPhoto(photo());
        phone.line("tap btnMoveNext");
        phone.line("tap buttonSkip");
        assertEquals(CustomFeedbackActivity.class, phone.current().getClass());
        phone.line("tap Feedback_btn_img");
        phone.line("tap Dialog_tv_takePhoto");
        phone.line("photo " + photo());
        if (message != null) {
            phone.line("type Feedback__et_ShareOnFB " + message);
        }
        return phone.line("tap Feedback_btn_FBShare_Done");
    }

    /** What the feedback screen stored for its upload. */
    private static SharedPreferences feedbackValues() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREFS_FEEDBACK_VALUES, 0);
    }

    private static File photo() throws Exception {
        File file = File.createTempFile("receipt", ".jpg");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(64, 96, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }
}
