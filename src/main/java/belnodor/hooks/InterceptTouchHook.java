/*
 * A LabeledHook that is never skipped, since it always passes false for skipHook.
 */
package belnodor.hooks;

import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;

public final class InterceptTouchHook extends LabeledHook {
    public InterceptTouchHook(InstrumentedMethod info, String name) {
        super(info, name, false);
    }
}
