/*
 * Holds one shared Properties table that load fills from a file; getProperty then reads a key,
 * giving null for one that is missing.
 */
package com.safedk.appwrapper;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * The wrap properties file, shared as a singleton.
 */
public class PropertyConfig {
    private static final PropertyConfig instance = new PropertyConfig();

    private final Properties properties = new Properties();

    public static PropertyConfig getInstance() {
        return instance;
    }

    /** Replaces the properties with those of the file at path. */
    public PropertyConfig load(String path) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(path))) {
            // Cleared only after the file has opened, so a missing file leaves the old values in
            // place; a failure partway through the load leaves the table partly filled.
            properties.clear();
            properties.load(reader);
        }
        // Returns this so that a load can be chained with getProperty.
        return this;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
