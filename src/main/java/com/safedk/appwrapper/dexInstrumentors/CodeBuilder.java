/*
 * Appends dex instructions to one list in call order, and getInstructions hands that list out.
 * addLog appends a three-instruction Log.d call sequence, and the constructor keeps nothing of the
 * class it is given.
 */
package com.safedk.appwrapper.dexInstrumentors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.iface.instruction.Instruction;

import belnodor.dex.Opcode;
import belnodor.reference.MethodReference;
import belnodor.reference.StringReference;

/**
 * Collects the instructions of a wrapper body for a method of the given class.
 */
public class CodeBuilder {
    private final List<Instruction> instructions = new ArrayList<>();

    public CodeBuilder(ClassDef classDef) {
    }

    public void add(Instruction instruction) {
        instructions.add(instruction);
    }

    /**
     * Emits android.util.Log.d(sdkId, message), with the tag in v0 and the message in v1.
     */
    public void addLog(String sdkId, String message) {
        // Overwrites v0 and v1, so a caller must not keep live values there across addLog. The
        // invoke then passes exactly those two registers, v0 as tag and v1 as message.
        add(belnodor.instruction.Instruction.ofReference(Opcode.CONST_STRING, 0, new StringReference(sdkId)));
        add(belnodor.instruction.Instruction.ofReference(Opcode.CONST_STRING, 1, new StringReference(message)));
        add(belnodor.instruction.Instruction.ofInvoke(Opcode.INVOKE_STATIC, 2, 0, 1, 0, 0, 0,
                new MethodReference("Landroid/util/Log;", "d", Arrays.asList("Ljava/lang/String;", "Ljava/lang/String;"), "I")));
    }

    public List<Instruction> getInstructions() {
        // Returns the list itself rather than a copy, so later add calls also show up in a list
        // fetched earlier.
        return instructions;
    }
}
