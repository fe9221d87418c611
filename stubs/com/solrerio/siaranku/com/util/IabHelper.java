// Stand-in for the IabHelper of Google's Play Billing v3 helper (com.solrerio.siaranku.com.util),
// because the helper classes are missing from the project and Google Play billing can't be reached
// here. It answers unpaid: setup succeeds, the inventory owns nothing, and every purchase flow ends
// in failure ("billing unavailable"), so no coins are ever bought. The public key is not checked
// and no key is made.
//
// Test hook: the package-visible static field `paid` (default false). Only code among the tests,
// in this package, may set it; then a purchase flow completes with an unsigned Purchase for the
// requested SKU and payload, which stays owned until consumed.
//
// Listeners are called later on the main thread, as the real helper's are: BuyCoinS assigns its
// inventory listener only after startSetup returns.
package com.solrerio.siaranku.com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {

    static final String TAG = "IabHelper";

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    static final String ITEM_TYPE_INAPP = "inapp";

    /** Test hook; see the file header. Unpaid unless a test sets it. */
    static boolean paid = false;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Inventory inventory = new Inventory();
    private boolean debugLog;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    void logDebug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logDebug("Setup finished.");
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logDebug("Inventory owns " + inventory.purchases.keySet());
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String extraData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logDebug("Purchase flow for " + sku + ", paid: " + paid);
                if (!paid) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing unavailable: no purchase can be made here."), null);
                } else if (inventory.getPurchase(sku) != null) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED,
                            "Unable to buy item: Item Already Owned"), null);
                } else {
                    Purchase purchase = new Purchase(ITEM_TYPE_INAPP, context.getPackageName(), sku, extraData);
                    inventory.purchases.put(sku, purchase);
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (inventory.purchases.remove(purchase.getSku()) != null) {
                    listener.onConsumeFinished(purchase,
                            new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                } else {
                    listener.onConsumeFinished(purchase,
                            new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
                }
            }
        });
    }

    /** The stand-in opens no purchase screen, so no activity result is ever its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
