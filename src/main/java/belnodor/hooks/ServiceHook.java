/*
 * A MethodHook built from the method info alone, adding nothing.
 */
package belnodor.hooks;

import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;

public final class ServiceHook extends MethodHook {
    public ServiceHook(InstrumentedMethod info) {
        super(info);
    }
}
