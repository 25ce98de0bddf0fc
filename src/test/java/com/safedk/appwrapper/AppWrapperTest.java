/*
 * Tests that run AppWrapper's command-line modes in a temporary folder and check the files each
 * mode writes or leaves alone. The fixture builds two dex files with TestDex: app classes, and a
 * boot classpath supplying Activity and Application. It also writes the text inputs (sdk list,
 * versions, hooks, permissions, manifest) and a wrap.properties that points at all of them. Each
 * test then calls main or wrap and inspects the results: the rewritten classes.dex read back
 * through dexlib2, the manifest, the report and the zip outputs. The TemporaryFolder rule gives
 * every test an empty folder, so output from one test never reaches another.
 */
package com.safedk.appwrapper;

import static belnodor.TestDex.PUBLIC;
import static belnodor.TestDex.cls;
import static belnodor.TestDex.method;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.iface.ClassDef;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import belnodor.TestDex;

public class AppWrapperTest {
    /**
     * VIBRATE is already declared and INTERNET is not, so the tests can check that a permission is
     * added once and never duplicated.
     */
    private static final String MANIFEST = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"a.b\">"
            + "<uses-permission android:name=\"android.permission.VIBRATE\"/><application/></manifest>";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private File root;

    @Before
    public void fixture() throws Exception {
        root = dir.getRoot();
        String object = "Ljava/lang/Object;";
        // Plain has the same onCreate(Bundle) signature as AdActivity but lies outside every
        // listed package, so a matching name alone must not get a method wrapped.
        TestDex.writeDex(new File(root, "classes.dex"),
                cls("Lcom/ads/AdActivity;", "Landroid/app/Activity;", method("Lcom/ads/AdActivity;", PUBLIC, "V", "onCreate", "Landroid/os/Bundle;")),
                cls("Lcom/ads/AdApp;", "Landroid/app/Application;", method("Lcom/ads/AdApp;", PUBLIC, "V", "onCreate")),
                cls("Lcom/net/Net;", object, method("Lcom/net/Net;", PUBLIC, "V", "load", "Ljava/lang/String;")),
                cls("Lcom/app/Plain;", object, method("Lcom/app/Plain;", PUBLIC, "V", "onCreate", "Landroid/os/Bundle;")));
        // Activity and Application are defined here as plain Object subclasses, so the
        // superclasses of AdActivity and AdApp resolve without the Android framework.
        TestDex.writeDex(new File(root, "boot.dex"), cls("Landroid/app/Activity;", object), cls("Landroid/app/Application;", object));
        // Each line gives an sdk name, a true or false value and a package: ads under com.ads and
        // net under com.net.
        write("sdks.txt", "ads true com.ads\nnet false com.net\n");
        write("versions.txt", "ads 1.2\n");
        // A full method reference followed by a name; the report repeats this line after
        // "target:".
        write("hooks.txt", "Lcom/net/Net;->load(Ljava/lang/String;)V netTarget\n");
        write("permissions.txt", "android.permission.INTERNET\nandroid.permission.VIBRATE\n");
        write("AndroidManifest.xml", MANIFEST);
        // out and out/dex do not exist yet, so their presence after a run shows that the mode
        // wrote them.
        write("wrap.properties", String.join("\n", "input_classpath=" + path("classes.dex"), "boot_classpath=" + path("boot.dex"),
                "resources_dir=" + root, "sdks_list_path=" + path("sdks.txt"), "sdks_versions_path=" + path("versions.txt"),
                "permissions_path=" + path("permissions.txt"), "manifest_path=" + path("AndroidManifest.xml"),
                "output_dir=" + path("out"), "dex_output_dir=" + path("out/dex"), "version_name=1.0", "version_code=7"));
    }

    private void write(String name, String text) throws Exception {
        Files.writeString(new File(root, name).toPath(), text);
    }

    private String read(String name) throws Exception {
        return Files.readString(new File(root, name).toPath());
    }

    private String path(String name) {
        return new File(root, name).getPath();
    }

    /** The method names of each class of the wrapped classes.dex. */
    private Map<String, List<String>> wrapped() throws Exception {
        Map<String, List<String>> classes = new TreeMap<>();
        // Reads the dex of the latest run that wrote out/dex, and fails if no run has written it.
        for (ClassDef c : DexFileFactory.loadDexFile(path("out/dex/classes.dex"), null).getClasses()) {
            List<String> names = new ArrayList<>();
            c.getMethods().forEach(m -> names.add(m.getName()));
            classes.put(c.getType(), names);
        }
        return classes;
    }

    @Test
    public void wrapInstrumentsSdkMethodsAddsPermissionsAndReports() throws Exception {
        AppWrapper.main(new String[] {path("wrap.properties")});

        Map<String, List<String>> classes = wrapped();
        // The original onCreate stays first, and the wrapper is added after it, which is why index
        // 1 is checked.
        assertEquals(2, classes.get("Lcom/ads/AdActivity;").size());
        assertTrue(classes.get("Lcom/ads/AdActivity;").get(1).startsWith("wrapped$onCreate$"));
        // Net is listed with false, yet its load method still gains a second method, through the
        // hooks.txt entry.
        assertEquals(2, classes.get("Lcom/net/Net;").size());
        assertEquals(List.of("onCreate"), classes.get("Lcom/app/Plain;"));
        // In the default mode the manifest is rewritten in place, at the path given by
        // manifest_path.
        String manifest = read("AndroidManifest.xml");
        assertTrue(manifest.contains("android.permission.INTERNET"));
        // The first and last index agree only if VIBRATE occurs once, so the existing permission
        // was not added again.
        assertEquals(manifest.indexOf("VIBRATE"), manifest.lastIndexOf("VIBRATE"));
        String report = read("out/report.txt");
        // Built from version_name=1.0 and version_code=7 in wrap.properties.
        assertTrue(report.startsWith("version: 1.0 (7)"));
        assertTrue(report.contains("EXECUTION Lcom/ads/AdActivity;->onCreate(Landroid/os/Bundle;)V sdk=ads hook=Activity onCreate"));
        assertTrue(report.contains("target: Lcom/net/Net;->load(Ljava/lang/String;)V netTarget"));
        assertTrue(report.contains("used sdk: ads 1.2"));
    }

    @Test
    public void modesWriteOnlyWhatTheySay() throws Exception {
        List<String> logged = new ArrayList<>();
        // wrap takes a line consumer in place of the default output, which lets the test capture
        // what the analysis reports.
        AppWrapper.wrap(new String[] {"--only-analyze", path("wrap.properties")}, logged::add);
        assertFalse(new File(root, "out").exists());
        assertEquals(MANIFEST, read("AndroidManifest.xml"));
        assertTrue(logged.get(0).contains("hook=Activity onCreate"));

        // The three runs share one folder, so the order matters: only this mode is expected to
        // create out, and it creates the manifest there but no out/dex.
        AppWrapper.main(new String[] {"--new-manifest", path("wrap.properties")});
        assertFalse(new File(root, "out/dex").exists());
        assertEquals(MANIFEST, read("AndroidManifest.xml"));
        assertTrue(read("out/AndroidManifest.xml").contains("android.permission.INTERNET"));

        // out/dex did not exist after the previous run, so the dex that wrapped() reads here was
        // written by this run.
        AppWrapper.main(new String[] {"--dex-no-app-class", path("wrap.properties")});
        // In this mode the Application subclass keeps its single method, while the Activity
        // subclass is still wrapped.
        assertEquals(List.of("onCreate"), wrapped().get("Lcom/ads/AdApp;"));
        assertEquals(2, wrapped().get("Lcom/ads/AdActivity;").size());
        assertEquals(MANIFEST, read("AndroidManifest.xml"));
    }

    @Test
    public void combineJarsThenListTheMainDex() throws Exception {
        for (String jar : new String[] {"a.jar", "b.jar"}) {
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path(jar)))) {
                out.putNextEntry(new ZipEntry("classes.dex"));
                // a.jar carries the app classes and b.jar the boot classes, each under the entry
                // name classes.dex and next to an empty text entry.
                out.write(Files.readAllBytes(new File(root, jar.equals("a.jar") ? "classes.dex" : "boot.dex").toPath()));
                out.putNextEntry(new ZipEntry(jar + ".txt"));
            }
        }
        AppWrapper.main(new String[] {"--combine-jars", path("a.jar") + File.pathSeparator + path("b.jar"), path("all.jar")});
        try (ZipFile all = new ZipFile(path("all.jar"))) {
            // Four entries go in and two share the name classes.dex, so three entries out means
            // that name appears only once.
            assertEquals(3, all.size());
        }

        AppWrapper.main(new String[] {"--list-main", path("all.jar"), path("main.txt")});
        // Only the four app classes are listed, sorted and one per line; Activity and Application
        // from b.jar do not appear.
        assertEquals("com/ads/AdActivity.class\ncom/ads/AdApp.class\ncom/app/Plain.class\ncom/net/Net.class\n", read("main.txt"));
    }

    @Test
    public void encryptListWritesNoPlainText() throws Exception {
        write("list.txt", "com/ads/AdActivity.class\n");
        // Arguments: the plain list, then the output file.
        AppWrapper.main(new String[] {"--encrypt-list", path("list.txt"), path("list.enc")});
        byte[] encrypted = Base64.getDecoder().decode(read("list.enc"));
        // The 25-byte input line gives 32 bytes once the Base64 is decoded, and the class name
        // must not appear anywhere in them.
        assertEquals(32, encrypted.length);
        assertFalse(new String(encrypted).contains("AdActivity"));
    }

    @Test
    public void aWrongArgumentCountIsRefused() {
        // --list-main needs both a jar and an output path, so a single argument is refused before
        // any file is touched.
        assertThrows(IllegalArgumentException.class, () -> AppWrapper.main(new String[] {"--list-main", "a"}));
        assertThrows(IllegalArgumentException.class, () -> AppWrapper.main(new String[] {"--no-manifest", "a", "b"}));
    }
}
