/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common.ConnectionResult):
 * the reason a GoogleApiClient could not connect, handed to OnConnectionFailedListener. The stand-in
 * client always connects, so the app only meets this class as a parameter type.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + "}";
    }
}
