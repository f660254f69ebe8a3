/*
 * Stand-in for Google Play Billing (not served here; a billing service): only what GoogleSdk calls.
 */
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String _profileId;

    AccountIdentifiers(String profileId) {
        _profileId = profileId;
    }

    public String getObfuscatedProfileId() {
        return _profileId;
    }
}
