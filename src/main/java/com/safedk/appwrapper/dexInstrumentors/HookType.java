/*
 * Kinds of hook a wrapped method can record; only execution exists.
 */
package com.safedk.appwrapper.dexInstrumentors;

public enum HookType {
    EXECUTION
}
