package belnodor.hooks;

public final class LoadResourceHook extends LabeledHook {
    public LoadResourceHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info, String name, boolean skipHook) {
        super(info, name, skipHook);
    }
}
