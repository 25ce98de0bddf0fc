package belnodor.hooks;

public final class VideoEndHook extends LabeledHook {
    public VideoEndHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info, String name, boolean skipHook) {
        super(info, name, skipHook);
    }
}
