/*
 * A MethodHook built from the method info alone, with no behavior of its own.
 */
package belnodor.hooks;

import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;

public final class ApplicationOnCreateHook extends MethodHook {
    public ApplicationOnCreateHook(InstrumentedMethod info) {
        super(info);
    }
}
