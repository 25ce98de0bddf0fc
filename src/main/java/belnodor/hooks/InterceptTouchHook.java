package belnodor.hooks;

public final class InterceptTouchHook extends LabeledHook {
    public InterceptTouchHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info, String name) {
        super(info, name, false);
    }
}
