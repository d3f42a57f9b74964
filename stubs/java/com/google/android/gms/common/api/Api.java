/*
 * Stand-in for Google Play services' Api: names an API added to a GoogleApiClient
 * (LocationServices.API). Every stand-in API is always available, so it carries nothing.
 */
package com.google.android.gms.common.api;

/**
 * Not generic here, unlike Play services' Api<O>, which carries an options type.
 */
public final class Api {

    public Api() {
    }
}
