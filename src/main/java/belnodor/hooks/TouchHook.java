package belnodor.hooks;

public final class TouchHook extends LabeledHook {
    public TouchHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info, String name, boolean skipHook) {
        super(info, name, skipHook);
    }
}
