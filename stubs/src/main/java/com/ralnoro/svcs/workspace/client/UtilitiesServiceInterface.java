/*
 * Stand-in for the vendor platform: the workspace utilities service.
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.OptionType;

public interface UtilitiesServiceInterface {

    OptionType getOption(String name);
}
