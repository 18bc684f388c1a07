package view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Shows the banners and opens screens (an interstitial may come first); AdManager is the one
 * implementation.
 */
public interface ViewHandler {

    /**
     * Fills the activity's "ads" layout with the banner whose unit id is the given string.
     */
    View createView(Activity activity, int stringRes);

    /**
     * Opens the intent, after the interstitial when one is due. A null intent only shows it.
     */
    void handleIntent(Intent intent);
}
