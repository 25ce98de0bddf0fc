/*
 * Passes ctor and the inverse of skipHook to MethodHook, and stores the label in the inherited
 * hookName field; the short constructor sets ctor to true.
 */
package belnodor.hooks;

import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;

/**
 * A hook reported under a label, its hookName.
 */
public abstract class LabeledHook extends MethodHook {
    protected LabeledHook(InstrumentedMethod info, String label, boolean skipHook) {
        this(info, label, true, skipHook);
    }

    protected LabeledHook(InstrumentedMethod info, String label, boolean ctor, boolean skipHook) {
        super(info, ctor, !skipHook);
        this.hookName = label;
    }
}
