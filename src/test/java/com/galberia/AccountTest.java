package com.galberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.galberia.application.GalberiaApplication;
import com.galberia.continental.CustomEditProfileActivity;
import com.galberia.continental.CustomHomeActivity;
import com.galberia.continental.CustomInviteCodeActivity;
import com.galberia.continental.CustomSignupFacebookActivity;

import org.junit.Test;

import java.util.Locale;

import standin.server.State;

/** Sign-in, forgotten password, sign-up, invite code, missing details, profile, favourite stores, log-out. */
public class AccountTest extends AppTestBase {

    @Test
    public void signInShowsTheMemberOnHome() throws Exception {
        signIn("ann@example.com");

        assertTrue(phone.current() instanceof CustomHomeActivity);
        assertEquals("ann@example.com", GalberiaApplication.getAppliation().getCurrentUser().getEmailId());
        assertTrue(phone.line("swipe drawer_layout right").contains("drawer_username: Test Member"));
    }

    @Test
    public void signInRefusesAWrongPasswordAndAnEmptyField() throws Exception {
        signUp("ann@example.com", "Ann", "Lee");
        phone.launch();
        phone.line("tap HomeScreen_B_LogIn");
        phone.line("type LoginHome_et_EmailGalberiaSignIn ann@example.com");

        assertTrue(phone.line("tap LoginHome_btn_SignIn").contains("Please fill in all fields."));
        phone.line("dialog OK");
        phone.line("type LoginHome_et_PasswordGalberiaSignIn wrong-one");
        assertTrue(phone.line("tap LoginHome_btn_SignIn").contains("Invalid email or password."));
        assertNull(GalberiaApplication.getAppliation().getCurrentUser());
    }

    @Test
    public void signInTakesACapitalisedEmailInATurkishLocale() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            signUp("ivy@example.com", "Ivy", "Lee");
            logIn("IVY@example.com");
            assertEquals("ivy@example.com", GalberiaApplication.getAppliation().getCurrentUser().getEmailId());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void forgotPasswordSendsTheResetOrShowsTheServersMessage() throws Exception {
        signUp("ann@example.com", "Ann", "Lee");
        phone.launch();
        phone.line("tap HomeScreen_B_LogIn");
        phone.line("type LoginHome_et_EmailGalberiaSignIn nobody@example.com");

        assertTrue(phone.line("tap LoginHome_btn_ForgotPassword").contains("Email not found"));
        phone.line("dialog OK");
        phone.line("type LoginHome_et_EmailGalberiaSignIn ann@example.com");
        assertTrue(phone.line("tap LoginHome_btn_ForgotPassword").contains("We have sent you an e-mail"));
        assertNotNull(user("ann@example.com").resetToken);
        phone.line("dialog OK");
        server.stop();
        assertTrue(phone.line("tap LoginHome_btn_ForgotPassword").contains("Connection lost"));
    }

    @Test
    public void signUpWithEmailOpensTheInviteCodeScreenThenHome() {
        signUpOnScreen("dan@example.com");

        assertTrue(phone.current() instanceof CustomInviteCodeActivity);
        State.User dan = user("dan@example.com");
        assertEquals("Dan", dan.first_name);
        assertEquals("5551234567", dan.phone);
        assertEquals("1990-05-03", dan.birthday);
        assertTrue(phone.line("tap invite_code_btn_skip").contains("textview_home_screen_title: My rewards"));
        assertEquals("dan@example.com", GalberiaApplication.getAppliation().getCurrentUser().getEmailId());
    }

    @Test
    public void signUpShowsTheServersErrorForATakenEmail() throws Exception {
        signUp("dan@example.com", "Dan", "Old");
        phone.launch();
        phone.line("tap HomeScreen_B_SignUp");
        phone.line("type LoginHome_et_FirstNamePunchAcnt Dan");
        phone.line("type LoginHome_et_LastNamePunchAcnt Ray");
        phone.line("type LoginHome_et_EmailPunchAcnt dan@example.com");
        phone.line("type LoginHome_et_Password secret1");
        phone.line("type LoginHome_et_ConfirmPassword secret1");

        assertTrue(phone.line("tap LoginHome_btn_SignUp").contains("email has already been taken"));
        assertEquals(1, server.state().users.size());
    }

    @Test
    public void inviteCodeCreditsTheReferrer() throws Exception {
        signUp("ann@example.com", "Ann", "Lee");
        signUpOnScreen("dan@example.com");
        phone.line("type edittext_invite_code NOPE99");

        assertTrue(phone.line("tap btn_submit").contains("Invalid code"));
        phone.line("dialog OK");
        phone.line("type edittext_invite_code " + user("ann@example.com").referral_code);
        assertTrue(phone.line("tap btn_submit").contains("Your invite code was accepted."));
        assertTrue(phone.line("dialog OK").contains("textview_home_screen_title: My rewards"));
        int credited = 0;
        for (State.Checkin c : server.state().checkins) {
            credited += c.userId.equals(user("ann@example.com").id) && "referral".equals(c.status) ? c.points_earned : 0;
        }
        assertEquals(20, credited);
    }

    @Test
    public void signInWithoutNamesAsksForTheMissingDetails() throws Exception {
        signUp("bo@example.com");
        phone.launch();
        phone.line("tap HomeScreen_B_LogIn");
        phone.line("type LoginHome_et_EmailGalberiaSignIn bo@example.com");
        phone.line("type LoginHome_et_PasswordGalberiaSignIn " + PASSWORD);
        phone.line("tap LoginHome_btn_SignIn");

        assertTrue(phone.current() instanceof CustomSignupFacebookActivity);
        assertTrue(phone.line("tap LoginHome_btn_SignUp").contains("Please fill in all fields."));
        phone.line("dialog OK");
        phone.line("type LoginHome_et_FirstNamePunchAcnt Bo");
        phone.line("type LoginHome_et_LastNamePunchAcnt Nils");
        phone.line("tap LoginHome_et_Birthdate");
        phone.line("type datePicker1 1985-11-20");
        phone.line("dialog Set");
        assertTrue(phone.line("tap LoginHome_btn_SignUp").contains("Your profile was updated."));
        assertTrue(phone.line("dialog OK").contains("textview_home_screen_title: My rewards"));
        assertEquals("Nils", user("bo@example.com").last_name);
        assertEquals("1985-11-20", user("bo@example.com").birthday);
    }

    @Test
    public void editProfileIsKeptByTheServerAndShownOnReturn() throws Exception {
        signIn("cy@example.com");
        openEditProfile();
        phone.line("type editTxt_edit_FirstNamePunchAcnt Cyril");
        phone.line("type editTxt_edit_PhonePunchAcnt 5550001111");

        assertTrue(phone.line("tap btnUpdateUser").contains("Your profile was updated."));
        assertTrue(phone.line("dialog OK").contains("drawer_username: Cyril Member"));
        assertEquals("Cyril", user("cy@example.com").first_name);
        String again = openEditProfile();
        assertTrue(again.contains("editTxt_edit_FirstNamePunchAcnt: Cyril"));
        assertTrue(again.contains("editTxt_edit_PhonePunchAcnt: 5550001111"));
    }

    @Test
    public void favouriteStoresAreSavedFromEditProfileWithoutALocation() throws Exception {
        signIn("cy@example.com");
        openEditProfile();

        String stores = phone.line("tap LoginHome_et_FavLocation");
        assertTrue(stores, stores.contains("lv_fav_loc_list: 2 items"));
        phone.line("item lv_fav_loc_list 0");
        phone.line("item lv_fav_loc_list 1");
        String profile = phone.line("tap btn_fav_loc_done");
        assertTrue(phone.current() instanceof CustomEditProfileActivity);
        assertTrue(profile.contains("LoginHome_et_FavLocation: Harbour Lane Riverside"));
        assertEquals("11,12", user("cy@example.com").favourite_locations);
    }

    @Test
    public void aFavouriteStoreFoundBySearchIsUnpickedByASecondTap() throws Exception {
        signIn("cy@example.com");
        openEditProfile();
        phone.line("tap LoginHome_et_FavLocation");
        phone.line("type editTextSearchText river");
        phone.line("item lv_fav_loc_list 0");
        phone.line("item lv_fav_loc_list 0");
        phone.line("item lv_fav_loc_list 0");
        phone.line("tap btn_fav_loc_done");
        assertEquals("12", user("cy@example.com").favourite_locations);
    }

    @Test
    public void logOutEndsTheSessionOnTheServer() throws Exception {
        signIn("ann@example.com");
        phone.line("swipe drawer_layout right");
        ListView drawer = phone.current().findViewById(R.id.content_list);

        assertTrue(phone.line("item content_list " + (drawer.getCount() - 1)).contains("Do you want to log out ann@example.com?"));
        assertTrue(phone.line("dialog OK").contains("textview_home_screen_title: Login or Signup"));
        assertNull(GalberiaApplication.getAppliation().getCurrentUser());
        assertNull(user("ann@example.com").authentication_token);
    }

    /** Signs up Dan Ray on the sign-up screen (phone and birthday too), ending on the invite code screen. */
    private void signUpOnScreen(String email) {
        phone.launch();
        phone.line("tap HomeScreen_B_SignUp");
        phone.line("type LoginHome_et_FirstNamePunchAcnt Dan");
        phone.line("type LoginHome_et_LastNamePunchAcnt Ray");
        phone.line("type LoginHome_et_EmailPunchAcnt " + email);
        phone.line("type LoginHome_et_Password secret1");
        phone.line("type LoginHome_et_ConfirmPassword secret1");
        phone.line("type LoginHome_et_phoneNumber 5551234567");
        phone.line("tap LoginHome_et_Birthdate");
        phone.line("type datePicker1 1990-05-03");
        phone.line("dialog Set");
        phone.line("tap LoginHome_btn_SignUp");
    }

    private String openEditProfile() {
        phone.line("swipe drawer_layout right");
        return phone.line("item content_list 2");
    }

    private State.User user(String email) {
        for (State.User u : server.state().users) {
            if (email.equals(u.email)) {
                return u;
            }
        }
        throw new AssertionError("no user " + email);
    }
}
