package belnodor.hooks;

public final class InterceptRequestWithHeadersHook extends LabeledHook {
    public InterceptRequestWithHeadersHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info, String name, boolean skipHook) {
        super(info, name, skipHook);
    }
}
