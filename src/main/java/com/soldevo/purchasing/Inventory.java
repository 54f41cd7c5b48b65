/*
 * Holds the product IDs whose purchases verified; hasPurchase is an exact, case-sensitive lookup
 * among them.
 */
package com.soldevo.purchasing;

import java.util.HashSet;
import java.util.Set;

/**
 * The products the user owns, as far as their purchases verified.
 */
public class Inventory {
    final Set<String> ownedSkus = new HashSet<String>();

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
