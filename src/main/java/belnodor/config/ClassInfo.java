/*
 * Holds one class's hierarchy facts as the class registry loads them: names are dotted class
 * names, superName is null for a root class, and the collections are kept exactly as passed.
 */
package belnodor.config;

import java.util.List;
import java.util.Set;

/**
 * A class of the input or boot class path, by class name: its super class, interfaces and the
 * names of the methods it declares.
 */
public class ClassInfo {
    public final String name;
    public final String superName;
    public final List<String> interfaces;
    public final Set<String> methodNames;

    public ClassInfo(String name, String superName, List<String> interfaces, Set<String> methodNames) {
        this.name = name;
        this.superName = superName;
        this.interfaces = interfaces;
        this.methodNames = methodNames;
    }
}
