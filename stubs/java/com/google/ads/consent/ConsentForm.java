package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;

/**
 * Stands in for the consent SDK's consent form: a plain dialog with one button per option the
 * builder enabled (personalised ads, non-personalised ads, ad-free). Loading needs nothing, so
 * load() reports the form loaded at once. The chosen status is stored in ConsentInformation
 * (ad-free leaves it unchanged) and passed to onConsentFormClosed.
 */
public class ConsentForm {

    private final Builder builder;
    private AlertDialog dialog;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    /**
     * Calls onConsentFormLoaded at once inside load. The consent SDK instead fetches its web form
     * over the network, reports later and may call onConsentFormError, which this stub never
     * calls.
     */
    public void load() {
        if (builder.listener != null)
            builder.listener.onConsentFormLoaded();
    }

    public void show() {
        AlertDialog.Builder b = new AlertDialog.Builder(builder.context)
                .setTitle("Ads consent")
                .setMessage("How may ads be shown? Privacy policy: " + builder.privacyUrl)
                .setCancelable(false);
        if (builder.personalized)
            b.setPositiveButton("Personalised ads", closeWith(ConsentStatus.PERSONALIZED, false));
        if (builder.nonPersonalized)
            b.setNegativeButton("Non-personalised ads", closeWith(ConsentStatus.NON_PERSONALIZED, false));
        if (builder.adFree)
            b.setNeutralButton("Ad-free", closeWith(ConsentStatus.UNKNOWN, true));
        dialog = b.show();
        if (builder.listener != null)
            builder.listener.onConsentFormOpened();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private DialogInterface.OnClickListener closeWith(final ConsentStatus status, final boolean adFree) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                ConsentInformation info = ConsentInformation.getInstance(builder.context);
                if (!adFree)
                    info.setConsentStatus(status);
                if (builder.listener != null)
                    builder.listener.onConsentFormClosed(adFree ? info.getConsentStatus() : status, adFree);
            }
        };
    }

    public static class Builder {

        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalized;
        private boolean nonPersonalized;
        private boolean adFree;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
