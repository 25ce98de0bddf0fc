/*
 * Narrows getImplementation so callers get this package's implementation type without a cast.
 */
package belnodor.iface;

/**
 * A dex method whose code is this model's MethodImplementation.
 */
public interface Method extends org.jf.dexlib2.iface.Method {
    @Override
    MethodImplementation getImplementation();
}
