/*
 * Stand-in for the vendor platform: the system validation (licence) service. No licence can be had here: it
 * always refuses.
 */
package com.ralnoro.svcs.validation.client;

public class SystemValidationService implements SystemValidationServiceInterface {

    public boolean check(String product) {
        return false;
    }

    public SASProduct getProductInformation(String productIdentifier) {
        return new SASProduct(productIdentifier);
    }
}
