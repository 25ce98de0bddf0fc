/*
 * Adapts dexlib2's immutable method to this package's Method interface, so its code is always this
 * package's implementation type. The static factory copies any dexlib2 method field by field,
 * converting its code on the way.
 */
package belnodor.immutable;

import java.util.Set;

import org.jf.dexlib2.iface.Annotation;
import org.jf.dexlib2.iface.MethodParameter;

public class ImmutableMethod extends org.jf.dexlib2.immutable.ImmutableMethod implements belnodor.iface.Method {
    public ImmutableMethod(String definingClass, String name, Iterable<? extends MethodParameter> parameters, String returnType,
            int accessFlags, Set<? extends Annotation> annotations, org.jf.dexlib2.iface.MethodImplementation implementation) {
        // The implementation is converted before it is stored, which is what lets
        // getImplementation cast without checking.
        super(definingClass, name, parameters, returnType, accessFlags, annotations, null, ImmutableMethodImplementation.of(implementation));
    }

    public static ImmutableMethod of(org.jf.dexlib2.iface.Method method) {
        return new ImmutableMethod(method.getDefiningClass(), method.getName(), method.getParameters(), method.getReturnType(),
                method.getAccessFlags(), method.getAnnotations(), method.getImplementation());
    }

    @Override
    public ImmutableMethodImplementation getImplementation() {
        // Returns null for a method without code, since the conversion keeps null as null.
        return (ImmutableMethodImplementation) methodImplementation;
    }
}
