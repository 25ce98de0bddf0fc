/*
 * Passes true, and the inverse of skipHook, to MethodHook's three-argument constructor, with no
 * label.
 */
package belnodor.hooks;

import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;

public final class UnityBridgeHook extends MethodHook {
    public UnityBridgeHook(InstrumentedMethod info, boolean skipHook) {
        super(info, true, !skipHook);
    }
}
