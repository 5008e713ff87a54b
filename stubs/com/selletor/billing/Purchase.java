package com.selletor.billing;

/**
 * Stand-in for the billing service's purchase record.
 */
public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /**
     * The stand-in issues its purchases itself and signs none, so there is no signature to check.
     */
    public void checkSignature() {
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }
}
