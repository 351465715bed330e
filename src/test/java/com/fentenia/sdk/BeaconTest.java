package com.fentenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/** Reading iBeacon advertisements and matching beacons to regions. */
public class BeaconTest {

    private static final String CARD_UUID = "ce950ea6-9219-4c92-9b52-7d7eaac36ae9";

    @Test
    public void anIBeaconAdvertisementGivesItsIdentityPowerAndName() {
        byte[] name = "Till 2".getBytes(StandardCharsets.UTF_8);
        byte[] record = ByteBuffer.allocate(3 + 2 + name.length + 27).put(new byte[] {2, 1, 6})
                .put((byte) (name.length + 1)).put((byte) 0x09).put(name).put(iBeaconData(UUID.fromString(CARD_UUID), 1, 65000)).array();

        Beacon beacon = Beacon.fromScanRecord("C0:FF:00:01:FD:E8", -71, record);

        assertEquals(CARD_UUID, beacon.getProximityUUID());
        assertEquals(1, beacon.getMajor());
        assertEquals(65000, beacon.getMinor());
        assertEquals(-59, beacon.getMeasuredPower());
        assertEquals(-71, beacon.getRssi());
        assertEquals("C0:FF:00:01:FD:E8", beacon.getMacAddress());
        assertEquals("Till 2", beacon.getName());
    }

    @Test
    public void otherAdvertisementsAreNoBeacon() {
        byte[] ibeacon = iBeaconData(UUID.fromString(CARD_UUID), 1, 2);
        byte[] otherCompany = ibeacon.clone();
        otherCompany[2] = 0x06;
        byte[] otherType = ibeacon.clone();
        otherType[4] = 0x03;

        assertNull(Beacon.fromScanRecord("C0:FF:00:01:00:02", -60, null));
        assertNull(Beacon.fromScanRecord("C0:FF:00:01:00:02", -60, new byte[] {2, 1, 6}));
        assertNull(Beacon.fromScanRecord("C0:FF:00:01:00:02", -60, otherCompany));
        assertNull(Beacon.fromScanRecord("C0:FF:00:01:00:02", -60, otherType));
        assertNull(Beacon.fromScanRecord("C0:FF:00:01:00:02", -60, Arrays.copyOf(ibeacon, ibeacon.length - 1)));
    }

    @Test
    public void aRegionMatchesOnEachPartItNamesAndAnyValueOfAPartLeftOut() {
        Beacon beacon = Beacon.fromScanRecord("C0:FF:00:01:00:07", -60, iBeaconData(UUID.fromString(CARD_UUID), 1, 7));

        assertTrue(new Region("all", null, null, null).matches(beacon));
        assertTrue(new Region("business", CARD_UUID.toUpperCase(), 1, null).matches(beacon));
        assertTrue(new Region("one", CARD_UUID, 1, 7).matches(beacon));
        assertFalse(new Region("other uuid", "11111111-2222-3333-4444-555555555555", null, null).matches(beacon));
        assertFalse(new Region("other major", CARD_UUID, 2, null).matches(beacon));
        assertFalse(new Region("other minor", CARD_UUID, 1, 8).matches(beacon));
    }

    /** The manufacturer-data AD structure of an iBeacon advertising at -59 dBm at one metre. */
    private static byte[] iBeaconData(UUID uuid, int major, int minor) {
        return ByteBuffer.allocate(27).put(new byte[] {26, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59).array();
    }
}
