/*
 * Holds the steps that forwarding bodies share: reading the source method's register count, moving
 * the forwarded call's result into a register, emitting the matching return, and naming the
 * renamed copy. Opcode choice comes from the first character of a type descriptor, so the result
 * and return helpers agree on plain, wide and object forms. A subclass supplies the extra register
 * count through getRegisterShift, and a pending instruction is emitted by emitReturn just before
 * the return itself.
 */
package com.safedk.appwrapper.dexInstrumentors;

import org.jf.dexlib2.immutable.instruction.ImmutableInstruction10x;

import belnodor.dex.Opcode;
import belnodor.iface.Method;
import belnodor.instruction.Instruction;
import belnodor.reference.MethodReference;

/**
 * Base of the wrappers that replace a method's body with one that forwards to a renamed copy.
 */
public abstract class MethodWrapper {
    /** Registers the wrapper has beyond those of the source method. */
    protected abstract int getRegisterShift(Method sourceMethod);

    /** The register count of the source method's code, 0 without code. */
    protected int registersOf(Method sourceMethod) {
        // A method without code, such as an abstract or native one, counts as 0 registers.
        return sourceMethod.getImplementation() == null ? 0 : sourceMethod.getImplementation().getRegisterCount();
    }

    /**
     * Moves the result of the called method into register, by its return type; nothing for void or
     * when discard is set. A pending instruction waits for emitReturn.
     */
    protected void emitResultHandling(CodeBuilder builder, MethodReference called, Instruction pending, int register, boolean discard) {
        char kind = called.getReturnType().charAt(0);
        if (discard || kind == 'V') {
            return;
        }
        builder.add(Instruction.ofRegister(byKind(kind, Opcode.MOVE_RESULT, Opcode.MOVE_RESULT_WIDE, Opcode.MOVE_RESULT_OBJECT), register));
    }

    /** Emits the pending instruction, if any, then the return of returnType from register. */
    protected void emitReturn(CodeBuilder builder, Instruction pending, String returnType, int register) {
        // Instruction.DEFAULT marks that nothing is pending, and it is compared by identity.
        if (pending != Instruction.DEFAULT) {
            builder.add(pending);
        }
        char kind = returnType.charAt(0);
        if (kind == 'V') {
            builder.add(new ImmutableInstruction10x(Opcode.RETURN_VOID.dexOpcode));
            return;
        }
        builder.add(Instruction.ofRegister(byKind(kind, Opcode.RETURN, Opcode.RETURN_WIDE, Opcode.RETURN_OBJECT), register));
    }

    /** The opcode for a value whose type starts with kind: long and double are wide, classes and arrays objects. */
    private static Opcode byKind(char kind, Opcode plain, Opcode wide, Opcode object) {
        // Every other first character (Z, B, S, C, I, F) maps to plain. V never reaches this
        // method, because both callers return early for it.
        return kind == 'J' || kind == 'D' ? wide : (kind == 'L' || kind == '[' ? object : plain);
    }

    /**
     * The name of a method's renamed copy: a valid dex name, the same on every run, unique for the
     * class, name and descriptor. The prefix defaults to "wrapped".
     */
    protected static String buildWrapperName(String prefix, String definingClass, String name, String descriptor) {
        String key = definingClass + "->" + name + descriptor;
        // Angle brackets are removed, so <init> becomes init. The hex of the key's hashCode
        // separates overloads: prefix null and name run give wrapped$run$ followed by that hex.
        return (prefix == null ? "wrapped" : prefix) + "$" + name.replace("<", "").replace(">", "") + "$"
                + Integer.toHexString(key.hashCode());
    }

    /** True when both are the same type. */
    protected static boolean matchesType(String type, String other) {
        return type != null && type.equals(other);
    }
}
