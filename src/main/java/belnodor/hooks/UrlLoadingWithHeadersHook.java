/*
 * A LabeledHook that forwards its label and skip flag as given, with no further behavior.
 */
package belnodor.hooks;

import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;

public final class UrlLoadingWithHeadersHook extends LabeledHook {
    public UrlLoadingWithHeadersHook(InstrumentedMethod info, String name, boolean skipHook) {
        super(info, name, skipHook);
    }
}
