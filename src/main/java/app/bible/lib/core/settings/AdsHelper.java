package app.bible.lib.core.settings;

import android.app.Activity;

import app.ads.AdManager;
import provider.ViewHandlerRegistry;

public class AdsHelper {

    /**
     * Registers an AdManager built on the activity, unless a handler is already registered.
     */
    public static void setup(Activity activity) {
        if (ViewHandlerRegistry.getInstance().getViewHandler() == null) {
            ViewHandlerRegistry.getInstance().setViewHandler(new AdManager(activity));
        }
    }
}
