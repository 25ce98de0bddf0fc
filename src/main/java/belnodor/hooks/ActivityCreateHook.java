/*
 * Adds the onCreate step to an activity wrapper. It calls getIntent on the object in the base
 * register and moves the returned Intent into register 1, ahead of the labeled call that
 * ActivityHook adds.
 */
package belnodor.hooks;

import com.safedk.appwrapper.dexInstrumentors.CodeBuilder;
import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;
import com.safedk.appwrapper.dexInstrumentors.WrapperContext;

import belnodor.dex.Opcode;
import belnodor.instruction.Instruction;
import belnodor.reference.MethodReference;

public final class ActivityCreateHook extends ActivityHook {
    @Override
    protected final void emitBody(CodeBuilder builder, WrapperContext ctx) {
        builder.add(Instruction.ofInvoke(Opcode.INVOKE_VIRTUAL, 1, ctx.getBaseRegister(), 1, 2, 3, 4, new MethodReference("Landroid/app/Activity;", "getIntent", null, "Landroid/content/Intent;")));
        // Register 1 then holds an Intent, the same slot ActivityNewIntentHook fills from its
        // parameter.
        builder.add(Instruction.ofRegister(Opcode.MOVE_RESULT_OBJECT, 1));
    }

    public ActivityCreateHook(InstrumentedMethod info) {
        super(info);
    }
}
