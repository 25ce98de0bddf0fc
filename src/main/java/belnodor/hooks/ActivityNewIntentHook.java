/*
 * Activity hook for onNewIntent. It copies the register just after the base register, which in the
 * wrapper frame is the first parameter (the new Intent), into register 1 before the shared labeled
 * call.
 */
package belnodor.hooks;

import com.safedk.appwrapper.dexInstrumentors.CodeBuilder;
import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;
import com.safedk.appwrapper.dexInstrumentors.WrapperContext;

import belnodor.dex.Opcode;
import belnodor.instruction.Instruction;

public final class ActivityNewIntentHook extends ActivityHook {
    @Override
    protected final void emitBody(CodeBuilder builder, WrapperContext ctx) {
        builder.add(Instruction.ofRegisterPair(Opcode.MOVE_OBJECT, 1, (ctx.getBaseRegister() + 1)));
    }
    public ActivityNewIntentHook(InstrumentedMethod info) {
        super(info);
    }
}
