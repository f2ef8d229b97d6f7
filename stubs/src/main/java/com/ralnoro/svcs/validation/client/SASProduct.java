/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.validation.client.SASProduct), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.validation.client;

public class SASProduct {

    public boolean isLicensed() {
        throw new UnsupportedOperationException("stand-in: SASProduct.isLicensed");
    }
}
