package belnodor.hooks;

public final class ClickHook extends LabeledHook {
    public ClickHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info, String name, boolean skipHook) {
        super(info, name, skipHook);
    }
}
