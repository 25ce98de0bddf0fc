/*
 * A MethodHook built from the method info alone, adding nothing.
 */
package belnodor.hooks;

import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;

public final class MaxAdViewHook extends MethodHook {
    public MaxAdViewHook(InstrumentedMethod info) {
        super(info);
    }
}
