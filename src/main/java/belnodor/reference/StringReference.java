/*
 * Names dexlib2's immutable string reference in this package, unchanged.
 */
package belnodor.reference;

import org.jf.dexlib2.immutable.reference.ImmutableStringReference;

public class StringReference extends ImmutableStringReference {
    public StringReference(String str) {
        super(str);
    }
}
