package belnodor.hooks;

public final class MbridgeMraidHook extends InvocationHook {
    public MbridgeMraidHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info, String name, String callback, boolean skipHook) {
        super(info, name, skipHook, callback, leadingTypes(info), leadingOffsets(info));
    }
}
