/*
 * Records one billing purchase for storage in the Realtime Database. The constructor copies the
 * purchase's identifiers, JSON, token, signature and renewal flag, and stamps the current year and
 * month. The two register methods then append the record under vendas or vendas_canceladas with a
 * push key. A failed sale write is kept locally in AppSettings as the record's text.
 */
package br.com.cysarel.biblialib.model;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.bible.lib.core.util.AppSettings;
import app.bible.lib.core.util.FirebaseHelper;

import java.io.Serializable;
import java.util.Calendar;

public class Venda implements Serializable {

    private String sku;
    private String orderId;
    private String originalJson;
    private String packageName;
    private Long purchaseTime;
    private String purchaseToken;
    private boolean autoRenewing;
    private String signature;

    /**
     * Taken from the device calendar when the record is built, not from purchaseTime. month is
     * zero-based, as Calendar.MONTH returns, so January is 0.
     */
    private int year;
    private int month;

    public Venda(Purchase purchase) {
        this.orderId = purchase.getOrderId();
        this.originalJson = purchase.getOriginalJson();
        this.packageName = purchase.getPackageName();
        this.purchaseTime = purchase.getPurchaseTime();
        this.purchaseToken = purchase.getPurchaseToken();
        this.signature = purchase.getSignature();
        this.sku = purchase.getSku();
        this.autoRenewing = purchase.isAutoRenewing();
        Calendar cal = Calendar.getInstance();
        this.year = cal.get(Calendar.YEAR);
        this.month = cal.get(Calendar.MONTH);
    }

    public String getSku() { return sku; }

    public String getOrderId() { return orderId; }

    public String getOriginalJson() { return originalJson; }

    public String getPackageName() { return packageName; }

    public Long getPurchaseTime() { return purchaseTime; }

    public String getPurchaseToken() { return purchaseToken; }

    public boolean isAutoRenewing() { return autoRenewing; }

    public String getSignature() { return signature; }

    public int getYear() { return year; }

    public int getMonth() { return month; }

    /**
     * push creates a new unique child on each call, so registering the same cancellation twice
     * stores two entries. Unlike registerOnFirebase, a failure here is only logged and nothing is
     * kept locally.
     */
    public void registerCancelledOnFirebase(Context context) {

        // Catches exceptions thrown while starting the write. Failures of the write itself arrive
        // later in the callback instead.
        try {
            FirebaseHelper.getDatabase().child("vendas_canceladas").push().setValue(Venda.this).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.i(getClass().getSimpleName(), "Successfull Cancelld Billing register on firebase.");

                    } else {
                        Log.i(getClass().getSimpleName(), "Error, .");
                    }
                }
            });
        } catch (Exception e) {
            Log.e(Venda.class.getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * Appends the sale under vendas with a new push key. If the write fails, the record's toString
     * text is saved under the single setting key venda_nao_registradas.
     */
    public void registerOnFirebase(Context context) {

        try {
            FirebaseHelper.getDatabase().child("vendas").push().setValue(Venda.this).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.i(getClass().getSimpleName(), "Successfull Venda registrada no firebase.");

                    } else {
                        Log.i(getClass().getSimpleName(), "Error, Venda não registrada.");
                        AppSettings.putString(context, "venda_nao_registradas", Venda.this.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(Venda.class.getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * The text form includes every field. It is what registerOnFirebase stores locally after a
     * failed write.
     */
    @Override
    public String toString() {
        return "Venda{" +
                "sku='" + sku + '\'' +
                ", orderId='" + orderId + '\'' +
                ", originalJson='" + originalJson + '\'' +
                ", packageName='" + packageName + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", autoRenewing='" + autoRenewing + '\'' +
                ", year='" + year + '\'' +
                ", month='" + month + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
