/*
 * Reads the hook list that decides which methods get wrapped, and collects the targets recorded
 * while wrapping. load parses the file into a map keyed by the full method string and installs it
 * as the shared instance. Hooks then look up a method either by its exact key or, through
 * getCandidateTypes, by name and parameters alone, which finds keys on other owner types. Targets
 * accumulate on the current instance until the next load replaces it.
 */
package belnodor.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;

import belnodor.iface.Method;
import belnodor.util.DexUtils;

/**
 * The hooks of HOOKS_FILE in the resources folder: one a line, "Lpkg/Cls;->name(params)ret target
 * [secondaryTarget]".
 */
public class HookRegistry {
    public static final String HOOKS_FILE = "hooks.txt";

    private static HookRegistry instance = new HookRegistry();

    /**
     * Insertion-ordered, so candidates come back in file order; a key repeated in the file keeps
     * its first position but takes the later line's spec.
     */
    private final Map<String, HookSpec> hooks = new LinkedHashMap<>();
    private final List<String> targets = new ArrayList<>();

    public static HookRegistry getInstance() {
        return instance;
    }

    /** Replaces the registry with the hooks file of resourcesDir; a missing file gives none. */
    public static HookRegistry load(String resourcesDir) throws IOException {
        HookRegistry registry = new HookRegistry();
        Path file = Paths.get(resourcesDir == null ? "" : resourcesDir, HOOKS_FILE);
        for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
            // After trim, a split on whitespace runs gives an empty parts[0] only for a blank
            // line, which is skipped; columns past the third are ignored.
            String[] parts = line.trim().split("\\s+");
            if (!parts[0].isEmpty()) {
                registry.hooks.put(parts[0], new HookSpec(parts.length > 1 ? parts[1] : null, parts.length > 2 ? parts[2] : null));
            }
        }
        return instance = registry;
    }

    public HookSpec findHook(Method method) {
        // Matches only when method.toString() produces exactly the key form of the file, owner
        // type included.
        return hooks.get(method.toString());
    }

    public HookSpec getHook(String methodKey) {
        return hooks.get(methodKey);
    }

    /** The keys with the method's name and parameters, in file order. */
    public List<String> getCandidateTypes(Method method) {
        String sig = "->" + method.getName() + DexUtils.parameterList(method);
        List<String> candidates = new ArrayList<>();
        for (String key : hooks.keySet()) {
            // Cuts each key from "->" through the first ')', so owner and return type are ignored:
            // "La/B;->run(I)V" gives "->run(I)". A key lacking "->" or ')' makes substring throw
            // StringIndexOutOfBoundsException.
            if (key.substring(key.indexOf("->"), key.indexOf(')') + 1).equals(sig)) {
                candidates.add(key);
            }
        }
        return candidates;
    }

    /** Records a target of a wrapped method for the report. */
    public void addTarget(InstrumentedMethod info, String target) {
        // Stored as one space-separated line; WrapperTool prints each one after "target: ".
        targets.add(info.method + " " + target);
    }

    public List<String> getTargets() {
        return targets;
    }

    /** True for a method with code. */
    public static boolean isInstrumentable(Method method) {
        return method.getImplementation() != null;
    }
}
