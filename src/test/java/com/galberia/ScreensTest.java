package com.galberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.galberia.application.GalberiaApplication;
import com.galberia.base.GalberiaRedeemPostAnimationPage;
import com.galberia.continental.CustomGalberiaRedeemPostAnimationPage;
import com.galberia.continental.CustomHomeActivity;
import com.galberia.continental.CustomNewsRewardsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import standin.server.State;

/** Screens the continental app has no link to, opened by their action or class as the system would. */
public class ScreensTest extends AppTestBase {

    private static final String EMAIL = "ann@example.com";

    @Test
    public void findStoresListsTheStoresBySearchAndTheDetailCallsAndGivesDirections() throws Exception {
        signIn(EMAIL);
        phone.line("location 37.7950 -122.3940");
        phone.line("open com.galberia.action.STORE_LOCATOR");
        String list = phone.line("tap view_button_store_list");
        assertTrue(list, list.contains("view_list_locations: 2 items\n    0: 12 Quay Street | 0.04miles | Harbour Lane Downtown"));
        assertTrue(phone.line("type view_edittext_map_serach_location river").contains("view_list_locations: 1 items"));

        String screen = phone.line("item view_list_locations 0");
        assertEquals(MapStoreDetailActivity.class, phone.current().getClass());
        assertTrue(screen, screen.contains("view_map_detail_store_name: Harbour Lane Riverside"));
        assertTrue(screen, screen.contains("view_map_detail_store_address: 3 Mill Road, Portside, CA, 94010"));
        assertTrue(screen, screen.contains("view_map_detail_store_distance: 1.13 mi"));
        phone.line("tap view_button_map_detail_call");
        assertEquals("tel:555-0102", last().getDataString());
        phone.line("tap view_button_map_detail_directions");
        assertEquals("http://maps.google.com/maps?daddr=37.779,-122.3893&mode=w", last().getDataString());
    }

    @Test
    public void directionsToAStoreListedBeforeTheLocationCameAreForDriving() throws Exception {
        signIn(EMAIL);
        phone.line("open com.galberia.action.STORE_LOCATOR");
        phone.line("back"); // refuses the location
        phone.line("tap view_button_store_list");
        phone.line("item view_list_locations 0");
        phone.line("location 37.7950 -122.3940");
        String screen = phone.line("tap view_button_map_detail_directions");
        assertTrue(screen, screen.contains("note: Maps opens: android.intent.action.VIEW http://maps.google.com/maps?daddr=37.7955,-122.3937&mode=d"));
    }

    @Test
    public void aLocationGivenAfterFindStoresOpensShowsTheStoresDistances() throws Exception {
        signIn(EMAIL);
        String screen = phone.line("open com.galberia.action.STORE_LOCATOR");
        assertTrue(screen, screen.contains("note: the app asks to use the phone's location"));
        phone.line("location 37.7850 -122.3920");
        String list = phone.line("tap view_button_store_list");
        assertTrue(list, list.contains("0: 3 Mill Road | 0.44miles | Harbour Lane Riverside"));
    }

    @Test
    public void aCouponCodeIsGrantedOnceAndAnEmptyOneIsRefusedByTheScreen() throws Exception {
        signIn(EMAIL);
        phone.line("open com.galberia.action.COUPON_CODE");
        String screen = phone.line("tap btn_submit");
        assertTrue(screen, screen.contains("Please enter a coupon code."));
        phone.line("dialog OK");
        phone.line("type edittext_coupon_code WELCOME10");
        screen = phone.line("tap btn_submit");
        assertTrue(screen, screen.contains("10 bonus points were added to your account."));
        phone.line("dialog OK");
        assertEquals(CustomNewsRewardsActivity.class, phone.current().getClass());

        phone.line("open com.galberia.action.COUPON_CODE");
        phone.line("type edittext_coupon_code WELCOME10");
        screen = phone.line("tap btn_submit");
        assertTrue(screen, screen.contains("You have already used this code."));
        assertEquals(1, server.state().checkins.size());
        assertEquals(10, server.state().checkins.get(0).points_earned);
    }

    @Test
    public void redemptionHistoryReopensACodeAndTheBaseCodePageCancelsIt() throws Exception {
        signUp(EMAIL, "Ann", "Lee");
        post("/api/checkins", "bar_code=1001000124012000");
        post("/api/redemptions", "redeemed_points=5");
        logIn(EMAIL);
        State.Redemption code = server.state().redemptions.get(0);

        phone.line("open com.galberia.action.REDEMPTION_HISTORY");
        String screen = phone.line("item redemptionsList 1");
        assertEquals(CustomGalberiaRedeemPostAnimationPage.class, phone.current().getClass());
        assertTrue(screen, screen.contains("RedemptionScreen_tv_RedemptionCode: " + code.internal_tracking_code));
        phone.line("back");
        screen = phone.line("open com.galberia.base.GalberiaRedeemPostAnimationPage");
        assertEquals(GalberiaRedeemPostAnimationPage.class, phone.current().getClass());
        assertTrue(screen, screen.contains("RedemptionScreen_tv_RedemptionCode: " + code.internal_tracking_code));
        phone.line("tap RedemptionScreen_btn_CancelCode");
        phone.line("dialog OK");
        assertEquals(RedemptionListActivity.class, phone.current().getClass());
        assertEquals("cancelled", code.code_status);
    }

    @Test
    public void anEmptyRedemptionHistorySaysSo() throws Exception {
        signIn(EMAIL);
        String screen = phone.line("open com.galberia.action.REDEMPTION_HISTORY");
        assertTrue(screen, screen.contains("tvNoRedeptionText: You have not redeemed any rewards yet."));
    }

    @Test
    public void theQuestionnaireAsksTheServersQuestionsAndStoresTheAnswers() throws Exception {
        signIn(EMAIL);
        phone.line("open com.galberia.base.GalberiaSurveyActivity");
        assertTrue(phone.line("tap Your visit").contains("tvSurveyWelcome: Tell us about your last visit."));
        assertTrue(phone.line("tap btn_surveyStart").contains("tv_survey_question: How was your coffee?"));
        phone.line("type ratingBar_survey 4");
        phone.line("tap btnSubmit_survey");
        phone.line("tap Coffee");
        phone.line("tap Pastry");
        assertTrue(phone.line("tap btnSubmit_survey").contains("tv_survey_question: Anything else?"));
        assertTrue(phone.line("tap btnSubmit_survey").contains("Please enter an answer."));
        phone.line("dialog OK");
        phone.line("type editText_survey Lovely staff");
        String screen = phone.line("tap btnSubmit_survey");
        assertTrue(screen, screen.contains("tvSurveyThankyouMessage: Thank you for your answers!"));

        List<State.Event> answers = server.state().events;
        assertEquals(3, answers.size());
        assertEquals("4.0", answers.get(0).data.get("value"));
        assertEquals("6,8", answers.get(1).data.get("survey_option_ids"));
        assertEquals("Lovely staff", answers.get(2).data.get("value"));
    }

    @Test
    public void aQuestionnaireAnswerTheServerDidNotGetIsTold() throws Exception {
        signIn(EMAIL);
        phone.line("open com.galberia.base.GalberiaSurveyActivity");
        phone.line("tap Your visit");
        phone.line("tap btn_surveyStart");
        phone.line("type ratingBar_survey 4");
        server.stop();
        String screen = phone.line("tap btnSubmit_survey");
        assertTrue(screen, screen.contains("dialog\n  Error\n"));
    }

    @Test
    public void additionalProfileAnswersAreSavedOnTheMember() throws Exception {
        signIn(EMAIL);
        assertTrue(phone.line("open com.galberia.AdditionalProfileInfoActivity").contains("question: Favourite drink"));
        phone.line("type et_answer_input_box Flat white");
        assertTrue(phone.line("tap btnNext_additional_profile").contains("question: When do you usually visit?"));
        phone.line("item lv_multi_choice 0");
        phone.line("item lv_multi_choice 1");
        phone.line("item lv_multi_choice 0"); // unpicks Morning
        phone.line("tap btnNext_additional_profile");

        State.User member = server.state().users.get(0);
        assertEquals("Flat white", member.profile_field_answers.get("favourite_drink"));
        assertEquals("Lunch", member.profile_field_answers.get("visit_time"));
    }

    @Test
    public void aMandatoryProfileQuestionWhoseAnswerIsUnpickedCannotBeSkipped() throws Exception {
        signIn(EMAIL);
        GalberiaApplication.getAppliation().getCurrentCard().getArrPrfileFields().get(1).setMandatory(true);
        phone.line("open com.galberia.AdditionalProfileInfoActivity");
        phone.line("tap btnNext_additional_profile");
        phone.line("item lv_multi_choice 0");
        phone.line("item lv_multi_choice 0"); // unpicks Morning
        String screen = phone.line("tap btnNext_additional_profile");
        assertTrue(screen, screen.contains("btnNext_additional_profile is disabled"));
    }

    @Test
    public void aProfileQuestionTakesItsAnswerAfterThePhoneTurns() throws Exception {
        signIn(EMAIL);
        phone.line("open com.galberia.AdditionalProfileInfoActivity");
        phone.line("tap btnNext_additional_profile");
        assertTrue(phone.line("turn").contains("question: When do you usually visit?"));
        phone.line("item lv_multi_choice 1");
        phone.line("tap btnNext_additional_profile");
        assertEquals("Lunch", server.state().users.get(0).profile_field_answers.get("visit_time"));
    }

    @Test
    public void editingTheProfileSkipsAFirstQuestionThatCannotBeUpdated() throws Exception {
        signIn(EMAIL);
        GalberiaApplication.getAppliation().getCurrentCard().getArrPrfileFields().get(0).setUpdatable(false);
        Context app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(app, AdditionalProfileInfoActivity.class).putExtra(app.getString(R.string.INTENT_Extra_inEditMode), true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        String screen = phone.line("screen");
        assertTrue(screen, screen.contains("question: When do you usually visit?"));
    }

    @Test
    public void challengesShowWhichBadgesTheMemberHasEarned() throws Exception {
        signUp(EMAIL, "Ann", "Lee");
        post("/api/checkins", "bar_code=1001000125001000");
        logIn(EMAIL);
        assertTrue(phone.line("open com.galberia.ChallengesActivity").contains("iv_challenges_list: 2 items"));

        String screen = phone.line("item iv_challenges_list 0");
        assertTrue(screen, screen.contains("challenge_description: Check in at any store for the first time."));
        assertTrue(screen, screen.contains("challenge_completion: Challenge completed"));
        phone.line("tap pop_up_close");
        screen = phone.line("item iv_challenges_list 1");
        assertTrue(screen, screen.contains("challenge_completion: Challenge not completed"));
    }

    @Test
    public void facebookFriendsPickedFromTheListAreInvited() throws Exception {
        signIn(EMAIL);
        phone.line("open com.galberia.InviteFbUserActivity");
        phone.line("type text1 Ann");
        phone.line("type input " + EMAIL);
        phone.line("type edit Bo Ray <bo@example.com>, Cal Moss <cal@example.com>");
        String screen = phone.line("tap button1");
        assertTrue(screen, screen.contains("0: Bo Ray | not checked"));
        assertTrue(screen, screen.contains("1: Cal Moss | not checked"));
        phone.line("item ReferFBFriend_lv_FBFriendsList 1");
        phone.line("tap ReferFBFriend_btn_Done");
        screen = phone.line("dialog Send");
        assertTrue(screen, screen.contains("Thanks for inviting your friends!"));

        List<State.Event> invited = server.state().events;
        assertEquals(1, invited.size());
        assertEquals("facebook_invitation", invited.get(0).kind);
        assertEquals("Cal", invited.get(0).data.get("first_name"));
        phone.line("dialog OK");
        phone.line("back");
        assertEquals(CustomHomeActivity.class, phone.current().getClass());
    }

    @Test
    public void theStoreListPicksAStoreAndReturnsIt() throws Exception {
        signIn(EMAIL);
        phone.line("open com.galberia.action.STORE_LIST");
        assertTrue(phone.line("type editTextSearchText River").contains("listViewNearByStores: 1 items"));
        phone.line("item listViewNearByStores 0");

        assertEquals(CustomHomeActivity.class, phone.current().getClass());
        String chosen = RuntimeEnvironment.getApplication().getSharedPreferences("current_user", 0)
                .getString(RuntimeEnvironment.getApplication().getString(R.string.selectd_location), null);
        assertEquals("Harbour Lane Riverside", chosen);
    }

    private Intent last() {
        return phone.started().get(phone.started().size() - 1);
    }

    /** Calls the server as the first member, with the token the app sends. */
    private void post(String path, String form) throws Exception {
        String token = server.state().users.get(0).authentication_token;
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + server.port() + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((token + ":X").getBytes(StandardCharsets.UTF_8)))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build();
        HttpResponse<String> reply = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        assertTrue(reply.body(), reply.statusCode() < 300);
    }
}
