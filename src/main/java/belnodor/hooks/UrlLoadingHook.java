package belnodor.hooks;

public final class UrlLoadingHook extends LabeledHook {
    public UrlLoadingHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info, String name, boolean skipHook) {
        super(info, name, skipHook);
    }
}
