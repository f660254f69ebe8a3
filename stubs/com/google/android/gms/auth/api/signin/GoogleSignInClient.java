/*
 * Stand-in for Google Sign-In's client (a sign-in service, not served here). GoogleSdk only
 * declares a field of this type.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {
}
