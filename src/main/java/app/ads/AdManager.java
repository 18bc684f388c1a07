/*
 * Loads and shows AdMob banners and one interstitial, and decides whether a navigation intent
 * starts at once or after an interstitial. The constructor calls init, which builds the
 * interstitial and starts loading it. createView and loadBanner put a banner into a layout only
 * after it has loaded. handleIntent either starts the intent directly or shows a loaded
 * interstitial and leaves the intent in pendingIntent, which the close listener then starts. Every
 * request goes through buildAdRequest, so the stored consent choice applies to both banners and
 * the interstitial.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import br.com.cysarel.biblialib.activity.StartActivity;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jsm.b4tworld.R;

import app.bible.lib.core.util.AppSettings;

import view.ViewHandler;

import java.util.Calendar;

public class AdManager implements ViewHandler {
    private Context context;
    private InterstitialAd interstitialAd = null;
    /**
     * Time in milliseconds when an interstitial was last shown; zero lets the first loaded ad show
     * at once.
     */
    private long lastInterstitialTime=0;
    /**
     * Intent saved by handleIntent outside StartActivity and started when the interstitial is
     * closed; it is not cleared after being started.
     */
    private Intent pendingIntent;

    public AdManager(Context context){
        this.context = context;
        init(context);
    }
    /**
     * Builds a request whose AdMob network extras carry the consent flag set by addConsentExtras.
     */
    private AdRequest buildAdRequest(){
        Bundle extras = new Bundle();
        addConsentExtras(extras);

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        return builder.build();
    }

    @Override
	public View createView(Activity act, int stringReference){
        // The activity layout must contain a LinearLayout with id ads, and the banner unit id
        // comes from the string resource passed in.
        LinearLayout layout = act.findViewById(R.id.ads);
        return loadBanner(act, layout, stringReference);
    }

    /**
     * Returns the AdView before it has loaded, or null when ads are disabled; the view is added to
     * layout only in onAdLoaded.
     */
    public View loadBanner(final Activity act, final LinearLayout layout, int idBanner){
        if(AppSettings.isAdsEnabled(act)){
            final String unitID = context.getString(idBanner);
            final AdView adView = new AdView(act);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(unitID);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.i("AdmobUtil","onAdFailedToLoad(int i) code: "+i);
                    // A failed load hides the whole container, so no empty space is left on
                    // screen.
                    layout.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    layout.setVisibility(View.VISIBLE);
                    try{
                        // Clearing the container first keeps at most one banner in it if the
                        // listener fires again.
                        layout.removeAllViews();
                        layout.addView(adView);
                    }catch (Exception cause){
                        Log.e("Admob", cause.getMessage(), cause);
                    }
                }
            });
            AdRequest adRequest = buildAdRequest();
            adView.loadAd(adRequest);
            return adView;
        }
        return null;
    }

    /**
     * The context must be an Activity because it is cast for the interstitial; returning this lets
     * callers chain calls on the handler.
     */
    public ViewHandler init(Context context){
        this.context = context;
        loadInterstitial((Activity)this.context);
        return this;
    }

	/**
	 * This only requests a fresh interstitial; handleIntent displays it once isLoaded reports
	 * true.
	 */
	public void showInterstitial(){
        AdRequest adRequest = buildAdRequest();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Cria o anúncio intersticial uma única vez e inicia o seu carregamento. Quando o anúncio é fechado,
     * ele é carregado de novo e a intent pendente, se houver, é aberta.
     * @param act é a activity usada para criar o anúncio.
 	 * @see #showInterstitial()
     */
    public void loadInterstitial(final Activity act){
        // The null check keeps one interstitial per manager, so later calls do nothing.
        if(interstitialAd == null){
            String unitID = context.getString(R.string.banner_intersticial);
            interstitialAd = new InterstitialAd(act);
            interstitialAd.setAdUnitId(unitID);
            interstitialAd.setAdListener(new AdListener(){
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					// Reloading right after the close keeps an ad ready for the next handleIntent
					// call.
					showInterstitial();

                    if(pendingIntent != null){
                        context.startActivity(pendingIntent);
                    }
				}
            });
            showInterstitial();
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        //intent will be called immediately if this gets true; only the interstitial may follow
        if(context instanceof StartActivity){
            context.startActivity(intent);
            intent = null;
        } else {
            pendingIntent = intent;
            // With ads disabled the intent starts directly and no interstitial is shown.
            if (!AppSettings.isAdsEnabled(context)) {
                if(intent != null) {
                    context.startActivity(intent);
                }
                return;
            }
        }

        if (interstitialAd==null) {
            if(intent != null) {
                context.startActivity(intent);
            }
            return;
        }

        boolean showed = false;
        try{
            // Shows only when an ad is loaded and more than 2*60*1000 = 120000 ms have passed. For
            // example, if the last ad showed at t=0, a call at t=90000 falls through and the
            // intent starts at once.
            if(interstitialAd.isLoaded() && (Calendar.getInstance().getTimeInMillis()-lastInterstitialTime)>2*60*1000){
                interstitialAd.show();
                showed=true;
                lastInterstitialTime = Calendar.getInstance().getTimeInMillis();
            }
        }catch (Exception e){

        }
        // If the ad was shown, outside StartActivity the intent waits in pendingIntent for
        // onAdClosed; otherwise, including when show threw, it starts now.
        if(!showed && intent != null) {
            context.startActivity(intent);
        }
    }

    public void addConsentExtras(Bundle extras) {
        // The consent status is stored as the enum ordinal, and the npa extra set to "1" asks
        // AdMob for non-personalized ads.
        if (AppSettings.getConsentStatus(context) == ConsentStatus.NON_PERSONALIZED.ordinal()) {
            Log.i(AdManager.class.getSimpleName(), "Loading Non Personalized ADS");
            extras.putString("npa", "1");
        } else {
            Log.i(AdManager.class.getSimpleName(), "Loading Personalized ADS");
        }
    }
}
