/*
 * A LabeledHook that forwards its label and skip flag unchanged and adds nothing.
 */
package belnodor.hooks;

import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;

public final class VideoEndHook extends LabeledHook {
    public VideoEndHook(InstrumentedMethod info, String name, boolean skipHook) {
        super(info, name, skipHook);
    }
}
