package com.galberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.galberia.application.GalberiaApplication;
import com.galberia.base.FBTwitterLikeActivity;
import com.galberia.continental.CustomCheckInDetailsActivity;
import com.galberia.continental.CustomHomeActivity;
import com.galberia.continental.CustomInviteCodeActivity;
import com.galberia.continental.CustomSignupFacebookActivity;
import com.galberia.continental.ShareActivity;
import com.galberia.facebook.SocialSitesActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.State;

/** Social: Facebook sign-up and sign-in, the brand's pages, referring a visit to a friend, sharing the invite code. */
public class SocialTest extends AppTestBase {

    @Test
    public void facebookSignUpFromHomeOpensTheInviteCodeScreen() {
        phone.launch();
        String screen = facebook("FBSignUp", "Ann", "Lee", "ann@example.com");

        assertEquals(screen, CustomInviteCodeActivity.class, phone.current().getClass());
        State.User ann = server.state().users.get(0);
        assertEquals("Ann Lee ann@example.com", ann.first_name + " " + ann.last_name + " " + ann.email);
        assertNotNull(ann.fb_uid);
        assertTrue(ann.facebook_signup);
    }

    @Test
    public void aFacebookSignUpTheServerDidNotGetIsTold() {
        phone.launch();
        server.stop();
        String screen = facebook("FBSignUp", "Ann", "Lee", "ann@example.com");
        assertTrue(screen, screen.contains("dialog\n  Error\n"));
    }

    @Test
    public void facebookSignInOfAMemberGoesHomeAndACancelSignsNobodyIn() throws Exception {
        phone.launch();
        phone.line("tap FBSignUp");
        String screen = phone.line("tap button2");
        assertTrue(screen, screen.contains("Permission not granted"));
        screen = phone.line("dialog OK");
        assertTrue(screen, screen.contains("toast: Login with facebook failed"));
        assertNull(GalberiaApplication.getAppliation().getCurrentUser());

        signUp("bo@example.com", "Bo", "Ray");
        phone.line("tap HomeScreen_B_LogIn");
        screen = facebook("llBtns", "Bo", "Ray", "bo@example.com");
        assertEquals(screen, CustomHomeActivity.class, phone.current().getClass());
        assertTrue(screen, screen.contains("textview_home_screen_title: My rewards"));
        assertEquals(1, server.state().users.size());
        assertNotNull(server.state().users.get(0).fb_uid);
    }

    @Test
    public void facebookSignUpWithoutALastNameAsksForIt() {
        phone.launch();
        phone.line("tap HomeScreen_B_LogIn");
        String screen = facebook("llBtns", "Cy", "", "cy@example.com");
        assertEquals(screen, CustomSignupFacebookActivity.class, phone.current().getClass());
        assertTrue(screen, screen.contains("LoginHome_et_FirstNamePunchAcnt: Cy"));

        phone.line("type LoginHome_et_LastNamePunchAcnt Dale");
        screen = phone.line("tap LoginHome_btn_SignUp");
        assertTrue(screen, screen.contains("Your profile was updated."));
        phone.line("dialog OK");
        assertEquals(CustomInviteCodeActivity.class, phone.current().getClass());
        assertEquals("Dale", server.state().users.get(0).last_name);
    }

    @Test
    public void firstVisitOffersTheBrandsPages() {
        String screen = firstCheckIn();
        assertEquals(screen, FBTwitterLikeActivity.class, phone.current().getClass());

        screen = phone.line("tap btn_fb");
        assertEquals(screen, SocialSitesActivity.class, phone.current().getClass());
        assertTrue(screen, screen.contains("webView1: https://www.facebook.com/harbourlanecoffee"));
        phone.line("back");
        // No Twitter app on this phone: the app falls back to the page, which the browser opens.
        screen = phone.line("tap btn_twitter");
        assertTrue(screen, screen.contains("note: Browser opens: android.intent.action.VIEW https://twitter.com/harbourlanecoffee\n"));
    }

    @Test
    public void friendWhoReferredTheVisitIsRecorded() throws Exception {
        signUp("cal@example.com", "Cal", "Moss");
        firstCheckIn();
        phone.line("tap buttonDone");
        phone.line("tap rate_5");
        String screen = phone.line("tap Feedback_btn_FBShare_Done");
        assertTrue(screen, screen.contains("0: Cal Moss"));

        phone.line("item Refer_lv_friendlist 0");
        screen = phone.line("tap Refer_btn_Done");
        assertEquals(screen, CustomHomeActivity.class, phone.current().getClass());
        assertEquals(server.state().users.get(0).id, server.state().checkins.get(0).referredBy);
    }

    @Test
    public void inviteFriendsSharesTheReferralCode() {
        String code = openInviteFriends();
        String screen = phone.line("tap InviteFrndInviteCode");
        assertTrue(screen, screen.contains("Copied to the clipboard"));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        screen = phone.line("tap InviteFrndShare");
        assertEquals(screen, ShareActivity.class, phone.current().getClass());
        assertTrue(screen, screen.contains("tv_share_2: Messages"));
        phone.line("tap share_layout_2");
        assertEquals("com.android.mms", last().getComponent().getPackageName());
        assertTrue(last().getStringExtra(Intent.EXTRA_TEXT).contains("my code " + code + ":"));
    }

    @Test
    public void missingReferralLinkIsFetchedBeforeSharing() {
        String code = openInviteFriends();
        GalberiaApplication.getAppliation().getCurrentUser().setReferralPath(null);

        phone.line("tap InviteFrndShare");
        phone.line("tap share_layout_1");
        assertEquals(Intent.ACTION_SEND, last().getAction());
        assertTrue(last().getStringExtra(Intent.EXTRA_TEXT).endsWith("/invite/" + code));
    }

    /** Taps this Facebook button and signs in on the Facebook screen with this profile; returns the screen. */
    private String facebook(String button, String first, String last, String email) {
        phone.line("tap " + button);
        phone.line("type text1 " + first);
        phone.line("type text2 " + last);
        phone.line("type input " + email);
        return phone.line("tap button1");
    }

    /** A new Facebook member checks in a receipt and goes on through the visit's survey; returns the screen. */
    private String firstCheckIn() {
        phone.launch();
        facebook("FBSignUp", "Ann", "Lee", "ann@example.com");
        phone.line("tap txt_skip_code");
        phone.line("tap HomeScreen_B_GalberiaEarn");
        phone.line("tap button_manual_barcode");
        phone.line("type editTextBarcode 10010001241250");
        phone.line("tap btnOk");
        for (int i = 0; i < 5 && !(phone.current() instanceof CustomCheckInDetailsActivity); i++) {
            phone.settle();
        }
        phone.line("tap btnMoveNext");
        return phone.line("tap btnMoveNext");
    }

    /** A new Facebook member opens Invite friends from the drawer; returns the member's referral code. */
    private String openInviteFriends() {
        phone.launch();
        facebook("FBSignUp", "Ann", "Lee", "ann@example.com");
        phone.line("tap txt_skip_code");
        phone.line("swipe drawer_layout right");
        String screen = phone.line("item content_list 0");
        String code = server.state().users.get(0).referral_code;
        assertTrue(screen, screen.contains("InviteFrndInviteCode:  " + code + " "));
        return code;
    }

    private Intent last() {
        List<Intent> started = phone.started();
        return started.get(started.size() - 1);
    }
}
