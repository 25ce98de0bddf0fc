/*
 * Turns dex type descriptors and methods into the text keys the registries use: dotted class names
 * for ClassInfoRegistry and SdkRegistry, and "Lowner;->name(params)ret" strings for HookRegistry.
 * Every helper is plain string slicing that expects well-formed descriptors.
 */
package belnodor.util;

import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.util.MethodUtil;

import belnodor.iface.Method;

/**
 * Text forms of dex types and methods.
 */
public final class DexUtils {
    private DexUtils() {}

    /** The parameter types in parentheses, e.g. "(Landroid/content/Intent;I)". */
    public static String parameterList(Method method) {
        // Descriptors are joined without separators, as in a dex method descriptor; a method
        // without parameters gives "()".
        return "(" + String.join("", method.getParameterTypes()) + ")";
    }

    /** Parameters and return type, e.g. "(Landroid/content/Intent;)V". */
    public static String descriptorOf(Method method) {
        return parameterList(method) + method.getReturnType();
    }

    /** "Lcom/a/B$C;" gives "com.a.B$C". */
    public static String classNameOf(String type) {
        // Expects an L...; class descriptor; a one-character primitive such as "I" makes substring
        // throw.
        return type.substring(1, type.length() - 1).replace('/', '.');
    }

    /** The outermost type of a nested type: "Lcom/a/B$C;" gives "Lcom/a/B;". */
    public static String normalizeType(String type) {
        int nested = type.indexOf('$');
        // Cuts at the first '$', so "Lcom/a/B$C$D;" also gives "Lcom/a/B;".
        return nested < 0 ? type : type.substring(0, nested) + ";";
    }

    /** The defining type of a method key "Lcom/a/B;->name(params)ret". */
    public static String ownerOf(String methodKey) {
        // Throws StringIndexOutOfBoundsException when the key has no "->".
        return methodKey.substring(0, methodKey.indexOf("->"));
    }

    public static String toLogString(ClassDef classDef, Method method) {
        // Uses the type of classDef rather than the method's defining class.
        return classDef.getType() + "->" + method.getName() + descriptorOf(method);
    }

    /** Registers the parameters take, without this; long and double take two. */
    public static int parameterRegisterCount(Method method) {
        // Passing true leaves out this, so (JI)V gives 3: two registers for the long and one for
        // the int.
        return MethodUtil.getParameterRegisterCount(method.getParameterTypes(), true);
    }
}
