package com.galberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.galberia.continental.CustomGalberiaRedeemPostAnimationPage;
import com.galberia.continental.CustomHomeActivity;
import com.galberia.continental.CustomNewsOffersV2DetailActivity;
import com.galberia.continental.CustomNewsRewardsActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;

import standin.server.State;

/** Redeeming: an amount from the banked balance, its code, news and offers, redeeming an offer, account history. */
public class RedeemTest extends AppTestBase {

    private static final String EMAIL = "ann@example.com";

    /** A member whose $120 receipt passed the 100-point mark ($5 banked, a $5 reward) and who used coupon PASTRY. */
    @Before
    public void memberWithRewards() throws Exception {
        signUp(EMAIL, "Ann", "Lee");
        post("/api/checkins", "bar_code=1001000124012000");
        post("/api/coupons", "code=PASTRY");
        logIn(EMAIL);
    }

    @Test
    public void redeemingAnAmountTakesItFromTheBankedBalance() {
        String screen = redeemAmount("3");

        State.Redemption code = server.state().redemptions.get(0);
        assertEquals("$3.00 off", code.redeemed_item);
        assertTrue(screen, screen.contains("RedemptionScreen_tv_RedemptionCode: " + code.internal_tracking_code));
        screen = phone.line("tap Redeem_done");
        assertEquals(CustomHomeActivity.class, phone.current().getClass());
        assertTrue(screen, screen.contains("tvCredits: Available balance $2.00"));
    }

    @Test
    public void theCodeScreenShowsTheCodeAsQrWithACountdown() {
        String screen = redeemAmount("3");

        String code = server.state().redemptions.get(0).internal_tracking_code;
        assertEquals(code, qrText(R.id.RedemptionScreen_iv_RedeemImage_qrcode));
        assertTrue(screen, screen.contains("RedemptionScreen_tv_TimerMins: 9"));
        assertTrue(screen, screen.contains("RedemptionScreen_tv_RedemptionTxt: Show this code to the cashier before it expires."));
    }

    @Test
    public void aSecondCodeWhileOneIsActiveIsRefusedWithViewCodes() {
        redeemAmount("3");
        phone.line("tap Redeem_done");
        phone.line("tap HomeScreen_B_GalberiaRedeem");
        phone.line("tap btnRedeem");
        String screen = phone.line("dialog Ok");

        assertTrue(screen, screen.contains("redemption_tv_errormsg: You already have an active code."));
        assertTrue(screen, screen.contains("redemption_btn_help: View Codes"));
        assertEquals(1, server.state().redemptions.size());
        screen = phone.line("tap redemption_btn_help");
        assertEquals(AccountHistoryActivity.class, phone.current().getClass());
        assertTrue(screen, screen.contains("Redemption | $3.00 off"));
    }

    @Test
    public void newsAndOffersListTheInboxMarkNewsReadAndBadgeTheOffers() {
        String screen = phone.line("tap News & Offers");

        assertEquals(CustomNewsRewardsActivity.class, phone.current().getClass());
        assertTrue(screen, screen.contains("1: OFFERS | $5 Reward"));
        assertTrue(screen, screen.contains("2: Free Pastry | Any pastry from the counter. | Expires"));
        screen = phone.line("swipe NewsV2_lv_PullToRefresh up");
        assertTrue(screen, screen.contains("NEWS | Edit | Welcome to Harbour Lane Rewards!"));
        assertNotNull(server.state().notifications.get(0).read_at);
        screen = phone.line("tap Rewards");
        assertTrue(screen, screen.contains("custom_badgeView: 2"));
    }

    @Test
    public void deletingANewsItemRemovesItFromTheInbox() {
        phone.line("tap News & Offers");
        phone.line("swipe NewsV2_lv_PullToRefresh up");
        phone.line("tap NewsV2_edit");
        String screen = phone.line("tap img_news_delete");
        assertTrue(screen, screen.contains("Delete this news item?"));
        screen = phone.line("dialog OK");

        assertTrue(server.state().notifications.get(0).deleted);
        assertTrue(screen, screen.contains("NewsV2_lv_PullToRefresh: 3 items"));
        assertFalse(screen, screen.contains("Welcome to Harbour Lane Rewards!"));
    }

    @Test
    public void openingAnOfferMarksItReadAndRedeemingItUsesTheReward() {
        phone.line("tap News & Offers");
        String screen = phone.line("item NewsV2_lv_PullToRefresh 2");
        assertEquals(CustomNewsOffersV2DetailActivity.class, phone.current().getClass());
        assertTrue(screen, screen.contains("fragment_newsdetailv2_title: Free Pastry"));
        State.Reward pastry = server.state().rewards.get(1);
        assertNotNull(pastry.read_at);
        phone.line("swipe News_V2_Detail_pager right");
        screen = phone.line("tap img_next");
        assertTrue(screen, screen.contains("txt_reward_count: 2 of 2"));

        phone.line("tap fragment_newsdetailv2_btnRedeem");
        screen = phone.line("dialog OK");

        assertEquals(CustomGalberiaRedeemPostAnimationPage.class, phone.current().getClass());
        State.Redemption code = server.state().redemptions.get(0);
        assertEquals("Free Pastry", code.redeemed_item);
        assertTrue(screen, screen.contains("RedemptionScreen_tv_RedemptionCode: " + code.internal_tracking_code));
        assertEquals(String.valueOf(pastry.id), code.rewardId);
        assertFalse(get("/api/inbox").contains("Coupon PASTRY"));
    }

    @Test
    public void accountHistoryListsBothRedemptionsAndReopensACode() {
        redeemAmount("3");
        phone.line("tap Redeem_done");
        server.state().redemptions.get(0).expiresAt = Instant.now(); // its ten minutes have passed
        phone.line("tap News & Offers");
        phone.line("item NewsV2_lv_PullToRefresh 1");
        phone.line("tap fragment_newsdetailv2_btnRedeem");
        phone.line("dialog OK");
        phone.line("tap Redeem_done");
        phone.line("tap Rewards");

        phone.line("swipe drawer_layout right");
        phone.line("swipe content_list up");
        phone.line("swipe content_list up");
        String screen = phone.line("tap Account history");
        assertEquals(screen, AccountHistoryActivity.class, phone.current().getClass());
        assertTrue(screen, screen.contains("1: Redemption | Free Pastry"));
        assertTrue(screen, screen.contains("2: Redemption | $3.00 off"));
        screen = phone.line("item AccountHistory_lv_PullToRefresh 1");
        assertEquals(CustomGalberiaRedeemPostAnimationPage.class, phone.current().getClass());
        assertTrue(screen, screen.contains("RedemptionScreen_tv_RedemptionCode: " + server.state().redemptions.get(1).internal_tracking_code));
    }

    /** Home → Redeem, the amount, Redeem, confirm: returns the screen that follows. */
    private String redeemAmount(String amount) {
        phone.line("tap HomeScreen_B_GalberiaRedeem");
        phone.line("type editTextRedemptionAmount " + amount);
        phone.line("tap btnRedeem");
        String screen = phone.line("dialog Ok");
        assertEquals(screen, CustomGalberiaRedeemPostAnimationPage.class, phone.current().getClass());
        return screen;
    }

    private String qrText(int id) {
        Bitmap qr = ((BitmapDrawable) ((ImageView) phone.current().findViewById(id)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            throw new AssertionError("no QR code", e);
        }
    }

    private String post(String path, String form) throws Exception {
        return call(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)));
    }

    private String get(String path) {
        try {
            return call(HttpRequest.newBuilder(uri(path)).GET());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private URI uri(String path) {
        return URI.create("http://localhost:" + server.port() + path);
    }

    /** Calls the server as the member, with the token the app sends. */
    private String call(HttpRequest.Builder request) throws Exception {
        String token = server.state().users.get(0).authentication_token;
        request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((token + ":X").getBytes(StandardCharsets.UTF_8)));
        HttpResponse<String> reply = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
        if (reply.statusCode() >= 300) {
            throw new IllegalStateException(reply.statusCode() + " " + reply.body());
        }
        return reply.body();
    }
}
