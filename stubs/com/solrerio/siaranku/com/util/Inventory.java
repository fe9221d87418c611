// Stand-in for the Inventory of Google's Play Billing v3 helper (com.solrerio.siaranku.com.util),
// because the helper classes are missing from the project and Google Play billing can't be reached
// here. It holds the purchases owned and not yet consumed, by SKU; with the unpaid stand-in it
// stays empty.
package com.solrerio.siaranku.com.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    final Map<String, Purchase> purchases = new HashMap<>();

    /** The owned purchase of sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
