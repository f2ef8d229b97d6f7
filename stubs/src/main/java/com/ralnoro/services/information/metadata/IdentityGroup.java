/*
 * Stand-in for the vendor platform: an identity group of the metadata settings.
 */
package com.ralnoro.services.information.metadata;

public class IdentityGroup implements IdentityGroupInterface {
    private final String name;

    public IdentityGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
