package belnodor.hooks;

public final class WebViewTouchHook extends LabeledHook {
    public WebViewTouchHook(com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod info, String name, boolean skipHook) {
        super(info, name, skipHook);
    }
}
