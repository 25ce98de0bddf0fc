/*
 * A LabeledHook that passes its label and skip flag straight through and adds nothing.
 */
package belnodor.hooks;

import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;

public final class MediaCompletionHook extends LabeledHook {
    public MediaCompletionHook(InstrumentedMethod info, String name, boolean skipHook) {
        super(info, name, skipHook);
    }
}
