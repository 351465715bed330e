// Stand-in for Google Play Services' GoogleApiClient: the app only declares a field of this type
// and never builds or connects one, so no members are needed.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
