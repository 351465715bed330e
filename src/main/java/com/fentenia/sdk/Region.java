package com.fentenia.sdk;

/**
 * A set of beacons named by proximity UUID, major and minor; a null part matches any value.
 */
public final class Region {
    private final String identifier;
    private final String proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    /** UUIDs are compared without regard to case. */
    public boolean matches(Beacon beacon) {
        return (proximityUUID == null || proximityUUID.equalsIgnoreCase(beacon.getProximityUUID()))
                && (major == null || major.intValue() == beacon.getMajor())
                && (minor == null || minor.intValue() == beacon.getMinor());
    }

    @Override
    public String toString() {
        return "Region[" + identifier + ", " + proximityUUID + ", " + major + ", " + minor + "]";
    }
}
