package belnodor.hooks;

public final class UnityBridgeHook extends MethodHook {
    public UnityBridgeHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info, boolean skipHook) {
        super(info, true, !skipHook);
    }
}
