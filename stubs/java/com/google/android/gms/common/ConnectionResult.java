/*
 * Stand-in for Google Play services' ConnectionResult: the outcome of reaching Play services.
 * The stand-ins are always there, so only SUCCESS is ever the outcome.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    /**
     * Private here, unlike Play services' ConnectionResult, which has public constructors that
     * take a status code.
     */
    private ConnectionResult() {
    }
}
