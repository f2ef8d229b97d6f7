/*
 * Maps capability key strings back to Capability constants, using a static map that only the
 * enum's constructors fill.
 */
package com.ralnoro.ets.creditrisk.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CapabilityUtil {

	private final static Logger log = Logger.getLogger(CapabilityUtil.class);

	/**
	 * Stays empty until the Capability enum class has been initialised.
	 */
	private static Map<String, Capability> capabilityMap = new HashMap<String, Capability>();

	public static void putToMap(Capability cap) {

		capabilityMap.put(cap.getValue(), cap);
	}

	/**
	 * An unknown or null key logs an error and returns null, so callers must check for null.
	 */
	public static Capability parse(String key) {
		Capability cap = null;

		if (capabilityMap.containsKey(key)) {
			cap = capabilityMap.get(key);
		} else {
			log.error("Unidentified user capability : " + key);

		}

		return cap;
	}
}
