package belnodor.hooks;

public class GenericHook extends MethodHook {
    public GenericHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info, boolean skipHook) {
        super(info, true, !skipHook);
    }
}
