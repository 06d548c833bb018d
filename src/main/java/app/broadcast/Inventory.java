package app.broadcast;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned by the user, by sku, as filled in by IabHelper's inventory query.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    /**
     * Returns the purchase of the given sku, or null when the user owns none.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase p) {
        // A second purchase of the same sku replaces the first; one is kept per sku.
        purchases.put(p.getSku(), p);
    }
}
