/*
 * Stand-in for the vendor platform (com.ralnoro.services.information.MetadataServerInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.information.metadata.SoftwareComponentInterface;
import java.util.List;

public interface MetadataServerInterface {

    List getApplicationActionsAuthorizations(SoftwareComponentInterface softwareComponentInterface);
}
