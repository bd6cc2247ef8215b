/*
 * Stand-in for the store's in-app billing service, which can't be had here. It answers unpaid:
 * nothing is owned and a purchase never completes. Only a test's own call to setOwnedForTest can
 * mark a product as owned.
 */
package billing;

import java.util.HashSet;
import java.util.Set;

public class InAppBilling {

    private static final Set<String> owned = new HashSet<>();

    public static synchronized boolean isOwned(String sku) {
        return owned.contains(sku);
    }

    /**
     * Asks the store to buy the product; returns whether it is owned afterwards.
     */
    public static synchronized boolean purchase(String sku) {
        return owned.contains(sku);
    }

    public static synchronized void setOwnedForTest(String sku, boolean isOwned) {
        if (isOwned) owned.add(sku);
        else owned.remove(sku);
    }
}
