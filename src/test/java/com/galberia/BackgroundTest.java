package com.galberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.continental.CustomHomeActivity;
import com.galberia.services.BackgroundServiceUpdateUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.server.State;

public class BackgroundTest extends AppTestBase {

    @Test
    public void forcedUpgradeStopsTheLaunchUntilTheNoteIsCleared() {
        versionNote(true, "popup", "Please update to keep earning points.");
        String screen = phone.launch();
        assertEquals(screen, ForceUpgradeActivity.class, phone.current().getClass());
        assertTrue(screen, screen.contains("ForceUpgrade_tv_Note: Please update to keep earning points."));
        phone.line("back"); // refuses the splash's location prompt
        phone.line("tap ForceUpgrade_btn_Update");
        assertEquals("market://details?id=com.galberia", last().getDataString());
        assertFalse(opened(getString(R.string.INTENT_HOME)));

        assertTrue(phone.line("back"), phone.current() == null);
        server.state().version = null;
        phone.launch();
        assertEquals(CustomHomeActivity.class, phone.current().getClass());
    }

    @Test
    public void optionalUpgradeIsOfferedThenTheLaunchGoesOn() {
        versionNote(false, "popup", "A new version is out.");
        String screen = phone.launch();
        assertTrue(screen, screen.contains("A new version is out."));
        phone.line("dialog OK");
        assertEquals(CustomHomeActivity.class, phone.current().getClass());

        // Any other style tells of it in a notification and goes straight on.
        versionNote(false, "banner", "Version 2 is out.");
        phone.line("back");
        screen = phone.launch();
        assertTrue(screen, screen.contains("Version 2 is out."));
        assertEquals(CustomHomeActivity.class, phone.current().getClass());
    }

    @Test
    public void runningCheckShowsAForcedUpgradeOnReturningHome() {
        phone.launch();
        versionNote(true, "popup", "Please update now.");
        phone.line("tap HomeScreen_B_LogIn");
        String screen = phone.line("back");
        assertEquals(screen, ForceUpgradeActivity.class, phone.current().getClass());
        assertTrue(screen, screen.contains("ForceUpgrade_tv_Note: Please update now."));
    }

    @Test
    public void runningCheckShowsAnOptionalNoteOverHome() {
        phone.launch();
        versionNote(false, "popup", "A new version is out.");
        phone.line("tap HomeScreen_B_LogIn");
        String screen = phone.line("back");
        assertEquals(screen, CustomHomeActivity.class, phone.current().getClass());
        assertTrue(screen, screen.contains("dialog\n  A new version is out."));
        // The check service asks twice on its first start (on create and on the start), so the note shows twice.
        phone.line("dialog OK");
        screen = phone.line("dialog OK");
        assertFalse(screen, screen.contains("A new version is out."));
    }

    @Test
    public void launchRefreshesTheStoredUserFromTheServer() throws Exception {
        signIn("ann@example.com");
        server.state().users.get(0).first_name = "Annabel";

        phone.launch();
        assertTrue(opened(BackgroundServiceUpdateUser.class.getName()));
        assertEquals("Annabel", GalberiaApplication.getAppliation().getCurrentUser().getFirstName());
        String stored = GalberiaApplication.getAppliation().getDeviceResourceHandler().getDataFromSharedPref("current_user");
        assertNotNull(stored);
        assertEquals("Annabel", ((com.galberia.models.User) com.galberia.services.Serializer.deserialize(stored)).getFirstName());
    }

    @Test
    public void serverSwitchRefusesACallerWithoutTheKey() {
        phone.launch();
        String before = AppSpecificConstatnts.getBaseApi();
        ContentResolver otherApp = RuntimeEnvironment.getApplication().getContentResolver();
        Uri server = Uri.parse("content://com.galberia.contentprovider/server");
        ContentValues values = new ContentValues();
        values.put("CONTENT_SERVER", "aHR0cDovL2V4YW1wbGUuY29t");
        for (String key : new String[] {null, "bm90IHRoZSBrZXk="}) {
            try {
                otherApp.query(server, null, key, null, null);
                fail("a query without the key was answered");
            } catch (UnsupportedOperationException e) {
                assertEquals("Not Authorized", e.getMessage());
            }
            try {
                otherApp.update(server, values, key, null);
                fail("an update without the key was taken");
            } catch (UnsupportedOperationException e) {
                assertEquals("Not Authorized", e.getMessage());
            }
        }
        assertEquals(before, AppSpecificConstatnts.getBaseApi());
        assertNotNull(GalberiaApplication.getAppliation().getCurrentCard());
    }

    @Test
    public void analyticsStartWithTheApp() {
        phone.launch();
        assertNotNull(Analytic.getGaTracker());
        boolean screenSeen = false;
        for (Map<String, String> hit : Analytic.getGaTracker().getSentHits()) {
            screenSeen |= hit.get("&cd") != null;
        }
        assertTrue(screenSeen);
    }

    private void versionNote(boolean forced, String style, String note) {
        State.Version version = new State.Version();
        version.force_upgrade = forced;
        version.notification_style = style;
        version.note = note;
        server.state().version = version;
    }

    /** Whether the app started a screen for this action or a component of this class. */
    private boolean opened(String actionOrClass) {
        for (Intent intent : phone.started()) {
            if (actionOrClass.equals(intent.getAction())
                    || intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private Intent last() {
        return phone.started().get(phone.started().size() - 1);
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
