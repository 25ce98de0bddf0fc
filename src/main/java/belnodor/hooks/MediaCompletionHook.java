package belnodor.hooks;

public final class MediaCompletionHook extends LabeledHook {
    public MediaCompletionHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info, String name, boolean skipHook) {
        super(info, name, skipHook);
    }
}
