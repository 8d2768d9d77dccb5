// Stand-in for the Facebook SDK's Profile: the logged-in account's public profile, kept in memory until logOut.
package com.facebook;

public final class Profile {
    private static Profile current;

    /**
     * No getters such as getId, unlike the SDK's Profile.
     */
    private final String id, firstName, lastName;

    public Profile(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
