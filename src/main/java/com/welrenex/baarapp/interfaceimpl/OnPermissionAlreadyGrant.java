/*
 * Declares a single callback method with no arguments and no return value.
 */
package com.welrenex.baarapp.interfaceimpl;

public interface OnPermissionAlreadyGrant {
    void onPermssionAlreadyGranted();
}
