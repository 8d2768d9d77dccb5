// Stand-in for the Facebook SDK's FacebookException: a login that came back without an account.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
