/*
 * Holds the app-scoped permission names for cloud messaging and map receiving as string constants.
 */
package com.galberia.continental;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.galberia.continental.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.galberia.continental.permission.MAPS_RECEIVE";
    }
}
