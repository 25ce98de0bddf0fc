/*
 * An InvocationHook whose callback receives the SDK id and the wrapped method's first two
 * parameters.
 */
package belnodor.hooks;

import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;

public final class InMobiMraidHook extends InvocationHook {
    public InMobiMraidHook(InstrumentedMethod info, String name, String callback, boolean skipHook) {
        super(info, name, skipHook, callback, leadingTypes(info), leadingOffsets(info));
    }
}
