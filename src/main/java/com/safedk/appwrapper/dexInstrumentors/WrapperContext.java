/*
 * Bundles a wrapper, its source method and a register index into one immutable value that
 * body-building code receives. The register is read only through getBaseRegister.
 */
package com.safedk.appwrapper.dexInstrumentors;

import belnodor.iface.Method;

/**
 * What a wrapper body is built for: the wrapper, its source method and the register of the first
 * incoming parameter.
 */
public class WrapperContext {
    public final MethodWrapper wrapper;
    public final Method method;
    private final int baseRegister;

    public WrapperContext(MethodWrapper wrapper, Method method, int baseRegister) {
        this.wrapper = wrapper;
        this.method = method;
        this.baseRegister = baseRegister;
    }

    public int getBaseRegister() {
        return baseRegister;
    }
}
