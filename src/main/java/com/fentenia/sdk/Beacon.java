package com.fentenia.sdk;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * One beacon as read from an iBeacon-format advertisement: its proximity UUID, major and minor,
 * the measured power (RSSI at one metre) it advertises, the RSSI it was received with, and the
 * sender's MAC address and local name.
 */
public final class Beacon {
    private static final int AD_TYPE_SHORT_LOCAL_NAME = 0x08;
    private static final int AD_TYPE_COMPLETE_LOCAL_NAME = 0x09;
    private static final int AD_TYPE_MANUFACTURER_DATA = 0xFF;
    /** Manufacturer data: company id 0x004C (little endian), type 0x02, length 0x15, then 21 bytes. */
    private static final int IBEACON_DATA_LENGTH = 4 + 16 + 2 + 2 + 1;

    private final String proximityUUID;
    private final int major;
    private final int minor;
    private final int measuredPower;
    private final int rssi;
    private final String macAddress;
    private final String name;

    private Beacon(String proximityUUID, String name, String macAddress, int major, int minor, int measuredPower, int rssi) {
        this.proximityUUID = proximityUUID;
        this.name = name;
        this.macAddress = macAddress;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    /**
     * Reads the advertisement's AD structures (length, type, data); returns null unless one of them
     * is iBeacon manufacturer data. The name is the advertised local name, or null.
     */
    public static Beacon fromScanRecord(String macAddress, int rssi, byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        byte[] ibeacon = null;
        String name = null;
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xff;
            if (length == 0 || i + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xff;
            int start = i + 2;
            int dataLength = length - 1;
            if (type == AD_TYPE_MANUFACTURER_DATA && dataLength >= IBEACON_DATA_LENGTH
                    && scanRecord[start] == 0x4C && scanRecord[start + 1] == 0x00
                    && scanRecord[start + 2] == 0x02 && scanRecord[start + 3] == 0x15) {
                ibeacon = new byte[IBEACON_DATA_LENGTH];
                System.arraycopy(scanRecord, start, ibeacon, 0, IBEACON_DATA_LENGTH);
            } else if (type == AD_TYPE_COMPLETE_LOCAL_NAME || (type == AD_TYPE_SHORT_LOCAL_NAME && name == null)) {
                name = new String(scanRecord, start, dataLength, StandardCharsets.UTF_8);
            }
            i += 1 + length;
        }
        if (ibeacon == null) {
            return null;
        }
        StringBuilder uuid = new StringBuilder(36);
        for (int j = 0; j < 16; j++) {
            if (j == 4 || j == 6 || j == 8 || j == 10) {
                uuid.append('-');
            }
            uuid.append(String.format(Locale.US, "%02x", ibeacon[4 + j] & 0xff));
        }
        int major = ((ibeacon[20] & 0xff) << 8) | (ibeacon[21] & 0xff);
        int minor = ((ibeacon[22] & 0xff) << 8) | (ibeacon[23] & 0xff);
        int measuredPower = ibeacon[24];
        return new Beacon(uuid.toString(), name, macAddress, major, minor, measuredPower, rssi);
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return "Beacon[" + proximityUUID + ", " + major + ", " + minor + ", " + macAddress + ", rssi " + rssi + "]";
    }
}
