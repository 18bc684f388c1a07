package com.appcoins.sdk.billing.helpers;

import android.content.Context;

/**
 * Stands in for the AppCoins wallet helper: the context is not needed.
 */
public final class WalletUtils {

    private WalletUtils() {
    }

    public static void setContext(Context context) {
    }
}
