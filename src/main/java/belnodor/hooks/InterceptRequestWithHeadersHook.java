/*
 * A LabeledHook that forwards its label and skip flag as given, with no further behavior.
 */
package belnodor.hooks;

import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;

public final class InterceptRequestWithHeadersHook extends LabeledHook {
    public InterceptRequestWithHeadersHook(InstrumentedMethod info, String name, boolean skipHook) {
        super(info, name, skipHook);
    }
}
