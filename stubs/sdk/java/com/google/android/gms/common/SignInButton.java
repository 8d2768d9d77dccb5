// Stand-in for Google Play services' SignInButton: a plain button with a word on it that the app listens to for
// clicks; it keeps the size and scopes it is given.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

public final class SignInButton extends Button {
    public static final int SIZE_STANDARD = 0;

    private int size = SIZE_STANDARD;
    private Scope[] scopes;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }

    /**
     * Only stored: nothing here redraws the button, which the SDK resizes to match.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public void setScopes(Scope[] scopes) {
        this.scopes = scopes;
    }
}
