package belnodor.hooks;

public final class NativeAdRenderHook extends MethodHook {
    public NativeAdRenderHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info) {
        super(info);
    }
}
