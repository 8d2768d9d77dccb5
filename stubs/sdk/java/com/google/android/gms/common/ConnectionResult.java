// Stand-in for Google Play services' ConnectionResult: what a failed connection reports; connections never fail here.
package com.google.android.gms.common;

public final class ConnectionResult {
    private ConnectionResult() {
    }
}
