package belnodor.hooks;

public final class InterceptRequestHook extends LabeledHook {
    public InterceptRequestHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info, String name, boolean skipHook) {
        super(info, name, skipHook);
    }
}
