/*
 * Stand-in for Google Play services' Api (com.google.android.gms.common.api.Api): the token of an API
 * (e.g. LocationServices.API) that GoogleApiClient.Builder.addApi(..) adds to a client.
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {

        interface NotRequiredOptions extends ApiOptions {
        }

        interface NoOptions extends NotRequiredOptions {
        }
    }

    private final String name;

    /** Not in Google's API: the stand-ins of the APIs create their token with a name */
    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
