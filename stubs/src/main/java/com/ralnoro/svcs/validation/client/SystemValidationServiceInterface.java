/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.validation.client.SystemValidationServiceInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.validation.client;

public interface SystemValidationServiceInterface {

    boolean check(String value);

    SASProduct getProductInformation(String value);
}
