/*
 * Stand-in for the vendor platform: the licence information of a product. No licence can be had here: it is never
 * licensed.
 */
package com.ralnoro.svcs.validation.client;

public class SASProduct {
    private final String productIdentifier;

    public SASProduct(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public boolean isLicensed() {
        return false;
    }
}
