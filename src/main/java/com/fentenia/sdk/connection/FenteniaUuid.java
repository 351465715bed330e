package com.fentenia.sdk.connection;

import java.util.UUID;

/**
 * The GATT services and characteristics of the beacons. The values are made up: the beacons' real
 * UUIDs cannot be read from this code.
 */
final class FenteniaUuid {
    static final UUID BEACON_NAME = UUID.fromString("ffe85987-a55a-450e-b2d9-4285908a8db7");
    static final UUID BEACON_NAME_CHAR = UUID.fromString("d291b64d-3f87-4905-bd45-8e6ec4b87787");
    static final UUID BEACON_NEW_NAME_CHAR = UUID.fromString("93ee1e50-3142-406e-94ad-b03625c69fdf");
    static final UUID BEACON_STATE_SERVICE = UUID.fromString("1776688d-69bd-4a86-b097-7e376de260bb");
    static final UUID BEACON_STATE_CHAR = UUID.fromString("69961921-4417-44a7-8e74-e2ac7eb4a27c");
    static final UUID BEACON_TX_POWER_SERVICE = UUID.fromString("d44ff6ff-c10c-4fa8-80b8-e9f80b623e16");
    static final UUID BEACON_TX_POWER_CHAR = UUID.fromString("994ead19-ffdf-4aa0-b884-682ade16a1ca");
    static final UUID FENTENIA_BEACON_SERVICE = UUID.fromString("dccf7860-b66c-427d-896d-a890c16a9d78");
    static final UUID BEACON_KEEP_CONNECT_CHAR = UUID.fromString("1692bd57-2701-41d8-8c08-b2c1ec64d4d8");

    private FenteniaUuid() {
    }
}
