package com.fentenia.sdk.connection;

/**
 * The beacon's configuration characteristics; the code here only marks them as of the new beacon
 * kind.
 */
public final class ConfigCharacteristics {
    static boolean fenteniaNewBeacon = false;
}
