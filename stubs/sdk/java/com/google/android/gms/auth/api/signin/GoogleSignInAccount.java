// Stand-in for Google Play services' GoogleSignInAccount: no Google servers here. The account comes from the
// result Intent that the host hands to onActivityResult for the sign-in request, in these string extras:
// EXTRA_ID "id" (required: without it sign-in fails), EXTRA_EMAIL "email", EXTRA_DISPLAY_NAME "displayName",
// EXTRA_PHOTO_URL "photoUrl" (optional).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_PHOTO_URL = "photoUrl";

    private final String id, email, displayName;
    private final Uri photoUrl;

    public GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
