package com.galberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;

import com.galberia.continental.CustomHomeActivity;
import com.galberia.services.BeaconDetactorService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.State;

/** The background beacon service reporting store beacons, and the prompt to turn Bluetooth on. */
public class BeaconJobTest extends AppTestBase {

    private static final String CARD_BEACON = "ce950ea6-9219-4c92-9b52-7d7eaac36ae9";

    @Test
    public void aBeaconOfTheCardIsReportedForASignedInMemberOnly() throws Exception {
        phone.launch();
        phone.line("beacon " + CARD_BEACON + " 1 3");
        assertTrue(server.state().events.isEmpty());

        signIn("ann@example.com");
        phone.line("beacon 11111111-2222-3333-4444-555555555555 1 7");
        phone.line("beacon " + CARD_BEACON + " 2 7");
        assertTrue(server.state().events.isEmpty());
        phone.line("beacon " + CARD_BEACON + " 1 7");

        List<State.Event> events = server.state().events;
        assertEquals(1, events.size());
        assertEquals("beacon_entry", events.get(0).kind);
        assertEquals(server.state().users.get(0).id, events.get(0).userId);
        assertEquals(CARD_BEACON, events.get(0).data.get("beacon_uuid"));
        assertEquals("1", events.get(0).data.get("beacon_major"));
        assertEquals("7", events.get(0).data.get("beacon_minor"));
    }

    @Test
    public void withBluetoothOffHomeAsksToTurnItOnAndTheServiceThenScans() throws Exception {
        signIn("ann@example.com");
        phone.line("bluetooth off");
        phone.line("open com.galberia.action.STORE_LIST");
        phone.line("back"); // refuses the store list's location prompt
        String screen = phone.line("back");
        assertEquals(screen, BluetoothEnableActivity.class, phone.current().getClass());
        assertFalse(beaconServiceRunning());

        screen = phone.line("tap Bluetooth_btn_enable");
        assertTrue(screen, screen.contains("the system turned Bluetooth on"));
        assertEquals(CustomHomeActivity.class, phone.current().getClass());
        assertTrue(beaconServiceRunning());
        phone.line("beacon " + CARD_BEACON + " 1 7");
        assertEquals("beacon_entry", server.state().events.get(0).kind);
    }

    private static boolean beaconServiceRunning() {
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(BeaconDetactorService.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
