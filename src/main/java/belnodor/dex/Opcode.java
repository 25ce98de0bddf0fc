/*
 * Mirrors dexlib2 opcodes by name. Each constant resolves its counterpart with valueOf when the
 * enum initializes, so an unmatched name fails with an exception at that point.
 */
package belnodor.dex;

/**
 * The opcodes the wrappers emit, each standing for dexlib2's opcode of the same name.
 */
public enum Opcode {
    CONST_STRING, MOVE_OBJECT, MOVE_RESULT, MOVE_RESULT_WIDE, MOVE_RESULT_OBJECT,
    RETURN_VOID, RETURN, RETURN_WIDE, RETURN_OBJECT,
    INVOKE_VIRTUAL, INVOKE_STATIC, INVOKE_VIRTUAL_RANGE, INVOKE_DIRECT_RANGE, INVOKE_STATIC_RANGE;

    public final org.jf.dexlib2.Opcode dexOpcode = org.jf.dexlib2.Opcode.valueOf(name());
}
