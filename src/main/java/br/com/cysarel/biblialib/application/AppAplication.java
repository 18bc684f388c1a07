/*
 * Sets up the app process. On creation it records itself as the shared instance, gives the
 * application context to the wallet billing helper and starts the migrator's POA setup. It then
 * initializes the Facebook, Mobile Ads and Firebase libraries. MultiDex is installed before
 * anything else runs, and one analytics tracker is built lazily from an XML config.
 */
package br.com.cysarel.biblialib.application;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.appcoins.migrator.InitialSetup;
import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.jsm.b4tworld.R;

public class AppAplication extends Application {

    private static AppAplication instance;

    public static AppAplication getInstance() {
        if (instance == null) instance = new AppAplication();
        return instance;
    }

    private Tracker tracker;

    /**
     * Synchronized so that concurrent first calls create only one tracker. Later calls return that
     * same tracker whatever context they pass.
     */
    synchronized public Tracker getTracker(Context context) {
        if (tracker == null)
            tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);

        return tracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate runs, so that classes held in secondary dex files can be
        // loaded by the setup code that follows.
        MultiDex.install(this);
    }

    public void launchPOA() {
        InitialSetup.startPOA(this, getApplicationContext());
    }

    @Override
    public void onCreate() {
        // Set first so that getInstance returns this live instance to any code run during the
        // setup below.
        instance = this;
        setApplicationContextSDK();
        launchPOA();
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
        MobileAds.initialize(this);
        FirebaseApp.initializeApp(this);
    }

    public void setApplicationContextSDK() {
        WalletUtils.setContext(getApplicationContext());
    }
}
