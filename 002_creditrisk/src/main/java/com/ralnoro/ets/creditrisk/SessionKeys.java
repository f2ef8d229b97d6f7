package com.ralnoro.ets.creditrisk;

/**
 * Marker for the actions that keep their state in the session.
 */
public interface SessionKeys {
}
