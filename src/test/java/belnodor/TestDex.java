/*
 * Builds in-memory dexlib2 classes and methods for tests, writes them to a dex file, and loads the
 * registries that the instrumentation reads. A test builds methods with method, groups them into
 * classes with cls, and then calls load with SDK list text, hooks text and the classes, before
 * creating anything that consults the registries. A test may call load again with other text, as
 * the activity test does, to see a different outcome from the same classes.
 */
package belnodor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.jf.dexlib2.AccessFlags;
import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcode;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.immutable.ImmutableClassDef;
import org.jf.dexlib2.immutable.ImmutableDexFile;
import org.jf.dexlib2.immutable.ImmutableMethodParameter;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction10x;

import belnodor.config.ClassInfoRegistry;
import belnodor.config.HookRegistry;
import belnodor.config.SdkRegistry;
import belnodor.immutable.ImmutableMethod;
import belnodor.immutable.ImmutableMethodImplementation;

/** Builds the classes and dex files the tests run on. */
public final class TestDex {
    public static final int PUBLIC = AccessFlags.PUBLIC.getValue();

    /** A method "Lcls;->name(params)ret" whose code is a return-void over three registers. */
    public static ImmutableMethod method(String cls, int flags, String ret, String name, String... params) {
        // Each parameter carries only its type, with no name or annotations.
        List<ImmutableMethodParameter> parameters = Arrays.stream(params).map(p -> new ImmutableMethodParameter(p, null, null)).toList();
        // Always three registers and a single return-void, whatever ret and params are. Tests
        // derive expected register counts from this 3.
        var code = new ImmutableMethodImplementation(3, List.of(new ImmutableInstruction10x(Opcode.RETURN_VOID)), null, null);
        return new ImmutableMethod(cls, name, parameters, ret, flags, null, code);
    }

    public static ClassDef cls(String type, String superType, ImmutableMethod... methods) {
        // Every class is public and has no interfaces, source file, annotations or fields.
        return new ImmutableClassDef(type, PUBLIC, superType, null, null, null, null, Arrays.asList(methods));
    }

    public static void writeDex(File file, ClassDef... classes) throws IOException {
        DexFileFactory.writeDexFile(file.getPath(), new ImmutableDexFile(Opcodes.getDefault(), Arrays.asList(classes)));
    }

    /** Loads the registries from an SDK list and hooks file written into dir, and these classes. */
    public static void load(File dir, String sdkList, String hooks, ClassDef... classes) throws IOException {
        File sdks = new File(dir, "sdks.txt");
        // The registries load from paths, so the texts are first written into dir: the SDK list as
        // sdks.txt and the hooks under HookRegistry.HOOKS_FILE. SdkRegistry is given the file,
        // while HookRegistry is given the directory.
        Files.writeString(sdks.toPath(), sdkList);
        Files.writeString(new File(dir, HookRegistry.HOOKS_FILE).toPath(), hooks);
        SdkRegistry.load(sdks.getPath());
        HookRegistry.load(dir.getPath());
        ClassInfoRegistry.load(Arrays.asList(classes));
    }
}
