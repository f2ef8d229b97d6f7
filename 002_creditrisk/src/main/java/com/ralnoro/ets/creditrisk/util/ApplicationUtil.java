/*
 * Keeps an application version string and an init flag in static fields, so every instance and
 * static caller sees the same values. It also reads environment properties through the facade's
 * static accessor.
 */
package com.ralnoro.ets.creditrisk.util;

public class ApplicationUtil {

    private SASWIPServicesFacade sasWIPServicesFacade;
    /**
     * Null until setVersion is called.
     */
    private static String version;
    /**
     * False until setSetInitOkay(true) is called.
     */
    private static boolean setInitOkay;

    /**
     * @param sasWIPServicesFacade
     *            the sasWIPServicesFacade to set
     */
    public void setSasWIPServicesFacade(SASWIPServicesFacade sasWIPServicesFacade) {
        this.sasWIPServicesFacade = sasWIPServicesFacade;
    }

    /**
     * @return the property
     */
    public String getProperty(String key) {
        // Goes through the static accessor on the facade class, not the injected instance.
        return SASWIPServicesFacade.getEnvironmentProperties().getProperty(key);
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String version) {
        ApplicationUtil.version = version;
    }

    public static boolean isSetInitOkay() {
        return setInitOkay;
    }

    public static void setSetInitOkay(boolean setInitOkay) {
        ApplicationUtil.setInitOkay = setInitOkay;
    }

}
