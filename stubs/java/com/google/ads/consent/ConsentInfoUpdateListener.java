package com.google.ads.consent;

/**
 * Stands in for the consent SDK's listener of a consent information update.
 */
public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
