/*
 * Indexes class definitions by dotted name so that code can ask about supertypes and inherited
 * method names. load builds a fresh map from dexlib2 class definitions and installs it as the
 * shared instance; later getInstance calls see the new registry, while references taken earlier
 * keep the old one. Lookups follow superName and interface links through the map and stop at any
 * name the map does not hold.
 */
package belnodor.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.iface.Method;

import belnodor.util.DexUtils;

/**
 * The type hierarchy of the input and boot class path classes, by class name.
 */
public class ClassInfoRegistry {
    /**
     * Starts empty, so every lookup made before the first load finds nothing.
     */
    private static ClassInfoRegistry instance = new ClassInfoRegistry();

    private final Map<String, ClassInfo> classes = new HashMap<>();

    public static ClassInfoRegistry getInstance() {
        return instance;
    }

    /** Replaces the registry with one of these classes; a class met twice keeps its first form. */
    public static ClassInfoRegistry load(Iterable<? extends ClassDef> classDefs) {
        ClassInfoRegistry registry = new ClassInfoRegistry();
        for (ClassDef classDef : classDefs) {
            List<String> interfaces = new ArrayList<>();
            classDef.getInterfaces().forEach(type -> interfaces.add(DexUtils.classNameOf(type)));
            Set<String> methodNames = new HashSet<>();
            for (Method method : classDef.getMethods()) {
                methodNames.add(method.getName());
            }
            String superName = classDef.getSuperclass() == null ? null : DexUtils.classNameOf(classDef.getSuperclass());
            String name = DexUtils.classNameOf(classDef.getType());
            // putIfAbsent keeps the first definition of a name, so the caller's order decides
            // which copy wins; WrapperTool passes input classes before boot classes.
            registry.classes.putIfAbsent(name, new ClassInfo(name, superName, interfaces, methodNames));
        }
        return instance = registry;
    }

    public ClassInfo getClassInfo(String className) {
        return className == null ? null : classes.get(className);
    }

    /** True when a superclass of ci declares a method of that name; false for null. */
    public boolean hasMethod(ClassInfo ci, String name) {
        // The walk starts at the superclass rather than at ci, so a method declared only by ci
        // itself gives false. It ends at the first superName that is null or missing from the map.
        for (ClassInfo c = ci == null ? null : getClassInfo(ci.superName); c != null; c = getClassInfo(c.superName)) {
            if (c.methodNames.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /** The class and all its known supertypes and interfaces, by class name. */
    public Set<String> typesOf(String className) {
        Set<String> types = new HashSet<>();
        List<String> pending = new ArrayList<>(List.of(className));
        while (!pending.isEmpty()) {
            String name = pending.remove(pending.size() - 1);
            ClassInfo ci = getClassInfo(name);
            // types.add both records the name and stops a second visit, so a shared interface is
            // expanded once. Unknown names are still returned but never expanded: for a.B extends
            // a.A implements a.I, where only a.B is known, the result is {a.B, a.A, a.I}.
            if (types.add(name) && ci != null) {
                if (ci.superName != null) {
                    pending.add(ci.superName);
                }
                pending.addAll(ci.interfaces);
            }
        }
        return types;
    }
}
