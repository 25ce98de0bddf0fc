/*
 * Base for activity hooks. emitCall first lets the subclass emit its body, then appends the
 * inherited labeled-hook call, so subclass instructions always come first. The label is "Activity
 * " plus the method name, for example "Activity onCreate".
 */
package belnodor.hooks;

import com.safedk.appwrapper.dexInstrumentors.CodeBuilder;
import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;
import com.safedk.appwrapper.dexInstrumentors.WrapperContext;

public abstract class ActivityHook extends LabeledHook {
    @Override
    protected final void emitCall(CodeBuilder builder, WrapperContext ctx, int base) {
        emitBody(builder, ctx);

        super.emitCall(builder, ctx, base);
    }

    public ActivityHook(InstrumentedMethod info) {
        super(info, activityLabel(info), false, false);
    }

    private static String activityLabel(InstrumentedMethod info) {
        return "Activity " + info.method.getName();
    }

    /**
     * Must leave whatever the following labeled call expects in its registers; both shown
     * subclasses write register 1.
     */
    protected abstract void emitBody(CodeBuilder builder, WrapperContext ctx);
}
