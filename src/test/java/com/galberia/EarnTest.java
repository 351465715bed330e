package com.galberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.galberia.continental.CustomCheckInDetailsActivity;
import com.galberia.continental.CustomEarnAnimation;
import com.galberia.continental.CustomFeedbackActivity;
import com.galberia.continental.CustomHomeActivity;
import com.galberia.continental.QRDisplayCodeActivity;
import com.galberia.constants.Constants;
import com.galberia.services.DeviceResourceHandler;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import standin.server.State;

/** Earning: the member QR code, checking in with a scanned or typed receipt code, its results, the survey and feedback. */
public class EarnTest extends AppTestBase {

    private static final String EMAIL = "earn@example.com";

    @Test
    public void earnShowsTheMembersQrCode() throws Exception {
        signIn(EMAIL);
        phone.line("tap HomeScreen_B_GalberiaEarn");

        assertEquals(QRDisplayCodeActivity.class, phone.current().getClass());
        Bitmap qr = ((BitmapDrawable) ((ImageView) phone.current().findViewById(R.id.imageview_scanner_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(member().user_as_qrcode, read);
    }

    @Test
    public void scannedReceiptEarnsItsPoints() throws Exception {
        signIn(EMAIL);
        phone.line("tap HomeScreen_B_GalberiaEarn");
        phone.line("tap button_scanner");
        phone.line("type edit 10010001241250");
        phone.line("tap button1");

        String screen = until(CustomCheckInDetailsActivity.class);
        assertTrue(screen, screen.contains("text_you_have_earned: You earned 12 points!"));
        assertTrue(screen, screen.contains("txtTotalRewardPoints: 88 more points to your next $5 reward."));
        assertEquals(12, server.state().checkins.get(0).points_earned);
    }

    @Test
    public void firstVisitOpensTheWebSurvey() throws Exception {
        signIn(EMAIL);
        typeCode("10010001241250");
        until(CustomCheckInDetailsActivity.class);

        String screen = phone.line("tap btnMoveNext");
        assertEquals(CheckinSurveyActivity.class, phone.current().getClass());
        assertTrue(screen, screen.contains("webViewSurvey: http://localhost:" + server.port() + "/assets/survey.html"));
    }

    @Test
    public void feedbackRatingAndCommentReachTheServer() throws Exception {
        signIn(EMAIL);
        post("/admin/sales", "email=" + EMAIL + "&location_id=11&amount=5.00");
        typeCode("10010001241250");
        until(CustomCheckInDetailsActivity.class);
        phone.line("tap btnMoveNext");
        assertEquals(CustomFeedbackActivity.class, phone.current().getClass());

        phone.line("tap rate_4");
        phone.line("type Feedback__et_ShareOnFB Great flat white");
        String home = phone.line("tap Feedback_btn_FBShare_Done");

        State.Feedback feedback = server.state().feedback.get(0);
        assertEquals(server.state().checkins.get(1).id, feedback.checkin_id);
        assertEquals(Integer.valueOf(4), feedback.rating);
        assertEquals("Great flat white", feedback.message);
        assertEquals(CustomHomeActivity.class, phone.current().getClass());
        assertTrue(home, home.contains("tv_points_earned: 17/100"));
    }

    @Test
    public void storedTransactionOpensWithTheServersCheckin() throws Exception {
        signIn(EMAIL);
        String sale = post("/admin/sales", "email=" + EMAIL + "&location_id=11&amount=30.00");
        new DeviceResourceHandler(RuntimeEnvironment.getApplication()).addToSharedPref(Constants.SHARED_PREF_TRANSACTION_ID,
                JsonParser.parseString(sale).getAsJsonObject().get("t").getAsString());

        phone.line("open " + RuntimeEnvironment.getApplication().getString(R.string.INTENT_TRANSACTION_DETAILS));
        String screen = until(CustomCheckInDetailsActivity.class);
        assertTrue(screen, screen.contains("text_you_have_earned: You earned 30 points!"));
    }

    @Test
    public void rejectedCodeOffersManualEntry() throws Exception {
        signIn(EMAIL);
        typeCode("10020001241250");
        String screen = until(CustomEarnAnimation.class);
        assertTrue(screen, screen.contains("This code was not accepted. Please type the code printed on your receipt."));
        assertTrue(server.state().checkins.isEmpty());

        phone.line("dialog OK");
        phone.line("type editTextBarcode 10010001241250");
        phone.line("tap btnOk");
        screen = until(CustomCheckInDetailsActivity.class);
        assertTrue(screen, screen.contains("You earned 12 points!"));
    }

    @Test
    public void repeatedReceiptAndMissingAmountAreRefused() throws Exception {
        signIn(EMAIL);
        post("/admin/sales", "email=" + EMAIL + "&location_id=11&amount=5.00");
        typeCode("10010001241250");
        until(CustomCheckInDetailsActivity.class);
        phone.line("tap btnMoveNext");
        phone.line("tap Feedback_btn_FBShare_Skip");

        typeCode("10010001241250");
        String screen = until(CustomEarnAnimation.class);
        assertTrue(screen, screen.contains("This receipt was already checked in."));
        phone.line("dialog OK");
        assertEquals(CustomHomeActivity.class, phone.current().getClass());

        typeCode("1001000123");
        screen = until(CustomEarnAnimation.class);
        assertTrue(screen, screen.contains("Please enter the amount on your receipt."));
        assertEquals(2, server.state().checkins.size());
    }

    /** From Home: Earn, then types the receipt code by hand. */
    private void typeCode(String code) {
        phone.line("tap HomeScreen_B_GalberiaEarn");
        phone.line("tap button_manual_barcode");
        phone.line("type editTextBarcode " + code);
        phone.line("tap btnOk");
    }

    /** Settles again while the check-in's animation runs, until this screen shows; returns it. */
    private String until(Class<?> screen) {
        for (int i = 0; i < 5 && phone.current().getClass() != screen; i++) {
            phone.settle();
        }
        assertEquals(screen, phone.current().getClass());
        return phone.screen();
    }

    private State.User member() {
        return server.state().users.stream().filter(u -> EMAIL.equals(u.email)).findFirst().get();
    }

    private String post(String path, String form) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.port() + path))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}
