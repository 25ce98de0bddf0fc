/*
 * Each call writes one line; nothing is kept or reformatted.
 */
package com.safedk.appwrapper.logging;

/**
 * Prints each message to standard output.
 */
public class WrapperLogger implements IWrapperLoggable {
    @Override
    public void log(String message) {
        System.out.println(message);
    }
}
