/*
 * Connects to Google Play Billing to sell and check an in-app purchase that turns ads off, and
 * stores the result through AppSettings. Callers open a connection with connectAndQueryPurchases,
 * which checks owned items, or with loadSkuDetails, which fetches product details. Both report
 * back through the PurchaseListener they pass in. purchase launches the buy flow with those
 * details, and onPurchasesUpdated receives the outcome, switching ads on or off and recording the
 * sale. The context is also cast to the Activity for the buy flow and owns the dialogs, so it must
 * be an Activity when purchase is called.
 */
package app.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import br.com.cysarel.biblialib.model.Venda;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jsm.b4tworld.R;

import app.bible.lib.core.util.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener  {
    /**
     * Set to null by destroy; purchase, connectAndQueryPurchases and loadSkuDetails build a new
     * one when it is null.
     */
    private BillingClient billingClient;
    private Context context;
    /**
     * The listener last set by connectAndQueryPurchases or loadSkuDetails; querySkuDetails reports
     * through it.
     */
    private PurchaseListener listener;
    /**
     * Shared instance kept by getInstance.
     */
    public static BillingManager instance;

    public BillingManager(Context ctx){
        context = ctx;
        setupBillingClient(ctx);
    }

    public static BillingManager getInstance(Context context) {
        // The instance is reused only for the same context object. Any other context replaces it
        // with a new manager and client, and the old client's connection is not ended here.
        if (instance == null || instance.context != context) {
            instance = new BillingManager(context);
        }
        return instance;
    }

    private void queryPurchases(PurchaseListener listener){
        // Ads are switched on before the check, so they stay on unless a matching purchase is
        // found below; a query that throws before the loop also leaves them on.
        AppSettings.setAdsEnabled(context, true);
        List<Purchase> list = new ArrayList<>();

        try {
            Log.i("BillingActivity", "PURCHASES");

            // This synchronous query runs only after onBillingSetupFinished has reported success.
            Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");
            list = result.getPurchasesList();

            Log.i("BillingActivity", "PURCHASES SIZE " + list.size());

            // response code 0 means OK
            if (result.getResponseCode() == 0) {
                if (list != null) {
                    for (Purchase p : list) {
                        // Only the SKU from the sku_remove_ads resource turns ads off; other owned
                        // items are ignored.
                        if(p.getSku().equals(context.getString(R.string.sku_remove_ads))){
                            Log.i("BillingActivity", "O produto remover ads está ativo....");
                            Venda venda = new Venda(p);
                            Log.i("BillingActivity", venda.toString());
                            AppSettings.setAdsEnabled(context, false);
                            Log.i("BillingActivity", "Aplicativo setado como pago [Destativando propagandas....]");
                        }
                    }
                }
            }

            // The listener gets the whole list, including purchases for other SKUs.
            if(listener!=null) {
                listener.onPurchasesLoaded(list);
            }
        } catch (Exception error){
            Log.w("BillingActivity", error.getMessage(), error);

            // On an exception the listener still gets a list, either the fetched one or the empty
            // one created above, so the caller is not left waiting.
            if(listener != null){
                listener.onPurchasesLoaded(list);
            }
        }
    }


    /**
     * Registers this object as the PurchasesUpdatedListener, so buy results reach
     * onPurchasesUpdated.
     */
    private void setupBillingClient(Context context){
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.setListener(this);
        billingClient = builder.build();
    }

    private void launchPurchaseFlow(SkuDetails skuDetails){
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        BillingFlowParams params = builder.build();
        // The cast needs the context to be an Activity, and the result arrives later in
        // onPurchasesUpdated.
        billingClient.launchBillingFlow((Activity)context, params);
    }

    /**
     * Queries the details of the in-app products listed in the resources.
     */
    private void querySkuDetails() {
        // Product ids are read from the inapp_products array resource.
        String products[] = context.getResources().getStringArray(R.array.inapp_products);
        List<String> skuList = new ArrayList<>();
        for(String p : products){
            skuList.add(p);
        }

        SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int billingResponseCode, List<SkuDetails> skuDetailsList) {
                // Details are passed on only for response 0 with a non-null list; otherwise the
                // listener is not called.
                if (billingResponseCode == 0 && skuDetailsList != null){
                    if(listener!= null) {
                        listener.onSkuDetailsLoaded(skuDetailsList);
                    }
                }
            }
        };

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList);
        builder.setType("inapp");
        SkuDetailsParams params = builder.build();
        billingClient.querySkuDetailsAsync(params, skuDetailsResponseListener);
    }

    private void showSuccessDialog(){
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.venda_concluida)
                .setMessage(R.string.msg_venda_concluida)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false).create().show();
    }

    /**
     * Ends the connection to the billing service.
     */
    public void destroy(){
        Log.d("BillingActivity","Destroying the manager.");
        // Only a ready client is ended and set to null; a client that never connected stays in
        // place.
        if (billingClient != null && billingClient.isReady()){
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if(purchases==null){
            return;
        }

        for(Purchase p : purchases) {
            String message;

            switch (p.getSku()){
                // Only the remove-ads SKU is handled, matched here by a literal string instead of
                // the sku_remove_ads resource used in queryPurchases.
                case "remover_ads_app":
                    // Error codes are mapped to a name that is shown in a dialog; for example,
                    // code 7 sets ITEM_ALREADY_OWNED and reaches showMessage. Codes 0 and 1 and
                    // unknown codes use continue, which skips the dialog and moves on to the next
                    // purchase.
                    switch (responseCode) {
                        case -2:
                            message = "FEATURE_NOT_SUPPORTED";
                            break;
                        case 7:
                            message = "ITEM_ALREADY_OWNED";
                            break;
                        case 8:
                            message = "ITEM_NOT_OWNED";
                            break;
                        case -1:
                            message = "SERVICE_DISCONNECTED";
                            break;
                        case 5:
                            message = "DEVELOPER_ERROR";
                            break;
                        case 3:
                            message = "BILLING_UNAVAILABLE";
                            break;
                        case 4:
                            message = "ITEM_UNAVAILABLE";
                            break;
                        case 6:
                            message = "ERROR";
                            break;
                        case 1:
                            // user canceled
                            AppSettings.setAdsEnabled(context, true);
                            new Venda(p).registerCancelledOnFirebase(context);
                            continue;
                        case 0:
                            // purchase completed
                            AppSettings.setAdsEnabled(context, false);
                            new Venda(p).registerOnFirebase(context);
                            showSuccessDialog();
                            continue;
                        default:
                            continue;
                    }
                    showMessage(message);
                    break;
            }
        }
    }

    public void purchase(final SkuDetails sku) {

        // With no client, a new one is built and connected, and the flow starts only after setup
        // reports 0. Otherwise the existing client launches the flow without connecting first.
        if (billingClient == null) {
            setupBillingClient(context);
            // Start a connection to the billing service
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int billingResponse) {
                    if (billingResponse == 0) {
                        launchPurchaseFlow(sku);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });

        } else {
            launchPurchaseFlow(sku);
        }
    }

    public void connectAndQueryPurchases(final PurchaseListener purchaseListener){
        // Stored so that later callbacks reach this caller; it replaces any earlier listener.
        this.listener = purchaseListener;
        Log.i("BillingActivity", "PURCHASES");

        if(billingClient == null){
            setupBillingClient(context);
        }
        // Start a connection to the billing service
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }
            @Override
            public void onBillingSetupFinished(int billingResponse) {
                // Success leads to queryPurchases; any other setup code gives the listener an
                // empty list so the caller can go on.
                if (billingResponse == 0) {
                    queryPurchases(purchaseListener);
                } else {
                    Log.i("BillingActivity", "Error: " + billingResponse);

                    if (purchaseListener != null) {
                        purchaseListener.onPurchasesLoaded(new ArrayList<Purchase>());
                    }
                }
            }
        });
    }

    public void showMessage(String msg){
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false).create().show();
    }

    public void loadSkuDetails(final PurchaseListener purchaseListener) {
        // querySkuDetails reports through this field, so it is set before connecting.
        this.listener = purchaseListener;
        if(billingClient == null){
            setupBillingClient(context);
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(int billingResponse) {
                // A failed setup is only logged, and the listener gets no call.
                if (billingResponse == 0) {
                    querySkuDetails();
                } else {
                    Log.i("BillingActivity", "Error: " + billingResponse);
                }
            }
        });
    }

    /**
     * Callbacks for the two queries; onPurchasesLoaded receives an empty list when setup fails.
     */
    public interface PurchaseListener{
        void onSkuDetailsLoaded(List<SkuDetails> list);
        void onPurchasesLoaded(List<Purchase> list);
    }
}
