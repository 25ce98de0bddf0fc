/*
 * Chooses and builds wrappers that replace instrumented dex methods. create matches component
 * flags and the method's name-plus-parameters signature to a specific hook subclass, or falls back
 * to registry-driven SdkMethodHook lookup, or returns null. build lays out a frame with scratch
 * registers below the incoming parameters (five by default), logs the execution, and loads the SDK
 * id into register 0. It then lets subclasses emit code and invokes a companion method named by
 * signature, whose body buildMethod creates from supplied code. A hook created disabled makes
 * build return the untouched implementation and buildMethod return null.
 */
package belnodor.hooks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import com.safedk.appwrapper.dexInstrumentors.CodeBuilder;
import com.safedk.appwrapper.dexInstrumentors.HookType;
import com.safedk.appwrapper.dexInstrumentors.InstrumentationReport;
import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;
import com.safedk.appwrapper.dexInstrumentors.MethodWrapper;
import com.safedk.appwrapper.dexInstrumentors.WrapperContext;

import belnodor.config.ClassInfo;
import belnodor.config.ClassInfoRegistry;
import belnodor.config.HookRegistry;
import belnodor.config.HookSpec;
import belnodor.config.SdkRegistry;
import belnodor.dex.AccessFlag;
import belnodor.dex.Opcode;
import belnodor.iface.Method;
import belnodor.iface.MethodImplementation;
import belnodor.immutable.ImmutableMethod;
import belnodor.immutable.ImmutableMethodImplementation;
import belnodor.immutable.ImmutableMethodParameter;
import belnodor.instruction.Instruction;
import belnodor.reference.MethodReference;
import belnodor.reference.StringReference;
import belnodor.util.DexUtils;

public abstract class MethodHook extends MethodWrapper {
    /**
     * Branches are checked in order and the first match wins, since one class can carry several
     * kind flags (for example both isView and isWebView).
     */
    public static MethodHook create(InstrumentedMethod info) {
        // Signature without return type, for example
        // "dispatchTouchEvent(Landroid/view/MotionEvent;)", the form every comparison below uses.
        String sig = info.method.getName() + DexUtils.parameterList(info.method);
        String owner = DexUtils.classNameOf(info.classDef.getType());
        // ci is only used to skip shouldOverrideUrlLoading hooks when the owner's class info
        // already lists a method of that name.
        ClassInfo ci = ClassInfoRegistry.getInstance().getClassInfo(owner);

        MethodHook result = null;

        // This first pass runs for every method, whether or not its SDK is enabled.
        if (info.isActivity && sig.equals("onNewIntent(Landroid/content/Intent;)")) {
            result = new ActivityNewIntentHook(info);

        } else if (info.isActivity && sig.equals("dispatchTouchEvent(Landroid/view/MotionEvent;)")) {
            result = new TouchEventHook(info, "Activity dispatchTouchEvent", false, "activityOnTouch");

        } else if (info.isWebViewClient
                && sig.equals("shouldOverrideUrlLoading(Landroid/webkit/WebView;Ljava/lang/String;)")
                && !ClassInfoRegistry.getInstance().hasMethod(ci, "shouldOverrideUrlLoading")) {
            result = new UrlLoadingHook(info, "WebViewClient shouldOverrideUrlLoading", false);

        } else if (info.isWebViewClient
                && sig.equals("shouldOverrideUrlLoading(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)")
                && !ClassInfoRegistry.getInstance().hasMethod(ci, "shouldOverrideUrlLoading")) {
            result = new UrlLoadingWithHeadersHook(info, "WebViewClient shouldOverrideUrlLoadingWithHeaders", false);

        } else if (info.isView && info.isWebView && sig.equals("dispatchTouchEvent(Landroid/view/MotionEvent;)")) {
            result = new WebViewTouchHook(info, "WebView dispatchTouchEvent", false);

        } else if (info.isViewGroup && info.method.toString().contains("Lcom/amazon/device/ads")
                && sig.equals("onInterceptTouchEvent(Landroid/view/MotionEvent;)")) {
            result = new InterceptTouchHook(info, "ViewGroup onInterceptTouchEvent");

        } else {
            // With no specific match, registry specs decide; a null here lets the second pass run.
            result = fallback(info);
        }

        if (null != result) {
            return result;
        }

        // second pass, only for methods of enabled SDKs
        if (null != info.baseMethod) {
            String sdk = SdkRegistry.getInstance().normalizeSdkId(info.sdkId);

            // When the normalized SDK is disabled, nothing below runs and create returns null.
            if (SdkRegistry.getInstance().getSdk(sdk).isEnabled()) {
                String name = info.method.getName();
                // Recomputed from the same info, so these hold the same values as in the first
                // pass.
                sig = name + DexUtils.parameterList(info.method);
                owner = DexUtils.classNameOf(info.classDef.getType());
                ci = ClassInfoRegistry.getInstance().getClassInfo(owner);

                if (info.isActivity) {
                    if (sig.equals("onCreate(Landroid/os/Bundle;)")) {
                        return new ActivityCreateHook(info);

                    } else if (sig.equals("onNewIntent(Landroid/content/Intent;)")) {
                        return new ActivityNewIntentHook(info);

                    } else if (sig.equals("dispatchTouchEvent(Landroid/view/MotionEvent;)")) {
                        return new TouchEventHook(info, "Activity dispatchTouchEvent", false, "activityOnTouch");
                    }
                }

                if (info.isService) {
                    // The three service entry points all get the same ServiceHook.
                    if (sig.equals("onStartCommand(Landroid/content/Intent;II)")) {
                        return new ServiceHook(info);

                    } else if (sig.equals("onHandleIntent(Landroid/content/Intent;)")) {
                        return new ServiceHook(info);

                    } else if (sig.equals("onBind(Landroid/content/Intent;)")) {
                        return new ServiceHook(info);
                    }
                }

                if (info.isBroadcastReceiver) {
                    if (sig.equals("onReceive(Landroid/content/Context;Landroid/content/Intent;)")) {
                        return new ReceiverHook(info);
                    }
                }

                if (info.isApplication) {
                    if (sig.equals("onCreate()")) {
                        return new ApplicationOnCreateHook(info);
                    }
                }

                if (info.isWebViewClient) {
                    if (sig.equals("onLoadResource(Landroid/webkit/WebView;Ljava/lang/String;)")) {
                        return new LoadResourceHook(info, "WebViewClient onLoadResource", false);

                    } else if (sig.equals("shouldInterceptRequest(Landroid/webkit/WebView;Ljava/lang/String;)")) {
                        return new InterceptRequestHook(info, "WebViewClient shouldInterceptRequest", false);

                    } else if (sig.equals("shouldInterceptRequest(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)")) {
                        return new InterceptRequestWithHeadersHook(info, "WebViewClient shouldInterceptRequestWithHeaders", false);

                    } else if (sig.equals("onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)")) {
                        return new PageFinishedHook(info, "WebViewClient onPageFinished", false);

                    } else if (sig.equals("shouldOverrideUrlLoading(Landroid/webkit/WebView;Ljava/lang/String;)")) {
                        // If the owner already has shouldOverrideUrlLoading, control falls through
                        // to the later checks and finally to fallback.
                        if (!ClassInfoRegistry.getInstance().hasMethod(ci, "shouldOverrideUrlLoading")) {
                            return new UrlLoadingHook(info, "WebViewClient shouldOverrideUrlLoading", false);

                        }
                    }

                    if (sig.equals("shouldOverrideUrlLoading(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)")) {
                        if (!ClassInfoRegistry.getInstance().hasMethod(ci, "shouldOverrideUrlLoading")) {
                            return new UrlLoadingWithHeadersHook(info, "WebViewClient shouldOverrideUrlLoadingWithHeaders", false);
                        }
                    }
                }

                if (info.isOnCompletionListener) {
                    if (sig.equals("onCompletion(Landroid/media/MediaPlayer;)")) {
                        return new MediaCompletionHook(info, "MediaPlayer.OnCompletionListener onCompletion", false);
                    }
                }

                // Click and touch listeners are hooked only when the method's string form names
                // one of these three SDK packages.
                if (info.isOnClickListener &&
                        (info.method.toString().contains("Lcom/fyber/inneractive/sdk") ||
                                info.method.toString().contains("Lcom/bytedance/sdk/openadsdk") ||
                                info.method.toString().contains("Lcom/inmobi/media"))) {
                    if (sig.equals("onClick(Landroid/view/View;)")) {
                        return new ClickHook(info, "View.OnClickListener onClick", false);
                    }
                }

                if (info.isOnTouchListener &&
                        (info.method.toString().contains("Lcom/fyber/inneractive/sdk") ||
                                info.method.toString().contains("Lcom/bytedance/sdk/openadsdk") ||
                                info.method.toString().contains("Lcom/inmobi/media"))) {
                    if (sig.equals("onTouch(Landroid/view/View;Landroid/view/MotionEvent;)")) {
                        return new TouchHook(info, "View.OnTouchListener onTouch", false);
                    }
                }

                if (info.isView && info.isWebView) {
                    if (sig.equals("dispatchTouchEvent(Landroid/view/MotionEvent;)")) {
                        return new WebViewTouchHook(info, "WebView dispatchTouchEvent", false);
                    }
                }

                if (info.isViewGroup) {
                    // Amazon and ByteDance view groups get the same interception hook; any other
                    // view group falls through.
                    if (info.method.toString().contains("Lcom/amazon/device/ads")) {
                        if (sig.equals("onInterceptTouchEvent(Landroid/view/MotionEvent;)")) {
                            return new InterceptTouchHook(info, "ViewGroup onInterceptTouchEvent");
                        }

                    } else if (info.method.toString().contains("Lcom/bytedance/sdk")) {
                        if (sig.equals("onInterceptTouchEvent(Landroid/view/MotionEvent;)")) {
                            return new InterceptTouchHook(info, "ViewGroup onInterceptTouchEvent");
                        }
                    }
                }

                // Exact descriptor comparison, so subclasses of MaxAdView do not match here.
                if (info.method.getDefiningClass().equals("Lcom/applovin/mediation/ads/MaxAdView;")) {
                    if (name.equals("<init>")) {
                        return new MaxAdViewHook(info);
                    }
                }

                if (info.method.getDefiningClass().equals("Lcom/applovin/mediation/nativeAds/MaxNativeAdLoader;")) {
                    if (name.equals("render")) {
                        return new NativeAdRenderHook(info);
                    }
                }

                if (info.method.getDefiningClass().equals("Lcom/applovin/mediation/adapters/ByteDanceMediationAdapter$RewardedAdListener;")) {
                    // Both end events share one hook class; the label carries the method name, for
                    // example "ByteDanceMediationAdapter.RewardedAdListener onSkippedVideo".
                    if (name.equals("onVideoComplete") || name.equals("onSkippedVideo")) {
                        return new VideoEndHook(info, "ByteDanceMediationAdapter.RewardedAdListener " + name, false);
                    }
                }

                if (info.method.getDefiningClass().equals("Lcom/applovin/mediation/adapters/ByteDanceMediationAdapter$InterstitialAdListener;")) {
                    if (name.equals("onVideoComplete") || name.equals("onSkippedVideo")) {
                        return new VideoEndHook(info, "ByteDanceMediationAdapter.InterstitialAdListener " + name, false);
                    }
                }

                // Each InMobi variant is hooked only if the registry reports the method as
                // instrumentable; the label names the JavaScript call and the third argument names
                // the callback.
                if (HookRegistry.isInstrumentable(info.method) && info.method.toString().contains("Lcom/inmobi/media")) {
                    if (sig.equals("open(Ljava/lang/String;Ljava/lang/String;)")) {
                        return new InMobiMraidHook(info, "mraid.open", "onMraidOpen", false);

                    } else if (sig.equals("openEmbedded(Ljava/lang/String;Ljava/lang/String;)")) {
                        return new InMobiMraidHook(info, "imraid.openEmbedded", "onMraidOpen", false);

                    } else if (sig.equals("openWithoutTracker(Ljava/lang/String;Ljava/lang/String;)")) {
                        return new InMobiMraidHook(info, "imraid.openWithoutTracker", "onMraidOpen", false);

                    } else if (sig.equals("openExternal(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)")) {
                        return new InMobiMraidHook(info, "imraid.openExternal", "onMraidOpen", false);

                    } else if (sig.equals("expand(Ljava/lang/String;Ljava/lang/String;)")) {
                        return new InMobiMraidHook(info, "mraid.expand", "onMraidExpand", false);

                    } else if (sig.equals("customExpand(Ljava/lang/String;Ljava/lang/String;IFZZ)")) {
                        return new InMobiMraidHook(info, "imraid.customExpand", "onMraidExpand", false);
                    }
                }

                if (info.method.getDefiningClass().equals("Lcom/mbridge/msdk/mbsignalcommon/mraid/MraidSignalCommunication;")) {
                    if (sig.equals("open(Ljava/lang/Object;Ljava/lang/String;)")) {
                        return new MbridgeMraidHook(info, "mraid.open", "onMraidOpen", false);

                    } else if (sig.equals("expand(Ljava/lang/Object;Ljava/lang/String;)")) {
                        return new MbridgeMraidHook(info, "mraid.expand", "onMraidExpand", false);
                    }
                }

                if (info.method.getDefiningClass().equals("Lcom/unity3d/services/core/webview/bridge/WebViewBridgeInterface;")) {
                    if (name.equals("<init>")) {
                        return new UnityBridgeHook(info, false);

                    } else if (HookRegistry.isInstrumentable(info.method) && sig.equals("handleInvocation(Ljava/lang/String;)")) {
                        return new InvocationHook(info, "onHandleInvocation", false, "onHandleInvocation", Arrays.asList("Ljava/lang/String;", "Lcom/unity3d/services/core/webview/bridge/WebViewBridgeInterface;", "Ljava/lang/String;"), Arrays.asList(0, 1));
                    }
                }

                // The last resort for enabled SDKs; it may still yield null.
                result = fallback(info);
            }
        }

        // Null means no wrapper should be built for this method.
        return result;
    }

    /**
     * Resolves a hook from registry data. A direct spec for the method wins; otherwise the first
     * candidate type whose normalized owner matches the method's normalized defining class is
     * used, in iteration order. Returns null when neither exists.
     */
    private static MethodHook fallback(InstrumentedMethod info) {
        HookSpec spec = HookRegistry.getInstance().findHook(info.method);
        if (spec != null) {
            return new SdkMethodHook(info, spec);
        }

        Method method = info.method;
        String owner = DexUtils.normalizeType(method.getDefiningClass());

        // first candidate whose declaring type matches the method's class
        String match = null;
        Iterator<String> iterator = HookRegistry.getInstance().getCandidateTypes(method).iterator();
        while (iterator.hasNext()) {
            String candidate = iterator.next();
            if (matchesType(DexUtils.normalizeType(DexUtils.ownerOf(candidate)), owner)) {
                match = candidate;
                break;
            }
        }

        if (match != null) {
            // The spec is looked up again by the matched candidate key.
            HookSpec matched = HookRegistry.getInstance().getHook(match);
            return new SdkMethodHook(info, matched);
        }
        return null;
    }

    /**
     * Starts as Instruction.DEFAULT and is handed to result handling and return emission, so
     * subclasses can set it before emitCall runs.
     */
    protected Instruction pending;

    protected InstrumentedMethod info;

    /**
     * Set from the constructor's enabled flag, inverted; when true the method is left as is.
     */
    private boolean skipHook;
    /**
     * Name of the companion method. buildMethod uses it to declare that method and emitCall uses
     * it as the invoke target, so both refer to the same method.
     */
    String signature;

    protected MethodHook(InstrumentedMethod info) {
        this(info, true, true);
    }

    protected MethodHook(InstrumentedMethod info, byte legacy) {
        this(info, true, true);
    }

    /**
     * When ctor is true and the SDK id is non-empty, the SDK is marked as used in the registry as
     * a side effect of construction.
     */
    protected MethodHook(InstrumentedMethod info, boolean ctor, boolean enabled) {
        this.pending = Instruction.DEFAULT;
        this.info = info;
        this.signature = describe(info.method);
        this.skipHook = !enabled;

        if (ctor && !info.sdkId.isEmpty()) {
            SdkRegistry.getInstance().setSdkUsed(info.sdkId, true);
        }
    }

    /**
     * Both are filled in by build; until then they stay 0, which also affects getRegisterShift.
     */
    private int baseReg = 0;
    private int totalRegs = 0;

    /**
     * Example: an instance method with one object parameter gets baseReg 5 and totalRegs 5+1+1=7.
     * this sits in v5 and the parameter in v6, leaving v0 to v4 as scratch.
     */
    public final MethodImplementation build() {
        if (skipHook) {
            return info.method.getImplementation();
        }

        baseReg = regsNeeded();
        totalRegs = paramSlots(baseReg);

        var ctx = new WrapperContext(this, info.method, baseReg);
        var builder = new CodeBuilder(info.classDef);

        // The log entry is the first emitted code, so it runs before any subclass prologue.
        builder.addLog(info.sdkId, "Execution> " + DexUtils.toLogString(info.classDef, info.method));

        emitPrologue(builder, ctx);

        // Written after the prologue, so register 0 holds the SDK id string for everything
        // emitCall emits; TouchEventHook passes it as its callback's String argument.
        builder.add(Instruction.ofReference(Opcode.CONST_STRING, 0, new StringReference(info.sdkId)));

        emitCall(builder, ctx, baseReg);

        // Each build records one execution entry; hookName is passed as it stands and may be null.
        InstrumentationReport.getInstance().record(info.classDef.getType(), info.method, info.sdkId, HookType.EXECUTION, hookName);

        // The wrapper has no try blocks and no debug info.
        return new ImmutableMethodImplementation(totalRegs, builder.getInstructions(), null, null);
    }

    protected void emitPrologue(CodeBuilder builder, WrapperContext ctx) {}

    String hookName = null;

    protected String describe(Method sourceMethod) {
        return buildWrapperName(null, sourceMethod.getDefiningClass(), sourceMethod.getName(), DexUtils.descriptorOf(sourceMethod));
    }

    /**
     * Frame size is the scratch registers plus the parameter registers plus one for this on
     * instance methods; static methods add nothing.
     */
    private int paramSlots(int base) {
        boolean isStatic = AccessFlag.STATIC.isSet(info.method.getAccessFlags());
        int instance = isStatic ? 0 : 1;

        return base + DexUtils.parameterRegisterCount(info.method) + instance;
    }

    /**
     * Declares the companion method on the same class, taking name, parameter types, return type
     * and annotations from the original. Only the public, private, protected and static bits are
     * copied; any other access flag is not set.
     */
    public Method buildMethod(MethodImplementation code) {
        if (skipHook) {
            return null;
        }

        boolean isStatic = AccessFlag.STATIC.isSet(info.method.getAccessFlags());
        boolean isPublic = AccessFlag.PUBLIC.isSet(info.method.getAccessFlags());
        boolean isPrivate = AccessFlag.PRIVATE.isSet(info.method.getAccessFlags());
        boolean isProtected = AccessFlag.PROTECTED.isSet(info.method.getAccessFlags());
        var paramList = new ArrayList<ImmutableMethodParameter>();

        int i = 0;

        for (CharSequence param : info.method.getParameterTypes()) {
            // Parameters are named p0, p1 and so on, by position.
            paramList.add(new ImmutableMethodParameter(param.toString(), null, "p" + i++));
        }

        var access = ((isPublic ? AccessFlag.PUBLIC.getValue() : 0) |
                (isPrivate ? AccessFlag.PRIVATE.getValue() : 0) |
                (isProtected ? AccessFlag.PROTECTED.getValue() : 0) |
                (isStatic ? AccessFlag.STATIC.getValue() : 0));

        // Register count, instructions, try blocks and debug items of the given code are copied
        // into a new implementation.
        return new ImmutableMethod(info.method.getDefiningClass(), signature, paramList, info.method.getReturnType(), access, info.method.getAnnotations(), new ImmutableMethodImplementation(code.getRegisterCount(), code.getInstructions(), code.getTryBlocks(), code.getDebugItems()));
    }

    /**
     * Number of scratch registers placed below the parameters. Subclasses that emit code touching
     * higher registers must raise this so scratch registers do not overlap the parameters.
     */
    protected int regsNeeded() {
        return 5;
    }

    /**
     * Offset between the wrapper's frame size and the source method's register count. It reads
     * baseReg, so it is only meaningful after build has set it; with a frame of 7 and a source
     * count of 3 the shift is 4.
     */
    @Override
    protected int getRegisterShift(Method sourceMethod) {
        return (paramSlots(baseReg) - registersOf(sourceMethod));
    }

    /**
     * Forwards all incoming parameter registers, starting at baseReg, to the companion method with
     * a range invoke. Static methods use invoke-static, private ones invoke-direct, and all others
     * invoke-virtual.
     */
    protected void emitCall(CodeBuilder builder, WrapperContext ctx, int base) {
        boolean isStatic = AccessFlag.STATIC.isSet(info.method.getAccessFlags());
        int instance = isStatic ? 0 : 1;
        boolean isPrivate = AccessFlag.PRIVATE.isSet(info.method.getAccessFlags());
        var paramList = new ArrayList<ImmutableMethodParameter>();
        int i = 0;

        for (CharSequence param : info.method.getParameterTypes()) {
            paramList.add(new ImmutableMethodParameter(param.toString(), null, "p" + i++));
        }

        var inner = new MethodReference(info.method.getDefiningClass(), signature, paramList, info.method.getReturnType());
        // Example: an instance method with two single-register parameters and baseReg 5 invokes
        // the range v5 to v7, a count of 3.
        var invoke = Instruction.ofInvokeRange(isStatic ? Opcode.INVOKE_STATIC_RANGE : (isPrivate ? Opcode.INVOKE_DIRECT_RANGE : Opcode.INVOKE_VIRTUAL_RANGE), baseReg, (DexUtils.parameterRegisterCount(info.method) + instance), inner);

        builder.add(invoke);

        // Register 2 is the scratch register that holds the call's result for the return that
        // follows.
        emitResultHandling(builder, inner, pending, 2, false);
        emitReturn(builder, pending, info.method.getReturnType(), 2);
    }
}
