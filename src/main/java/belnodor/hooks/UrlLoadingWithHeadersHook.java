package belnodor.hooks;

public final class UrlLoadingWithHeadersHook extends LabeledHook {
    public UrlLoadingWithHeadersHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info, String name, boolean skipHook) {
        super(info, name, skipHook);
    }
}
