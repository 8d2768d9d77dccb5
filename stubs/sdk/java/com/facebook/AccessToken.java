// Stand-in for the Facebook SDK's AccessToken: no Facebook servers here; a token carries the account the host
// handed back at login (see LoginManager) and the current one is kept in memory until logOut.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    final String userId, firstName, lastName, email;

    /**
     * Carries no token string or expiry, only the account's fields.
     */
    public AccessToken(String userId, String firstName, String lastName, String email) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
