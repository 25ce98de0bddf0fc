/*
 * Keeps the SDK list that maps package prefixes to SDK ids, and tracks which SDKs were seen. load
 * parses the list into a map keyed by normalized id and installs it as the shared instance.
 * sdkIdOf classifies a class name, setSdkUsed marks an SDK, and getUsedSdks returns the marked
 * ones in file order for the report.
 */
package belnodor.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SDKs of the SDK list: one a line, "id enabled prefix...", enabled true or false, then the
 * packages of the SDK.
 */
public class SdkRegistry {
    private static SdkRegistry instance = new SdkRegistry();

    private final Map<String, Sdk> sdks = new LinkedHashMap<>();

    public static SdkRegistry getInstance() {
        return instance;
    }

    /** Replaces the registry with the SDKs of the list at path; none for a null path. */
    public static SdkRegistry load(String path) throws IOException {
        SdkRegistry registry = new SdkRegistry();
        for (String line : path == null ? List.<String>of() : Files.readAllLines(Paths.get(path))) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length >= 2) {
                // A view over the split array, so the list cannot grow; a line holding only id and
                // flag gets an empty list and never matches a class.
                List<String> prefixes = Arrays.asList(parts).subList(2, parts.length);
                // The key is trimmed and lowercased, while Sdk.id keeps the original spelling.
                // parseBoolean gives false for anything but "true" in any letter case.
                registry.sdks.put(registry.normalizeSdkId(parts[0]), new Sdk(parts[0], Boolean.parseBoolean(parts[1]), prefixes));
            }
        }
        return instance = registry;
    }

    public String normalizeSdkId(String sdkId) {
        return sdkId.trim().toLowerCase(Locale.ROOT);
    }

    /** Never null: an unknown id is a disabled SDK. */
    public Sdk getSdk(String sdkId) {
        Sdk sdk = sdks.get(normalizeSdkId(sdkId));
        return sdk != null ? sdk : new Sdk(sdkId, false, List.of());
    }

    public void setSdkUsed(String sdkId, boolean used) {
        // For an unknown id, getSdk returns a new object that is never stored, so the flag is lost
        // and getUsedSdks never lists that id.
        getSdk(sdkId).used = used;
    }

    /** The id of the SDK with the longest package prefix of the class, or "". */
    public String sdkIdOf(String className) {
        String id = "";
        int longest = -1;
        for (Sdk sdk : sdks.values()) {
            for (String prefix : sdk.prefixes) {
                // A prefix matches only at a package boundary: "com.a" matches "com.a.B" but not
                // "com.ab.C". The strict comparison keeps the earlier SDK on equal lengths; with
                // "com.a" in X and "com.a.b" in Y, "com.a.b.C" goes to Y.
                if (prefix.length() > longest && className.startsWith(prefix + ".")) {
                    id = sdk.id;
                    longest = prefix.length();
                }
            }
        }
        return id;
    }

    public List<Sdk> getUsedSdks() {
        List<Sdk> used = new ArrayList<>();
        for (Sdk sdk : sdks.values()) {
            if (sdk.used) {
                used.add(sdk);
            }
        }
        return used;
    }

    public static class Sdk {
        public final String id;
        private final boolean enabled;
        private final List<String> prefixes;
        /**
         * Starts false and changes only through setSdkUsed.
         */
        private boolean used;

        Sdk(String id, boolean enabled, List<String> prefixes) {
            this.id = id;
            this.enabled = enabled;
            this.prefixes = prefixes;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
