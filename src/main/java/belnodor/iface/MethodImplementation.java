/*
 * Marker type that ties dexlib2's method implementation to this package's model.
 */
package belnodor.iface;

public interface MethodImplementation extends org.jf.dexlib2.iface.MethodImplementation {
}
