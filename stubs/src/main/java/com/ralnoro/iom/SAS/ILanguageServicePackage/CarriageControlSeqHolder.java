/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iom.SAS.ILanguageServicePackage;

public class CarriageControlSeqHolder {

    public CarriageControlSeqHolder() {
    }
}
