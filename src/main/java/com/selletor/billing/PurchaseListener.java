package com.selletor.billing;

/**
 * Receives BillingManager's answers: the premium status found in the inventory, and the result of
 * a purchase flow.
 */
public interface PurchaseListener {
    void onPremiumStatus(boolean purchase, String message);

    void onPurchaseComplete(boolean purchased, String message);
}
