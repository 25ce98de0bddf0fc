/*
 * Runs one wrapping pass over an app. It loads the SDK list and hook file into their shared
 * registries, reads the boot and input dex files, indexes all their classes, and rebuilds every
 * input class with its hooked methods wrapped. The rebuilt classes are written as dex files,
 * permissions are merged into the manifests, and a text report is built from the instrumentation
 * lines, hook targets and used SDKs. The switches must be set before run, which reads them;
 * registry state lasts until the next load replaces it.
 */
package com.safedk.appwrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.iface.MultiDexContainer;
import org.jf.dexlib2.immutable.ImmutableClassDef;
import org.jf.dexlib2.immutable.ImmutableDexFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.safedk.appwrapper.dexInstrumentors.InstrumentationReport;
import com.safedk.appwrapper.dexInstrumentors.InstrumentedMethod;
import com.safedk.appwrapper.logging.IWrapperLoggable;

import belnodor.config.ClassInfoRegistry;
import belnodor.config.HookRegistry;
import belnodor.config.SdkRegistry;
import belnodor.hooks.MethodHook;
import belnodor.iface.Method;
import belnodor.immutable.ImmutableMethod;

/**
 * Instruments the methods of an app's dex files, adds permissions to its manifests and reports
 * what it did. The run mode switches decide which of these are written.
 */
public class WrapperTool {
    /**
     * Namespace URI under which android:name is read and written.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Run switches; all are on by default except newManifest and analyzeOnly, and each has a
     * setter that moves it only one way.
     */
    private boolean dex = true;
    private boolean manifest = true;
    private boolean newManifest = false;
    private boolean appClass = true;
    private boolean analyzeOnly = false;
    private boolean output = true;
    /**
     * Printed as given in the report header; null when setVersion was never called.
     */
    private String versionName;
    private String versionCode;
    /**
     * Replaced by each dex that is read, so the last one read decides the opcodes that every
     * output dex is written with.
     */
    private Opcodes opcodes = Opcodes.getDefault();

    public void disableDex() {
        dex = false;
    }

    public void disableManifest() {
        manifest = false;
    }

    /** Manifests are written as new files in the output folder instead of in place. */
    public void enableNewManifest() {
        newManifest = true;
    }

    /** Application classes are not instrumented. */
    public void disableAppClass() {
        appClass = false;
    }

    /** The report goes to the logger. */
    public void enableAnalyzeOnly() {
        analyzeOnly = true;
    }

    /** No report is written to the output folder. */
    public void disableOutput() {
        output = false;
    }

    public void setVersion(String versionName, String versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public void run(List<String> classpath, String bootClasspath, String resourcesDirPath, List<String> manifestPaths, String sdksListPath,
            String permissionsPath, boolean supportMultidex, boolean mustUseMultidex, String multidexKeepPath, boolean isDebugBuild,
            boolean minimalMainDex, boolean isILog, String sdksVersionsPath, boolean offlineMode, IWrapperLoggable logger) throws Exception {
        // The registries are filled before any class is instrumented. A null SDK list gives no
        // SDKs, while a null resources folder makes the hooks file resolve against the working
        // directory.
        SdkRegistry.load(sdksListPath);
        HookRegistry.load(resourcesDirPath);
        // Boot paths arrive as one string split on the platform path separator, ':' or ';'; each
        // entry is a dex, apk or jar.
        Map<String, List<ClassDef>> boot = readDexFiles(bootClasspath == null ? List.of() : Arrays.asList(bootClasspath.split(File.pathSeparator)));
        // read last, so that the input's opcodes are the ones written
        Map<String, List<ClassDef>> dexFiles = readDexFiles(classpath == null ? List.of() : classpath);
        // Input classes go in before boot classes, so for a name found in both, the class registry
        // keeps the input definition.
        List<ClassDef> known = new ArrayList<>();
        dexFiles.values().forEach(known::addAll);
        boot.values().forEach(known::addAll);
        ClassInfoRegistry.load(known);
        // The report lines live in a shared singleton, so they are cleared before this run adds to
        // them.
        InstrumentationReport.getInstance().getLines().clear();

        // Keeps the input's dex-name order, which the writing step follows.
        Map<String, List<ClassDef>> wrapped = new LinkedHashMap<>();
        for (Map.Entry<String, List<ClassDef>> dexFile : dexFiles.entrySet()) {
            List<ClassDef> classes = new ArrayList<>();
            for (ClassDef classDef : dexFile.getValue()) {
                // Every class passes through; a class with no wrapped method comes back as the
                // same object.
                classes.add(instrument(classDef));
            }
            wrapped.put(dexFile.getKey(), classes);
        }
        // Instrumentation above runs whether or not dex output is on; only the write is skipped.
        if (dex) {
            writeDexFiles(wrapped, supportMultidex, minimalMainDex, multidexKeepPath, logger);
        }
        // A null manifest list skips this step even when manifests are enabled.
        if (manifest && manifestPaths != null) {
            addPermissions(manifestPaths, permissionsPath, logger);
        }

        StringBuilder report = new StringBuilder();
        // The header lines come first, then the instrumentation lines, the targets and the used
        // SDKs, in that order.
        report.append("version: ").append(versionName).append(" (").append(versionCode).append(")\n");
        report.append("build info: ").append(AppWrapper.getBuildInfo()).append("\n");
        report.append("options: support_multidex=").append(supportMultidex).append(" must_use_safedk_multidex=").append(mustUseMultidex)
                .append(" multidex_keep_path=").append(multidexKeepPath).append(" is_debug_build=").append(isDebugBuild)
                .append(" minimal_main_dex=").append(minimalMainDex).append(" is_ilog=").append(isILog)
                .append(" offline_mode=").append(offlineMode).append("\n");
        InstrumentationReport.getInstance().getLines().forEach(line -> report.append(line).append("\n"));
        // Targets come from the hook registry loaded at the start of this run.
        HookRegistry.getInstance().getTargets().forEach(target -> report.append("target: ").append(target).append("\n"));
        // With no versions file, or an SDK missing from it, an empty version is printed after the
        // id.
        Properties versions = new Properties();
        if (sdksVersionsPath != null) {
            try (FileReader reader = new FileReader(sdksVersionsPath)) {
                versions.load(reader);
            }
        }
        for (SdkRegistry.Sdk sdk : SdkRegistry.getInstance().getUsedSdks()) {
            report.append("used sdk: ").append(sdk.id).append(" ").append(versions.getProperty(sdk.id, "")).append("\n");
        }

        if (output) {
            File reportFile = new File(AppWrapper.getOutputDirectory(), "report.txt");
            // getBytes uses the platform's default charset; withFolder creates the output folder
            // first.
            Files.write(withFolder(reportFile).toPath(), report.toString().getBytes());
            logger.log("wrote " + reportFile);
        }
        // Independent of output: with both on, the report is both written and logged.
        if (analyzeOnly) {
            logger.log(report.toString());
        }
    }

    /** The classes of each dex by its own name, a .dex file or each classes*.dex of an apk or jar; dex files of one name join. */
    private Map<String, List<ClassDef>> readDexFiles(List<String> paths) throws IOException {
        Map<String, List<ClassDef>> dexFiles = new LinkedHashMap<>();
        for (String path : paths) {
            // A null Opcodes lets dexlib2 detect them for each file.
            MultiDexContainer<?> container = DexFileFactory.loadDexContainer(new File(path), null);
            for (String entry : container.getDexEntryNames()) {
                var dexFile = container.getEntry(entry).getDexFile();
                opcodes = dexFile.getOpcodes();
                // Entries are keyed by base name, so a classes2.dex from two different inputs
                // merges into one list, and duplicate classes in that list are kept.
                dexFiles.computeIfAbsent(new File(entry).getName(), name -> new ArrayList<>()).addAll(dexFile.getClasses());
            }
        }
        return dexFiles;
    }

    /** The class with each method that a hook picks replaced by its wrapper and renamed copy. */
    private ClassDef instrument(ClassDef classDef) {
        List<Method> methods = new ArrayList<>();
        boolean changed = false;
        for (org.jf.dexlib2.iface.Method source : classDef.getMethods()) {
            // Converted first so that the hook and the kept method share this package's method
            // type.
            ImmutableMethod method = ImmutableMethod.of(source);
            MethodHook hook = null;
            if (HookRegistry.isInstrumentable(method)) {
                InstrumentedMethod info = new InstrumentedMethod(classDef, method);
                // With appClass off, methods of application classes get no hook and are kept as
                // they were.
                hook = appClass || !info.isApplication ? MethodHook.create(info) : null;
            }
            // A null copy means no hook or a hook that declines, and the method stays unchanged.
            Method copy = hook == null ? null : hook.buildMethod(method.getImplementation());
            if (copy == null) {
                methods.add(method);
                continue;
            }
            // Keeps the original name, signature and flags so callers still reach it, but its code
            // becomes the hook's built wrapper; the copy from buildMethod is added right after it.
            methods.add(new ImmutableMethod(method.getDefiningClass(), method.getName(), method.getParameters(), method.getReturnType(),
                    method.getAccessFlags(), method.getAnnotations(), hook.build()));
            methods.add(copy);
            changed = true;
        }
        // Returning the same object avoids rebuilding a class that has no wrapped method.
        if (!changed) {
            return classDef;
        }
        // Fields and annotations carry over; only the method list changes.
        return new ImmutableClassDef(classDef.getType(), classDef.getAccessFlags(), classDef.getSuperclass(), classDef.getInterfaces(),
                classDef.getSourceFile(), classDef.getAnnotations(), classDef.getFields(), methods);
    }

    /**
     * Writes each dex under its own name, or all into classes.dex without multidex. With a minimal
     * main dex, classes.dex keeps only the classes of the keep list and the rest of it go to the
     * next free classesN.dex.
     */
    private void writeDexFiles(Map<String, List<ClassDef>> dexFiles, boolean supportMultidex, boolean minimalMainDex,
            String multidexKeepPath, IWrapperLoggable logger) throws IOException {
        // Without multidex, all lists are joined in input order into a single classes.dex.
        if (!supportMultidex) {
            List<ClassDef> all = new ArrayList<>();
            dexFiles.values().forEach(all::addAll);
            dexFiles = Map.of("classes.dex", all);
        } else if (minimalMainDex && dexFiles.containsKey("classes.dex")) {
            Set<String> keep = new HashSet<>();
            for (String line : multidexKeepPath == null ? List.<String>of() : Files.readAllLines(new File(multidexKeepPath).toPath())) {
                // Turns each keep-list line back into a descriptor: "com/a/B.class" becomes
                // "Lcom/a/B;". Without a keep list, no class stays in the main dex.
                keep.add("L" + line.trim().replaceAll("\\.class$", "") + ";");
            }
            List<ClassDef> main = new ArrayList<>();
            List<ClassDef> rest = new ArrayList<>();
            for (ClassDef classDef : dexFiles.get("classes.dex")) {
                (keep.contains(classDef.getType()) ? main : rest).add(classDef);
            }
            // Picks the lowest unused number: with classes2.dex and classes3.dex present, the rest
            // goes to classes4.dex.
            int next = 2;
            while (dexFiles.containsKey("classes" + next + ".dex")) {
                next++;
            }
            // Putting an existing key keeps its place in the insertion-ordered map, so classes.dex
            // stays first and the new file comes last.
            dexFiles.put("classes.dex", main);
            dexFiles.put("classes" + next + ".dex", rest);
        }
        for (Map.Entry<String, List<ClassDef>> dexFile : dexFiles.entrySet()) {
            File file = new File(AppWrapper.getDexOutputDirectory(), dexFile.getKey());
            // withFolder creates the dex output folder before the write.
            DexFileFactory.writeDexFile(withFolder(file).getPath(), new ImmutableDexFile(opcodes, dexFile.getValue()));
            logger.log("wrote " + file);
        }
    }

    /** Adds each permission of the permissions file, one a line, that a manifest lacks. */
    private void addPermissions(List<String> manifestPaths, String permissionsPath, IWrapperLoggable logger) throws Exception {
        // A null permissions path adds nothing, but each manifest is still parsed and written
        // again.
        List<String> permissions = permissionsPath == null ? List.of() : Files.readAllLines(new File(permissionsPath).toPath());
        for (String path : manifestPaths) {
            var factory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness, getAttributeNS would not find android:name under the
            // Android namespace.
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new File(path));
            Element root = document.getDocumentElement();
            Set<String> present = new HashSet<>();
            NodeList uses = root.getElementsByTagName("uses-permission");
            for (int i = 0; i < uses.getLength(); i++) {
                present.add(((Element) uses.item(i)).getAttributeNS(ANDROID_NS, "name"));
            }
            for (String permission : permissions) {
                // present.add skips permissions already declared and also a line repeated in the
                // file; lines are trimmed and blank ones skipped.
                if (!permission.isBlank() && present.add(permission.trim())) {
                    Element element = document.createElement("uses-permission");
                    element.setAttributeNS(ANDROID_NS, "android:name", permission.trim());
                    // Each new element goes before the current first child, so added permissions
                    // end up at the top of the manifest in reverse file order.
                    root.insertBefore(element, root.getFirstChild());
                }
            }
            // Written in place by default; with newManifest the file keeps its name in the output
            // folder, so two manifests with the same name overwrite each other there.
            File target = newManifest ? new File(AppWrapper.getOutputDirectory(), new File(path).getName()) : new File(path);
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(withFolder(target)));
            logger.log("wrote " + target);
        }
    }

    /** The file, once the folder that holds it exists. */
    private static File withFolder(File file) {
        // Uses the absolute path so that a bare file name still has a parent folder; the result of
        // mkdirs is ignored, and a failure shows up at the write.
        file.getAbsoluteFile().getParentFile().mkdirs();
        return file;
    }

    /** Copies the entries of the jars, separated like input_classpath, into one; the first entry of a name wins. */
    public static void combineJars(String jars, String outputPath) throws IOException {
        // Shared across all jars, so an entry is copied from the first jar that holds its name and
        // later ones are skipped.
        Set<String> names = new HashSet<>();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputPath))) {
            for (String jar : jars.split(File.pathSeparator)) {
                try (ZipInputStream in = new ZipInputStream(new FileInputStream(jar))) {
                    for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                        if (names.add(entry.getName())) {
                            // The new entry carries only the name, so the source entry's other
                            // metadata is not copied.
                            out.putNextEntry(new ZipEntry(entry.getName()));
                            // Copies only the current entry's bytes, since the zip stream ends at
                            // each entry's boundary.
                            in.transferTo(out);
                            out.closeEntry();
                        }
                    }
                }
            }
        }
    }

    /**
     * Prints the message line and then the stack trace, both to standard error.
     */
    public static void logError(Exception e) {
        System.err.println("Error: " + e);
        e.printStackTrace();
    }
}
