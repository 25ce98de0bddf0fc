package belnodor.hooks;

public final class ReceiverHook extends MethodHook {
    public ReceiverHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info) {
        super(info);
    }
}
