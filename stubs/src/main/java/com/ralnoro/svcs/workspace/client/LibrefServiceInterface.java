/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.LibrefServiceInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.LevelInfoResponseType;
import com.ralnoro.svcs.workspace.client.types.LevelInfoType;

public interface LibrefServiceInterface {

    LevelInfoResponseType levelInfo(LevelInfoType levelInfoType);
}
