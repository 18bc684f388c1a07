package app.bible.util;

import android.content.Context;

import provider.ViewHandlerRegistry;

public class InterstitialHelper {

    /**
     * Hands the registered handler a null intent, which shows the interstitial when it is due.
     */
    public static void show(Context context) {
        if (ViewHandlerRegistry.getInstance().getViewHandler() != null) {
            ViewHandlerRegistry.getInstance().getViewHandler().handleIntent(null);
        }
    }
}
