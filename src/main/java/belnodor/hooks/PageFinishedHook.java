package belnodor.hooks;

public final class PageFinishedHook extends LabeledHook {
    public PageFinishedHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info, String name, boolean skipHook) {
        super(info, name, skipHook);
    }
}
