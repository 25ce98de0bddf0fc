/*
 * Labeled hook that reports touches before the normal wrapper call. It statically invokes the
 * configured DetectTouchUtils callback with the SDK id from register 0 and the MotionEvent from
 * the register after the base, then continues with LabeledHook's code.
 */
package belnodor.hooks;

import java.util.Arrays;

import com.safedk.appwrapper.dexInstrumentors.CodeBuilder;
import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;
import com.safedk.appwrapper.dexInstrumentors.WrapperContext;

import belnodor.dex.Opcode;
import belnodor.instruction.Instruction;
import belnodor.reference.MethodReference;

public final class TouchEventHook extends LabeledHook {
    /**
     * Callback method name, for example activityOnTouch as create passes; it must accept (String,
     * MotionEvent) and return void.
     */
    private String touchCallback;

    public TouchEventHook(InstrumentedMethod info, String name, boolean skipHook, String touchCallback) {
        super(info, name, skipHook);
        this.touchCallback = touchCallback;
    }

    @Override
    protected final void emitCall(CodeBuilder builder, WrapperContext ctx, int base) {
        var inner = new MethodReference("Lcom/safedk/android/analytics/brandsafety/DetectTouchUtils;", touchCallback, Arrays.asList("Ljava/lang/String;", "Landroid/view/MotionEvent;"), "V");

        builder.add(Instruction.ofInvoke(Opcode.INVOKE_STATIC, 2, 0, (1 + ctx.getBaseRegister()), 3, 4, 5, inner));

        super.emitCall(builder, ctx, base);
    }
}
