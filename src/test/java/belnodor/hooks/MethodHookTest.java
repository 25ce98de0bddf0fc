/*
 * Checks which hook MethodHook.create picks for a method, based on the class's base types, the
 * loaded SDK list and the hooks file. It also checks the code that the chosen hook's build and
 * buildMethod produce. Each test writes its registries through TestDex.load, wraps a method in an
 * InstrumentedMethod, and inspects the result. Generated code is compared as text lines from text,
 * so each assertion shows opcode, registers and reference together.
 */
package belnodor.hooks;

import static belnodor.TestDex.PUBLIC;
import static belnodor.TestDex.cls;
import static belnodor.TestDex.method;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.jf.dexlib2.AccessFlags;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.instruction.FiveRegisterInstruction;
import org.jf.dexlib2.iface.instruction.OneRegisterInstruction;
import org.jf.dexlib2.iface.instruction.ReferenceInstruction;
import org.jf.dexlib2.iface.instruction.RegisterRangeInstruction;
import org.jf.dexlib2.iface.instruction.TwoRegisterInstruction;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;

import belnodor.TestDex;
import belnodor.config.HookRegistry;
import belnodor.iface.Method;
import belnodor.iface.MethodImplementation;
import belnodor.immutable.ImmutableMethod;

public class MethodHookTest {
    private static final String OBJECT = "Ljava/lang/Object;";
    private static final String INTENT = "Landroid/content/Intent;";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Bare platform bases with no methods. They are passed to load so the registry knows them as
     * ancestors of the app classes.
     */
    private final ClassDef activity = cls("Landroid/app/Activity;", OBJECT);
    private final ClassDef webViewClient = cls("Landroid/webkit/WebViewClient;", OBJECT);

    private MethodHook create(ClassDef owner, ImmutableMethod method) {
        return MethodHook.create(new InstrumentedMethod(owner, method));
    }

    /** An instruction as "opcode registers reference", e.g. "invoke-static v0 v1 Lcom/a/B;->c()V". */
    private static String text(Instruction i) {
        // Parts are appended by interface, so an instruction of several kinds contributes each
        // part. A move shows register A then B, as in "move-object v1 v6". A five-register invoke
        // lists only its first getRegisterCount registers. A range invoke shows start+count, as in
        // "v5+2".
        StringBuilder text = new StringBuilder(i.getOpcode().name);
        if (i instanceof OneRegisterInstruction r) {
            text.append(" v").append(r.getRegisterA());
        }
        if (i instanceof TwoRegisterInstruction r) {
            text.append(" v").append(r.getRegisterB());
        }
        if (i instanceof FiveRegisterInstruction r) {
            int[] regs = {r.getRegisterC(), r.getRegisterD(), r.getRegisterE(), r.getRegisterF(), r.getRegisterG()};
            Arrays.stream(regs, 0, r.getRegisterCount()).forEach(reg -> text.append(" v").append(reg));
        }
        if (i instanceof RegisterRangeInstruction r) {
            text.append(" v").append(r.getStartRegister()).append("+").append(r.getRegisterCount());
        }
        if (i instanceof ReferenceInstruction r) {
            text.append(" ").append(r.getReference());
        }
        return text.toString();
    }

    private static List<String> texts(MethodImplementation code) {
        // The lines keep the instruction order of the code.
        return ((List<? extends Instruction>) code.getInstructions()).stream().map(MethodHookTest::text).collect(Collectors.toList());
    }

    @Test
    public void activityHooksDependOnThePassAndTheSdk() throws Exception {
        ImmutableMethod newIntent = method("Lcom/app/Main;", PUBLIC, "V", "onNewIntent", INTENT);
        ImmutableMethod create = method("Lcom/ads/AdActivity;", PUBLIC, "V", "onCreate", "Landroid/os/Bundle;");
        ClassDef main = cls("Lcom/app/Main;", "Landroid/app/Activity;", newIntent);
        ClassDef ad = cls("Lcom/ads/AdActivity;", "Landroid/app/Activity;", create);

        // With the flag false for com.ads, the app's own onNewIntent still gets
        // ActivityNewIntentHook, but onCreate in the ads activity gets no hook.
        TestDex.load(dir.getRoot(), "ads false com.ads\n", "", activity, main, ad);
        assertTrue(create(main, newIntent) instanceof ActivityNewIntentHook);
        assertNull(create(ad, create));

        // Reloading with the flag true, and with the id in capitals, gives onCreate
        // ActivityCreateHook. The same class objects are reused; only the registries change.
        TestDex.load(dir.getRoot(), "ADS true com.ads\n", "", activity, main, ad);
        assertTrue(create(ad, create) instanceof ActivityCreateHook);
    }

    @Test
    public void urlLoadingIsSkippedWhenASuperclassDeclaresIt() throws Exception {
        String[] params = {"Landroid/webkit/WebView;", "Ljava/lang/String;"};
        ImmutableMethod base = method("Lcom/app/Base;", PUBLIC, "Z", "shouldOverrideUrlLoading", params);
        ImmutableMethod sub = method("Lcom/app/Sub;", PUBLIC, "Z", "shouldOverrideUrlLoading", params);
        ClassDef baseClass = cls("Lcom/app/Base;", "Landroid/webkit/WebViewClient;", base);
        ClassDef subClass = cls("Lcom/app/Sub;", "Lcom/app/Base;", sub);
        // Base extends WebViewClient directly and Sub extends Base, and both declare
        // shouldOverrideUrlLoading with the same parameters.
        TestDex.load(dir.getRoot(), "", "", webViewClient, baseClass, subClass);

        assertTrue(create(baseClass, base) instanceof UrlLoadingHook);
        // Only Base's declaration is hooked; the override in Sub yields null.
        assertNull(create(subClass, sub));
    }

    @Test
    public void registryFallbackByExactKeyAndByOuterType() throws Exception {
        ImmutableMethod load = method("Lcom/net/Net;", PUBLIC, "V", "load", "Ljava/lang/String;");
        ImmutableMethod inner = method("Lcom/net/Net$1;", PUBLIC, "V", "load", "Ljava/lang/String;");
        ImmutableMethod other = method("Lcom/app/Other;", PUBLIC, "V", "load", "Ljava/lang/String;");
        // No classes are loaded and the SDK list is empty, so only the hooks file can select a
        // hook here. Its single line is a method key followed by two target names.
        TestDex.load(dir.getRoot(), "", "Lcom/net/Net;->load(Ljava/lang/String;)V netTarget netSecond\n");

        assertTrue(create(cls("Lcom/net/Net;", OBJECT), load) instanceof SdkMethodHook);
        // getTargets has one entry per target name, in file order. Each entry is the method's
        // string form, a space, and the name.
        assertEquals(List.of(load + " netTarget", load + " netSecond"), HookRegistry.getInstance().getTargets());
        // Net$1 has no line of its own, yet it still gets a hook through its outer type Net. Other
        // matches neither and gets null.
        assertTrue(create(cls("Lcom/net/Net$1;", OBJECT), inner) instanceof SdkMethodHook);
        assertNull(create(cls("Lcom/app/Other;", OBJECT), other));
    }

    @Test
    public void buildForwardsToTheRenamedCopy() throws Exception {
        ImmutableMethod newIntent = method("Lcom/ads/Main;", PUBLIC, "V", "onNewIntent", INTENT);
        ImmutableMethod sum = method("Lcom/ads/Main;", PUBLIC | AccessFlags.STATIC.getValue(), "J", "sum", "J", "I");
        ClassDef main = cls("Lcom/ads/Main;", "Landroid/app/Activity;", newIntent, sum);
        TestDex.load(dir.getRoot(), "ads true com.ads\n", "Lcom/ads/Main;->sum(JI)J sumTarget\n", activity, main);
        MethodHook hook = create(main, newIntent);
        MethodImplementation code = hook.build();

        String copy = hook.buildMethod(newIntent.getImplementation()).getName();
        // 7 is the copy's 3 code registers plus 4 more. The incoming this and Intent occupy the
        // top two registers, v5 and v6.
        assertEquals(7, code.getRegisterCount());
        // v0 and v1 serve as scratch for the log call, and v1 then receives a copy of the Intent
        // from v6. The call to the copy still reads this and the Intent from the incoming v5 and
        // v6.
        assertEquals(List.of(
                "const-string v0 ads",
                "const-string v1 Execution> Lcom/ads/Main;->onNewIntent(Landroid/content/Intent;)V",
                "invoke-static v0 v1 Landroid/util/Log;->d(Ljava/lang/String;Ljava/lang/String;)I",
                "const-string v0 ads",
                "move-object v1 v6",
                "invoke-virtual/range v5+2 Lcom/ads/Main;->" + copy + "(Landroid/content/Intent;)V",
                "return-void"), texts(code));

        MethodHook sumHook = create(main, sum);
        code = sumHook.build();
        String sumCopy = sumHook.buildMethod(sum.getImplementation()).getName();
        // For static (J, I) the parameters take three words, a long pair and an int, in v5 to v7.
        // In both cases the count is the copy's 3 registers plus 2 plus the parameter words: 2 for
        // this and the Intent, 3 for the long and the int.
        assertEquals(8, code.getRegisterCount());
        // subList(4, 7) skips the first four lines, which are the log call and the reload of the
        // id as in the first expectation. The wide result lands in v2 and v3 and is returned from
        // v2.
        assertEquals(List.of("invoke-static/range v5+3 Lcom/ads/Main;->" + sumCopy + "(JI)J", "move-result-wide v2", "return-wide v2"),
                texts(code).subList(4, 7));
    }

    @Test
    public void buildMethodKeepsTheCodeUnderTheNewNameWithFourFlags() throws Exception {
        int flags = PUBLIC | AccessFlags.FINAL.getValue() | AccessFlags.SYNCHRONIZED.getValue() | AccessFlags.STATIC.getValue();
        ImmutableMethod run = method("Lcom/net/Net;", flags, "V", "run");
        TestDex.load(dir.getRoot(), "", "Lcom/net/Net;->run()V t\n");
        // buildMethod takes the implementation to keep and returns a method under a new name.
        Method copy = create(cls("Lcom/net/Net;", OBJECT), run).buildMethod(run.getImplementation());

        assertNotEquals("run", copy.getName());
        // Of the four flags, only public and static survive on the copy; final and synchronized
        // are dropped.
        assertEquals(PUBLIC | AccessFlags.STATIC.getValue(), copy.getAccessFlags());
        // The instruction lists must be equal element by element, in order, and the register count
        // must match too.
        assertEquals(run.getImplementation().getInstructions(), copy.getImplementation().getInstructions());
        assertEquals(run.getImplementation().getRegisterCount(), copy.getImplementation().getRegisterCount());
    }

    @Test
    public void callbackHooksPassTheSdkIdAndParameters() throws Exception {
        String string = "Ljava/lang/String;";
        String bridge = "Lcom/unity3d/services/core/webview/bridge/WebViewBridgeInterface;";
        ImmutableMethod open = method("Lcom/inmobi/media/Ad;", PUBLIC, "V", "open", string, string);
        ImmutableMethod invoke = method(bridge, PUBLIC, "V", "handleInvocation", string);
        // The hooks file is empty, so both hooks below are chosen without it, from the SDK ids and
        // the classes and methods given.
        TestDex.load(dir.getRoot(), "inmobi true com.inmobi\nunity true com.unity3d\n", "");

        MethodHook mraid = create(cls("Lcom/inmobi/media/Ad;", OBJECT), open);
        assertTrue(mraid instanceof InMobiMraidHook);
        // Index 4 is the first instruction after the log prefix. The callback gets the SDK id from
        // v0, then the two incoming strings from v6 and v7, since this sits in v5.
        assertEquals("invoke-static v0 v6 v7 " + InvocationHook.CALLBACKS + "->onMraidOpen(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
                texts(mraid.build()).get(4));
        MethodHook invocation = create(cls(bridge, OBJECT), invoke);
        assertTrue(invocation instanceof InvocationHook);
        // For the bridge method the callback also receives this from v5, and its descriptor lists
        // the bridge type between the id and the string.
        assertEquals("invoke-static v0 v5 v6 " + InvocationHook.CALLBACKS + "->onHandleInvocation(Ljava/lang/String;" + bridge + "Ljava/lang/String;)V",
                texts(invocation.build()).get(4));
    }
}
