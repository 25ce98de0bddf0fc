/*
 * Gives the wrappers one place to build dexlib2 immutable instructions from this package's opcode
 * enum. Each factory fixes one instruction format and unwraps the enum to dexlib2's opcode.
 */
package belnodor.instruction;

import org.jf.dexlib2.iface.reference.Reference;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction11x;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction12x;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction21c;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction35c;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction3rc;

import belnodor.dex.Opcode;

/**
 * A dex instruction, and the factories for the formats the wrappers emit.
 */
public interface Instruction extends org.jf.dexlib2.iface.instruction.Instruction {
    /** No pending instruction. */
    Instruction DEFAULT = null;

    /** Format 35c: count registers out of c, d, e, f, g. */
    static org.jf.dexlib2.iface.instruction.Instruction ofInvoke(Opcode opcode, int count, int c, int d, int e, int f, int g, Reference reference) {
        // Registers past count are not read, so callers pad them with 0; each of c to g is a
        // four-bit field, reaching only v0 to v15.
        return new ImmutableInstruction35c(opcode.dexOpcode, count, c, d, e, f, g, reference);
    }

    /** Format 3rc: count registers from start. */
    static org.jf.dexlib2.iface.instruction.Instruction ofInvokeRange(Opcode opcode, int start, int count, Reference reference) {
        // Covers registers start through start + count - 1 in order, which avoids 35c's limits of
        // five registers and v15.
        return new ImmutableInstruction3rc(opcode.dexOpcode, start, count, reference);
    }

    /** Format 11x. */
    static org.jf.dexlib2.iface.instruction.Instruction ofRegister(Opcode opcode, int register) {
        // One eight-bit register, the shape used by move-result and return.
        return new ImmutableInstruction11x(opcode.dexOpcode, register);
    }

    /** Format 12x: into a, from b. */
    static org.jf.dexlib2.iface.instruction.Instruction ofRegisterPair(Opcode opcode, int a, int b) {
        // Both registers are four-bit fields, so only v0 to v15 fit.
        return new ImmutableInstruction12x(opcode.dexOpcode, a, b);
    }

    /** Format 21c. */
    static org.jf.dexlib2.iface.instruction.Instruction ofReference(Opcode opcode, int register, Reference reference) {
        // One eight-bit register plus a reference, the shape const-string takes.
        return new ImmutableInstruction21c(opcode.dexOpcode, register, reference);
    }
}
