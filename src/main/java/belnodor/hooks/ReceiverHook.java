/*
 * A MethodHook built from the method info alone, adding nothing.
 */
package belnodor.hooks;

import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;

public final class ReceiverHook extends MethodHook {
    public ReceiverHook(InstrumentedMethod info) {
        super(info);
    }
}
