package belnodor.hooks;

public final class ServiceHook extends MethodHook {
    public ServiceHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info) {
        super(info);
    }
}
