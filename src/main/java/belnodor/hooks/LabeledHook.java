package belnodor.hooks;

/**
 * A hook reported under a label, its hookName.
 */
public abstract class LabeledHook extends MethodHook {
    protected LabeledHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info, String label, boolean skipHook) {
        this(info, label, true, skipHook);
    }

    protected LabeledHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info, String label, boolean ctor, boolean skipHook) {
        super(info, ctor, !skipHook);
        this.hookName = label;
    }
}
