/*
 * Maps action identifier strings back to Capability constants. The map is filled by Capability's
 * constructors; parse returns the constant or logs an error and returns null for an identifier it
 * does not know.
 */
package com.ralnoro.ets.creditrisk.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CapabilityUtil {
  public static Log log = LogFactory.getLog(CapabilityUtil.class);
  /**
   * Filled only through putToMap, with one entry per Capability constant.
   */
  private static Map<String, Capability> capabilityMap = new HashMap<>();

  public static void putToMap(Capability cap)
  {
    capabilityMap.put(cap.getValue(), cap);
  }

  /**
   * For example, parse("criskm.view.audit.trail") gives View_audit_trail. A null or unknown key is
   * logged and gives null, so callers must check the result.
   */
  public static Capability parse(String key) {
    // Make sure the Capability constants have registered themselves
    Capability.values();
    Capability cap = null;
    if (capabilityMap.containsKey(key)) {
      cap = capabilityMap.get(key);
    }
    else {
      log.error("Unidentified user capability : " + key);
    }
    return cap;
  }
}
