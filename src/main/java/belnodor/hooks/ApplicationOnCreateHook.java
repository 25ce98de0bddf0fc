package belnodor.hooks;

public final class ApplicationOnCreateHook extends MethodHook {
    public ApplicationOnCreateHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info) {
        super(info);
    }
}
