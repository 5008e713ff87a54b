package com.selletor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Play Store's in-app billing service. Its answers arrive later on the main
 * looper, as the service's do. Setup succeeds; the inventory is empty and a purchase is cancelled,
 * unless a test has granted the item, which then is in the inventory and bought.
 */
public class InAppHelper {

    /** The items the store holds as bought. Only a test's own call adds to it. */
    static final Set<String> grantedSkus = new HashSet<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int purchaseRequestCode = -1;

    public InAppHelper(Context context, String publicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final SetupFinishedListener listener) {
        mainHandler.post(() -> listener.onIabSetupFinished(new BillingResult(BillingResult.OK, "Setup successful.")));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws InAppException {
        final Inventory inventory = new Inventory(grantedSkus);
        mainHandler.post(() -> listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory));
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final PurchaseFinishedListener listener, String developerPayload) {
        purchaseRequestCode = requestCode;
        final boolean granted = grantedSkus.contains(sku);
        mainHandler.post(() -> {
            if (granted) {
                listener.onIabPurchaseFinished(new BillingResult(BillingResult.OK, "Success"), new Purchase(sku));
            } else {
                listener.onIabPurchaseFinished(new BillingResult(BillingResult.USER_CANCELED, "User canceled."), null);
            }
        });
    }

    /** Whether the result belongs to the purchase flow this helper launched. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == purchaseRequestCode;
    }

    public interface SetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }
}
