package com.galberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.galberia.continental.CustomCheckInDetailsActivity;
import com.galberia.continental.CustomHomeActivity;
import com.galberia.services.DeviceResourceHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/** Pushes as the phone delivers them (push, token, notification lines), from a sale the server recorded. */
public class PushTest extends AppTestBase {

    @Test
    public void plainPushShowsANotificationThatOpensHome() {
        phone.launch();
        phone.line("tap HomeScreen_B_LogIn");
        String screen = phone.line("push payload=Fresh pastries today");
        assertTrue(screen, screen.contains(": Fresh pastries today\n"));

        phone.line("notification");
        assertEquals(CustomHomeActivity.class, phone.current().getClass());
    }

    @Test
    public void transactionPushOpensTheSaleWithItsPoints() throws Exception {
        signIn("ann@example.com");
        String screen = phone.line(sale("12.50"));

        assertEquals(CustomCheckInDetailsActivity.class, phone.current().getClass());
        assertTrue(screen, screen.matches("(?s).*text_you_have_earned: [^\n]*\\b12\\b.*"));
    }

    @Test
    public void onlyTheMembersKnownTransactionOpensFromHomeOrTheQrScreen() throws Exception {
        signIn("ann@example.com");
        phone.line("push payload=Unknown sale t=999 u=" + member().id);
        assertEquals(CustomHomeActivity.class, phone.current().getClass());

        String push = sale("30.00");
        phone.line(push.replaceFirst(" u=\\d+", " u=999"));
        assertEquals(CustomHomeActivity.class, phone.current().getClass());

        String home = phone.line("push payload=Thanks for your visit i=1");
        assertTrue(home, home.contains("tv_points_earned: 30/"));

        phone.line("tap HomeScreen_B_GalberiaEarn");
        phone.line(push);
        assertEquals(CustomCheckInDetailsActivity.class, phone.current().getClass());
    }

    @Test
    public void newTokenReachesTheServer() throws Exception {
        signIn("ann@example.com");
        String first = new DeviceResourceHandler(RuntimeEnvironment.getApplication()).getDataFromSharedPref("GCM_TOKEN");
        assertNotNull(first);
        assertEquals(first, member().gcmToken);

        phone.line("token tok-2");
        for (long end = System.currentTimeMillis() + 10000; !"tok-2".equals(member().gcmToken)
                && System.currentTimeMillis() < end; ) {
            phone.settle();
        }
        assertEquals("tok-2", member().gcmToken);
    }

    @Test
    public void legacyGcmPushFromTheR1SenderShowsANotificationThatOpensTheApp() {
        phone.launch();
        phone.line("tap HomeScreen_B_LogIn");
        String screen = phone.line("gcm " + RuntimeEnvironment.getApplication().getString(R.string.push_sender_id) + " message=Legacy hello");
        assertTrue(screen, screen.contains(": Legacy hello\n"));

        phone.line("notification");
        assertEquals(CustomHomeActivity.class, phone.current().getClass());
    }

    @Test
    public void legacyGcmPushFromAnotherSenderIsIgnored() {
        phone.launch();
        Application app = RuntimeEnvironment.getApplication();
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("from", "1234").putExtra("message", "Legacy hello");
        assertFalse(app.getPackageManager().queryBroadcastReceivers(gcm, 0).isEmpty());

        app.sendOrderedBroadcast(gcm, null);
        phone.settle();
        assertEquals(0, app.getSystemService(NotificationManager.class).getActiveNotifications().length);
    }

    /** A sale at the Downtown till for the member; answers the push line delivering the server's push for it. */
    private String sale(String amount) throws Exception {
        JsonObject data = JsonParser.parseString(post("/admin/sales", "email=ann@example.com&location_id=11&amount=" + amount))
                .getAsJsonObject();
        StringBuilder line = new StringBuilder("push");
        for (String key : data.keySet()) {
            line.append(' ').append(key).append('=').append(data.get(key).getAsString());
        }
        return line.toString();
    }

    private standin.server.State.User member() {
        return server.state().users.get(0);
    }

    private String post(String path, String form) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.port() + path))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}
