/*
 * Adapts dexlib2's immutable implementation to this package's interface. The static factory
 * converts any implementation to this type and reuses one that already is.
 */
package belnodor.immutable;

import java.util.List;

import org.jf.dexlib2.iface.ExceptionHandler;
import org.jf.dexlib2.iface.TryBlock;
import org.jf.dexlib2.iface.debug.DebugItem;
import org.jf.dexlib2.iface.instruction.Instruction;

public class ImmutableMethodImplementation extends org.jf.dexlib2.immutable.ImmutableMethodImplementation
        implements belnodor.iface.MethodImplementation {
    public ImmutableMethodImplementation(int registerCount, Iterable<? extends Instruction> instructions,
            List<? extends TryBlock<? extends ExceptionHandler>> tryBlocks, Iterable<? extends DebugItem> debugItems) {
        super(registerCount, instructions, tryBlocks, debugItems);
    }

    /** Null for a method without code. */
    public static ImmutableMethodImplementation of(org.jf.dexlib2.iface.MethodImplementation code) {
        // An instance of this type is returned as it is and null stays null, so converting twice
        // builds nothing new. Other implementations are rebuilt from their register count,
        // instructions, try blocks and debug items.
        if (code == null || code instanceof ImmutableMethodImplementation) {
            return (ImmutableMethodImplementation) code;
        }
        return new ImmutableMethodImplementation(code.getRegisterCount(), code.getInstructions(), code.getTryBlocks(), code.getDebugItems());
    }
}
