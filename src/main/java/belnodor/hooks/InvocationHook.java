/*
 * Makes a labeled hook emit a static callback invocation and then fall through to the parent's
 * call emission. The callback name, its parameter types and the register offsets are fixed at
 * construction. The static helpers build the common two-parameter form that the mraid subclasses
 * use.
 */
package belnodor.hooks;

import java.util.Arrays;
import java.util.List;

import com.safedk.appwrapper.dexInstrumentors.CodeBuilder;
import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;
import com.safedk.appwrapper.dexInstrumentors.WrapperContext;

import belnodor.dex.AccessFlag;
import belnodor.dex.Opcode;
import belnodor.instruction.Instruction;
import belnodor.reference.MethodReference;

/**
 * Before the wrapped call, passes v0, which holds the SDK id, and the registers at the given
 * offsets from the base register to a static callback of CALLBACKS with the given parameter types.
 */
public class InvocationHook extends LabeledHook {
    static final String CALLBACKS = "Lcom/safedk/android/analytics/brandsafety/BridgeCallbacks;";

    private final String callback;
    private final List<String> types;
    private final List<Integer> offsets;

    public InvocationHook(InstrumentedMethod info, String name, boolean skipHook,
            String callback, List<String> types, List<Integer> offsets) {
        super(info, name, skipHook);
        this.callback = callback;
        this.types = types;
        this.offsets = offsets;
    }

    /** The SDK id and the first two parameters of the method, the form the mraid callbacks take. */
    static List<String> leadingTypes(InstrumentedMethod info) {
        List<? extends CharSequence> params = info.method.getParameterTypes();
        // Throws IndexOutOfBoundsException for a method with fewer than two parameters.
        return Arrays.asList("Ljava/lang/String;", params.get(0).toString(), params.get(1).toString());
    }

    /** The offsets of the first two parameters from the base register, past this. */
    static List<Integer> leadingOffsets(InstrumentedMethod info) {
        // For a static method this gives offsets [0, 1]; for an instance method it gives [1, 2].
        int first = AccessFlag.STATIC.isSet(info.method.getAccessFlags()) ? 0 : 1;
        return Arrays.asList(first, first + 1);
    }

    @Override
    protected final void emitCall(CodeBuilder builder, WrapperContext ctx, int base) {
        // regs[0] stays 0, which is v0 holding the SDK id. Five slots is format 35c's maximum, so
        // at most four offsets fit.
        int[] regs = new int[5];
        for (int i = 0; i < offsets.size(); i++) {
            // Offsets are added to ctx's base register; the base argument is not used here and is
            // only passed on to the parent.
            regs[i + 1] = ctx.getBaseRegister() + offsets.get(i);
        }
        var inner = new MethodReference(CALLBACKS, callback, types, "V");
        // The count is the offsets plus v0; slots past the count stay 0 and the instruction does
        // not read them.
        builder.add(Instruction.ofInvoke(Opcode.INVOKE_STATIC, offsets.size() + 1, regs[0], regs[1], regs[2], regs[3], regs[4], inner));

        // Runs after the callback is added, so the callback comes before whatever the parent
        // emits.
        super.emitCall(builder, ctx, base);
    }
}
