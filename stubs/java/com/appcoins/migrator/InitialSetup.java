package com.appcoins.migrator;

import android.app.Application;
import android.content.Context;

/**
 * Stands in for the AppCoins migration setup: there is nothing to start.
 */
public final class InitialSetup {

    private InitialSetup() {
    }

    public static void startPOA(Application application, Context context) {
    }
}
