/*
 * Passes true, and the inverse of skipHook, to MethodHook's three-argument constructor.
 */
package belnodor.hooks;

import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;

public class GenericHook extends MethodHook {
    public GenericHook(InstrumentedMethod info, boolean skipHook) {
        super(info, true, !skipHook);
    }
}
