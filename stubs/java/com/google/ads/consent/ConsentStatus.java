package com.google.ads.consent;

/**
 * Stands in for the consent SDK's consent status.
 */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
