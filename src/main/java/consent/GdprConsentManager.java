package consent;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.URL;

import app.bible.lib.core.util.AppSettings;

/**
 * Asks the user for ad consent through the consent SDK's form (personalised, non-personalised or
 * the ad-free version). The chosen status is stored in AppSettings, where AdManager reads it.
 */
public class GdprConsentManager {

    private Context context;
    private String[] publisherIds;
    private String privacyUrl;
    private Intent adFreeIntent;
    private ConsentForm form;

    /**
     * A manager for the calling screen. adFreeIntent opens when the user prefers the ad-free
     * version.
     */
    public static GdprConsentManager getInstance(Context context, String[] publisherIds, String privacyUrl, Intent adFreeIntent) {
        GdprConsentManager manager = new GdprConsentManager();
        manager.context = context;
        manager.publisherIds = publisherIds;
        manager.privacyUrl = privacyUrl;
        manager.adFreeIntent = adFreeIntent;
        return manager;
    }

    public boolean isConsentRequired() {
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    /**
     * Asks for the current consent status and stores it; the form is loaded, and shows once loaded,
     * only when consent is required and the status is still UNKNOWN.
     */
    public void loadConsentForm() {
        ConsentInformation.getInstance(context).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus status) {
                AppSettings.setConsentStatus(context, status.ordinal());
                if (isConsentRequired() && status == ConsentStatus.UNKNOWN) {
                    buildForm();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
                Log.e(GdprConsentManager.class.getSimpleName(), reason);
            }
        });
    }

    /**
     * Shows the loaded form, or loads one and shows it when it is ready.
     */
    public void showConsentForm() {
        if (form != null) {
            form.show();
        } else {
            buildForm();
        }
    }

    private void buildForm() {
        try {
            form = new ConsentForm.Builder(context, new URL(privacyUrl))
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            form.show();
                        }

                        @Override
                        public void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree) {
                            ConsentInformation.getInstance(context).setConsentStatus(status);
                            AppSettings.setConsentStatus(context, status.ordinal());
                            if (Boolean.TRUE.equals(userPrefersAdFree) && adFreeIntent != null) {
                                context.startActivity(adFreeIntent);
                            }
                        }

                        @Override
                        public void onConsentFormError(String reason) {
                            Log.e(GdprConsentManager.class.getSimpleName(), reason);
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .withAdFreeOption()
                    .build();
            form.load();
        } catch (Exception e) {
            Log.e(GdprConsentManager.class.getSimpleName(), e.getMessage(), e);
        }
    }
}
