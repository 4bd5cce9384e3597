// Stand-in for the Google Play in-app billing helper (billing service, not rebuilt). Billing is
// available; the inventory holds the purchases paid and not yet consumed. A purchase hands the
// player to Google Play's purchase screen (startActivityForResult); its result answers unpaid, as a
// player who leaves without paying, unless a test's own call to setPaidForTest made the stand-in
// pay. A consume succeeds unless a test's own call to setConsumeFailsForTest made it fail.
package com.dornetor.sdk.pgbase.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private static boolean paidForTest = false;
    private static boolean consumeFailsForTest = false;
    /** Paid and not consumed; like Google Play's record, it outlives the helper. */
    private static final List<Purchase> owned = new ArrayList<Purchase>();

    /** Only a test may call this: the next purchase results are paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Only a test may call this: the next consumes fail, and their purchases stay owned. */
    public static void setConsumeFailsForTest(boolean fails) {
        consumeFailsForTest = fails;
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int requestCode;
    private String sku;
    private String payload;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."),
                        new Inventory(owned));
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (consumeFailsForTest || !owned.remove(purchase)) {
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ERROR,
                            "Error consuming sku " + purchase.getSku()));
                    return;
                }
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku "
                        + purchase.getSku()));
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        this.requestCode = requestCode;
        this.sku = sku;
        this.payload = extraData;
        this.purchaseListener = listener;
        act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending").putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (!paidForTest) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), context.getPackageName(), sku,
                System.currentTimeMillis(), payload, UUID.randomUUID().toString());
        owned.add(purchase);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    /** Ends the helper: no answer it still owes arrives after this. */
    public void dispose() {
        handler.removeCallbacksAndMessages(null);
        purchaseListener = null;
    }
}
