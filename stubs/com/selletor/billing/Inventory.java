package com.selletor.billing;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the billing service's inventory: the purchases the user owns.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory(Set<String> ownedSkus) {
        for (String sku : ownedSkus) {
            purchases.put(sku, new Purchase(sku));
        }
    }

    /** The purchase of the item, or null when it isn't owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
