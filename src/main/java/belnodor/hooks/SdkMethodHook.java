/*
 * Generic wrapper built from a registry HookSpec. Its constructor registers the spec's primary and
 * secondary targets with HookRegistry for this method, each only when non-null. emitCall simply
 * defers to GenericHook.
 */
package belnodor.hooks;

import com.safedk.appwrapper.dexInstrumentors.CodeBuilder;
import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;
import com.safedk.appwrapper.dexInstrumentors.WrapperContext;

import belnodor.config.HookRegistry;
import belnodor.config.HookSpec;

public final class SdkMethodHook extends GenericHook {
    @Override
    protected final void emitCall(CodeBuilder builder, WrapperContext ctx, int base) {
        super.emitCall(builder, ctx, base);
    }

    public SdkMethodHook(InstrumentedMethod info, HookSpec targets) {
        // The two target registrations happen here as a side effect, so creating the hook is
        // enough to record them.
        super(info, false);

        if (targets.getTarget() != null) {
            HookRegistry.getInstance().addTarget(info, targets.getTarget());
        }

        if (targets.getSecondaryTarget() != null) {
            HookRegistry.getInstance().addTarget(info, targets.getSecondaryTarget());
        }
    }
}
