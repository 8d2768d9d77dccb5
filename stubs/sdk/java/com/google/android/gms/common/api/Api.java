// Stand-in for Google Play services' Api: an API that a GoogleApiClient can add; it makes the client object for
// its options and names the key under which GoogleApiClient.zza finds it.
package com.google.android.gms.common.api;

public final class Api<O> {
    public static final class ClientKey {
    }

    public interface ClientBuilder<O> {
        Object build(O options);
    }

    final ClientKey key;
    final ClientBuilder<O> builder;

    public Api(ClientKey key, ClientBuilder<O> builder) {
        this.key = key;
        this.builder = builder;
    }
}
