/*
 * Stand-in for the vendor platform: the utilities service of a stand-in workspace; its one option is the session
 * encoding, the name SAS gives to this machine's default charset.
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.standin.WorkspaceSession;
import com.ralnoro.svcs.workspace.client.types.OptionType;

public class UtilitiesService implements UtilitiesServiceInterface {

    public OptionType getOption(String name) {
        if (!"ENCODING".equalsIgnoreCase(name)) {
            throw new IllegalArgumentException("The option " + name + " is not known to the stand-in workspace server.");
        }
        return new OptionType("ENCODING", WorkspaceSession.getEncoding());
    }
}
