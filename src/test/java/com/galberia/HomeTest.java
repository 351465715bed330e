package com.galberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galberia.application.GalberiaApplication;
import com.galberia.continental.CustomEditProfileActivity;
import com.galberia.continental.CustomHomeActivity;
import com.galberia.continental.CustomInfoActivity;
import com.galberia.continental.CustomInviteFriendsActivity;
import com.galberia.continental.CustomNewsRewardsActivity;
import com.galberia.models.Card;

import org.junit.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

/** Home: the card, points and balance; its drawer, bottom bar and tutorial; terms and need help. */
public class HomeTest extends AppTestBase {

    private static final String EMAIL = "ann@example.com";

    @Test
    public void visitorSeesTheProgrammeUnderTheTutorial() {
        String home = phone.launch();

        assertEquals(CustomHomeActivity.class, phone.current().getClass());
        assertTrue(home, home.contains("dialog_tutorial_close_image_view: SKIP"));
        assertTrue(home, home.contains("textview_home_screen_title: Login or Signup"));
        assertTrue(home, home.contains("tvDisclaimer: " + card().getDeclaimer()));
        assertTrue(home, home.contains("tv_receive: " + card().getBusinessDescription()));
        assertTrue(home, home.contains("HomeScreen_B_LogIn"));
        assertFalse(home, home.contains("tvCredits") || home.contains("bottomBar_tv"));
        // Earn and Redeem are on the member's card, which a visitor is not shown.
        home = phone.line("tap HomeScreen_B_GalberiaRedeem");
        assertTrue(home, home.contains("note: HomeScreen_B_GalberiaRedeem is not on the screen"));
    }

    @Test
    public void memberSeesPointsAndBalanceFromTheServer() throws Exception {
        signUp(EMAIL, "Ann", "Lee");
        sale("50");
        String home = logIn(EMAIL);

        assertEquals(CustomHomeActivity.class, phone.current().getClass());
        assertTrue(home, home.contains("textview_home_screen_title: My rewards"));
        assertTrue(home, home.contains("tv_points_earned: 50/100"));
        assertTrue(home, home.contains("tvCredits: Available balance $0.00"));
        assertEquals(0.5f, phone.current().findViewById(R.id.HomeScreen_B_GalberiaRedeem).getAlpha(), 0);

        sale("80");
        home = phone.line("swipe HomeScreen_SV_pull_refresh down");
        assertTrue(home, home.contains("tv_points_earned: 30/100"));
        assertTrue(home, home.contains("tvCredits: Available balance $5.00"));
        assertEquals(1f, phone.current().findViewById(R.id.HomeScreen_B_GalberiaRedeem).getAlpha(), 0);
    }

    @Test
    public void tutorialPagesToDoneAndOpensFromTheDrawer() {
        String screen = phone.launch();
        String[] pages = {"one", "two", "three", "four", "five"};
        for (int page = 1; page < 5; page++) {
            assertTrue(screen, screen.contains("tutorial_page_" + pages[page - 1] + "_placeholder")
                    && !screen.contains("tutorial_page_" + pages[page] + "_placeholder"));
            screen = phone.line("swipe dialog_tutorial_view_pager left");
        }
        assertTrue(screen, screen.contains("tutorial_page_five_placeholder"));
        assertTrue(screen, screen.contains("dialog_tutorial_close_image_view: DONE"));
        screen = phone.line("tap dialog_tutorial_close_image_view");
        assertFalse(screen, screen.contains("\ndialog\n"));

        phone.line("tap Menu");
        screen = phone.line("tap Tutorial");
        assertTrue(screen, screen.contains("dialog_tutorial_close_image_view: SKIP"));
    }

    @Test
    public void termsShowTheCardsDisclaimer() {
        phone.launch();
        phone.line("tap dialog_tutorial_close_image_view");
        String drawer = phone.line("tap Menu");
        assertTrue(drawer, drawer.contains("drawer_username: Guest User"));
        assertTrue(drawer, drawer.contains("content_list: 4 items"));

        String info = phone.line("item content_list 1");
        assertEquals(CustomInfoActivity.class, phone.current().getClass());
        assertTrue(info, info.contains("Info_tv_AppDisclaimer: " + card().getAppDisclaimer()));
    }

    @Test
    public void needHelpMailsTheCardsSupportAddressAndLoginItemClosesTheDrawer() {
        phone.launch();
        phone.line("tap dialog_tutorial_close_image_view");
        phone.line("tap Menu");

        phone.line("item content_list 2");
        Intent mail = last(phone.started());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + card().getSupportEmailAddress(), mail.getDataString());

        String home = phone.line("item content_list 3");
        assertEquals(CustomHomeActivity.class, phone.current().getClass());
        assertFalse(home, home.contains("content_list"));
    }

    @Test
    public void memberDrawerOpensEachScreenAndLogsOut() throws Exception {
        signIn(EMAIL);
        String drawer = phone.line("tap Menu");
        assertTrue(drawer, drawer.contains("drawer_useremail: " + EMAIL));
        assertTrue(drawer, drawer.contains("content_list: 7 items"));

        Class<?>[] screens = {CustomInviteFriendsActivity.class, null, CustomEditProfileActivity.class,
                AccountHistoryActivity.class, CustomInfoActivity.class};
        for (int item = 0; item < screens.length; item++) {
            if (screens[item] != null) {
                phone.line("item content_list " + item);
                assertEquals(screens[item], phone.current().getClass());
                phone.line("back");
            }
        }
        String logout = phone.line("item content_list 6");
        assertTrue(logout, logout.contains("Do you want to log out " + EMAIL + "?"));
        String home = phone.line("dialog OK");
        assertNull(GalberiaApplication.getAppliation().getCurrentUser());
        assertTrue(home, home.contains("textview_home_screen_title: Login or Signup"));
        assertFalse(home, home.contains("tvCredits"));
    }

    @Test
    public void bottomBarSwitchesBetweenRewardsAndNews() throws Exception {
        signIn(EMAIL);

        phone.line("tap News & Offers");
        assertEquals(CustomNewsRewardsActivity.class, phone.current().getClass());
        String home = phone.line("tap Rewards");
        assertEquals(CustomHomeActivity.class, phone.current().getClass());
        assertTrue(home, home.contains("tv_points_earned: 0/100"));
    }

    private Card card() {
        return GalberiaApplication.getAppliation().getCurrentCard();
    }

    private static Intent last(List<Intent> intents) {
        return intents.get(intents.size() - 1);
    }

    /** A sale rung up for the member at the Downtown till. */
    private void sale(String amount) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.port() + "/admin/sales"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("email=" + EMAIL + "&location_id=11&amount=" + amount)).build();
        HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }
}
