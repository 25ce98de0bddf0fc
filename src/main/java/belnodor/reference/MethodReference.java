/*
 * Names dexlib2's immutable method reference in this package; arguments pass through unchanged,
 * with parameters as type descriptors.
 */
package belnodor.reference;

import org.jf.dexlib2.immutable.reference.ImmutableMethodReference;

public class MethodReference extends ImmutableMethodReference {
    public MethodReference(String definingClass, String name, Iterable<? extends CharSequence> parameters, String returnType) {
        super(definingClass, name, parameters, returnType);
    }
}
