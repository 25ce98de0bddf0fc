/*
 * Keeps a single shared list that grows by one text line per record call, in call order.
 */
package com.safedk.appwrapper.dexInstrumentors;

import java.util.ArrayList;
import java.util.List;

import belnodor.iface.Method;
import belnodor.util.DexUtils;

/**
 * A line for each wrapped method, for the wrapper's report.
 */
public class InstrumentationReport {
    private static final InstrumentationReport instance = new InstrumentationReport();

    private final List<String> lines = new ArrayList<>();

    public static InstrumentationReport getInstance() {
        return instance;
    }

    public void record(String type, Method method, String sdkId, HookType hookType, String hookName) {
        // Example: hookType EXECUTION, type Lcom/a/B; and method run give a line starting
        // "EXECUTION Lcom/a/B;->run". The descriptor and " sdk=" plus the id follow, and " hook="
        // with the name is added only when hookName is non-null.
        lines.add(hookType + " " + type + "->" + method.getName() + DexUtils.descriptorOf(method) + " sdk=" + sdkId
                + (hookName == null ? "" : " hook=" + hookName));
    }

    public List<String> getLines() {
        return lines;
    }
}
