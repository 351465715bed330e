package com.galberia;

import com.facebook.Session;
import com.galberia.config.AppSpecificConstatnts;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import standin.device.Phone;
import standin.server.ReplacementServer;

/**
 * Base of the app's tests: runs the replacement server in-process on a free loopback port, points
 * the app at it, and gives a Phone (the device stand-in's engine) that launches the app, does the
 * start's typed lines (phone.line("tap ...")) and settles after each; an app exception fails the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String PASSWORD = "secret12";

    protected ReplacementServer server;
    protected Phone phone;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start(0);
        Phone.pointAppAt(server.port());
        // Each test is a new app process: no Facebook session is open yet.
        Session.setActiveSession(null);
        phone = new Phone(true);
    }

    @After
    public void stopServer() {
        phone.off();
        server.stop();
    }

    /** Makes a member with PASSWORD through the server's sign-up (names: first, last; none leaves them out). */
    protected void signUp(String email, String... names) throws Exception {
        String form = "user[email]=" + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&user[password]=" + PASSWORD;
        if (names.length == 2) {
            form += "&user[first_name]=" + URLEncoder.encode(names[0], StandardCharsets.UTF_8)
                    + "&user[last_name]=" + URLEncoder.encode(names[1], StandardCharsets.UTF_8);
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(AppSpecificConstatnts.getBaseApi() + AppSpecificConstatnts.API_User_SignUp))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build();
        HttpResponse<String> reply = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        if (reply.statusCode() >= 300) {
            throw new IllegalStateException("sign-up refused: " + reply.body());
        }
    }

    /** Signs up Test Member with this email on the server, then signs in through the login screen; returns the screen. */
    protected String signIn(String email) throws Exception {
        signUp(email, "Test", "Member");
        return logIn(email);
    }

    /** Signs a member made with PASSWORD in through the login screen (launching first if needed); returns the screen. */
    protected String logIn(String email) {
        if (phone.current() == null) {
            phone.launch();
        }
        phone.line("tap HomeScreen_B_LogIn");
        phone.line("type LoginHome_et_EmailGalberiaSignIn " + email);
        phone.line("type LoginHome_et_PasswordGalberiaSignIn " + PASSWORD);
        return phone.line("tap LoginHome_btn_SignIn");
    }
}
