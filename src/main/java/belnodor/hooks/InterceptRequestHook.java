/*
 * A LabeledHook that forwards its label and skip flag unchanged and adds nothing else.
 */
package belnodor.hooks;

import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;

public final class InterceptRequestHook extends LabeledHook {
    public InterceptRequestHook(InstrumentedMethod info, String name, boolean skipHook) {
        super(info, name, skipHook);
    }
}
