/*
 * Wraps InAppHelper to sell and check one in-app item with SKU "premium". startSetup must run
 * first: it stores the key, creates the helper and the StoragePrefs store, and queries inventory
 * once setup succeeds. inventoryListener marks the user premium when the item is owned and reports
 * the stored flag to the PurchaseListener. launchPurchase starts the purchase flow on the UI
 * thread, and the activity forwards onActivityResult through handleActivityResult so that
 * purchaseFinishedListener runs.
 */
package com.selletor.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.selletor.utils.Logger;
import com.selletor.utils.StoragePrefs;
import com.selletor.utils.ToastHelper;

public class BillingManager {
    private Activity activity;
    private String publicKey;
    private InAppHelper billingHelper;
    private PurchaseListener purchaseCallback;
    private StoragePrefs premiumPrefs;

    /**
     * Passed to the purchase flow as its developer payload.
     */
    private String developerPayload;

    {
        // Replaced by the key given to startSetup before the helper is created.
        publicKey = "";
        developerPayload = "MANSETA_PAYLOAD_STRING";
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    InAppHelper.QueryInventoryFinishedListener inventoryListener = new InAppHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Logger.log("BillGates", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            Logger.log("BillGates", "Query inventory was successful.");

            // Only the "premium" SKU is looked at; any other owned item is ignored.
            Purchase premiumPurchase = inventory.getPurchase("premium");

            if (premiumPurchase != null && verifyPurchase(premiumPurchase)) {
                premiumPrefs.setPremiumUser(true);
            }

            // The branch below reads the stored flag rather than premiumPurchase, and the flag is
            // only ever set to true here. A user marked premium earlier is therefore still
            // reported premium when this query finds no purchase.
            Logger.log("isPremium", String.valueOf(premiumPrefs.isPremiumUser()));
            if (premiumPrefs.isPremiumUser()) {
                grantPremium();
                if (purchaseCallback == null) {
                    Logger.log("BillGates", "Purchase listener is not set");
                } else {
                    purchaseCallback.onPremiumStatus(true, result.getMessage());
                }
            } else {
                if (purchaseCallback == null) {
                    Logger.log("BillGates", "Purchase listener is not set");
                } else {
                    purchaseCallback.onPremiumStatus(false, result.getMessage());
                }
            }

            Logger.log("BillGates", "User has " + (premiumPrefs.isPremiumUser() ? "REMOVED ADS" : "NOT REMOVED ADS"));

            Logger.log("BillGates", "Initial inventory query finished; enabling main UI.");
        }
    };

    // Callback for when a purchase is finished
    InAppHelper.PurchaseFinishedListener purchaseFinishedListener = new InAppHelper.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
            Logger.log("BillGates", "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            // On failure a "Purchase cancelled" toast is shown and the listener gets false with
            // the result's message.
            if (result.isFailure()) {
                notifyCancelled("Error purchasing: " + result);
                if (purchaseCallback != null) {
                    purchaseCallback.onPurchaseComplete(false, result.getMessage());
                } else {
                    Logger.log("BillGates", "Purchase listener is not set");
                }
                return;
            }

            if (!verifyPurchase(purchase)) {
                notifyCancelled("Error purchasing. Authenticity verification failed.");
                if (purchaseCallback != null) {
                    purchaseCallback.onPurchaseComplete(false, "Payload not matching");
                } else {
                    Logger.log("BillGates", "Purchase listener is not set");
                }
                return;
            }

            Logger.log("BillGates", "Purchase successful.");

            // Only the premium SKU leads to the toast, the grant and the success callback; a
            // verified purchase of another SKU ends here with no callback.
            if (purchase.getSku().equals("premium")) {
                Toast.makeText(activity, "Congratulations...!!! You have successfully upgraded to premium.", Toast.LENGTH_LONG).show();
                grantPremium();
                if (purchaseCallback != null) {
                    purchaseCallback.onPurchaseComplete(true, result.getMessage());
                } else {
                    Logger.log("BillGates", "Purchase listener is not set");
                }
            }
        }
    };

    public BillingManager(Activity activity) {
        this.activity = activity;
    }

    private void grantPremium() {
        premiumPrefs.setPremiumUser(true);
    }

    /**
     * Needs billingHelper from startSetup. Any exception from launchPurchaseFlow is reported with
     * a toast asking the user to restart the app.
     */
    public void launchPurchase() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 10111 is the request code of the purchase flow
                    billingHelper.launchPurchaseFlow(activity, "premium", 10111, purchaseFinishedListener, developerPayload);
                } catch (Exception e) {
                    Toast.makeText(activity, "Purchase flow in progress. Restart the app", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public void setPurchaseListener(PurchaseListener listener) {
        purchaseCallback = listener;
    }

    public void startSetup(String publicKey) {
        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d("BillGates", "Creating IAB helper.");
        this.publicKey = publicKey;
        billingHelper = new InAppHelper(activity, this.publicKey);
        premiumPrefs = new StoragePrefs(activity);

        // keep debug logging off
        billingHelper.enableDebugLogging(false);

        // Start setup; the listener is called once setup completes.
        Logger.log("BillGates", "Starting setup.");
        // Setup finishes asynchronously; on failure no inventory query runs, so the listener never
        // gets a premium status call.
        billingHelper.startSetup(new InAppHelper.SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {
                Logger.log("BillGates", "Setup finished.");

                if (!result.isSuccess()) {
                    // There was a problem.
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (billingHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Logger.log("BillGates", "Setup successful. Querying inventory.");
                try {
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (InAppException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true while billingHelper is null, before startSetup has run, so the caller then
     * treats the result as handled and skips its own handling.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        Log.d("BillGates", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (billingHelper == null) {
            return true;
        } else if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so the caller handles it
            return false;

        } else {
            Logger.log("BillGates", "onActivityResult handled by IABUtil.");
            return true;
        }
    }

    /**
     * Always accepts the purchase.
     */
    boolean verifyPurchase(Purchase purchase) {
        purchase.checkSignature();
        return true;
    }

    /**
     * Always shows the same "Purchase cancelled" toast.
     */
    void notifyCancelled(String message) {
        ToastHelper.showToast(activity, "Purchase cancelled");
    }
}
