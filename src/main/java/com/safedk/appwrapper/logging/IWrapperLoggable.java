/*
 * A single log method receives each message as one string.
 */
package com.safedk.appwrapper.logging;

/**
 * Where the wrapper tool reports what it did.
 */
public interface IWrapperLoggable {
    void log(String message);
}
