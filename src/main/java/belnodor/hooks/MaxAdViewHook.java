package belnodor.hooks;

public final class MaxAdViewHook extends MethodHook {
    public MaxAdViewHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info) {
        super(info);
    }
}
