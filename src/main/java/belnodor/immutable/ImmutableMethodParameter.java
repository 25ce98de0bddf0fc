/*
 * Subclasses dexlib2's immutable parameter with the same arguments: type, annotations, then name.
 */
package belnodor.immutable;

import java.util.Set;

import org.jf.dexlib2.iface.Annotation;

public class ImmutableMethodParameter extends org.jf.dexlib2.immutable.ImmutableMethodParameter {
    public ImmutableMethodParameter(String type, Set<? extends Annotation> annotations, String name) {
        super(type, annotations, name);
    }
}
