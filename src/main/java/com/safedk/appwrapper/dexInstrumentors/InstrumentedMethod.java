/*
 * Works out once, at construction, which platform base types the method's class has and which SDK
 * package holds it, so later stages read final fields instead of asking the registries again. The
 * class type is turned into a class name and its set of known types is fetched. Each flag is then
 * a membership test on that set.
 */
package com.safedk.appwrapper.dexInstrumentors;

import java.util.Set;

import org.jf.dexlib2.iface.ClassDef;

import belnodor.config.ClassInfoRegistry;
import belnodor.config.SdkRegistry;
import belnodor.iface.Method;
import belnodor.util.DexUtils;

/**
 * A method to instrument, with what its class is in the type hierarchy and the SDK it belongs to.
 */
public class InstrumentedMethod {
    public final ClassDef classDef;
    public final Method method;
    /** Id of the SDK whose package holds the class, "" for none. */
    public final String sdkId;
    /** The method itself when its class belongs to a listed SDK, else null. */
    public final Method baseMethod;

    public final boolean isActivity;
    public final boolean isService;
    public final boolean isBroadcastReceiver;
    public final boolean isApplication;
    public final boolean isView;
    public final boolean isViewGroup;
    public final boolean isWebView;
    public final boolean isWebViewClient;
    public final boolean isOnClickListener;
    public final boolean isOnTouchListener;
    public final boolean isOnCompletionListener;

    public InstrumentedMethod(ClassDef classDef, Method method) {
        this.classDef = classDef;
        this.method = method;
        String className = DexUtils.classNameOf(classDef.getType());
        // The flags reflect only what ClassInfoRegistry was last loaded with. Nested listener
        // interfaces are matched by their $-separated binary names, such as
        // android.view.View$OnClickListener.
        Set<String> types = ClassInfoRegistry.getInstance().typesOf(className);
        isActivity = types.contains("android.app.Activity");
        isService = types.contains("android.app.Service");
        isBroadcastReceiver = types.contains("android.content.BroadcastReceiver");
        isApplication = types.contains("android.app.Application");
        isView = types.contains("android.view.View");
        isViewGroup = types.contains("android.view.ViewGroup");
        isWebView = types.contains("android.webkit.WebView");
        isWebViewClient = types.contains("android.webkit.WebViewClient");
        isOnClickListener = types.contains("android.view.View$OnClickListener");
        isOnTouchListener = types.contains("android.view.View$OnTouchListener");
        isOnCompletionListener = types.contains("android.media.MediaPlayer$OnCompletionListener");
        sdkId = SdkRegistry.getInstance().sdkIdOf(className);
        // isEmpty is called without a null check, so sdkIdOf must return a non-null id. An empty
        // id leaves baseMethod null.
        baseMethod = sdkId.isEmpty() ? null : method;
    }
}
