/*
 * Produces the class lists that the wrapper feeds to multidex handling. listDexFile writes the
 * class names of a dex, and encrypt turns a text into AES ciphertext in Base64 using a fixed key
 * held in the class.
 */
package belnodor.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.iface.ClassDef;

/**
 * The class lists of the wrapper: the main dex list and its encrypted form.
 */
public final class DexListUtil {
    /**
     * Its UTF-8 bytes are used directly as the AES key, so their count sets the key size; AES
     * accepts 16, 24 or 32 bytes.
     */
    private static final byte[] LIST_KEY = "wrapper-list-key".getBytes(StandardCharsets.UTF_8);

    private DexListUtil() {}

    /**
     * Writes the classes of a dex, or of the main dex of an apk or jar, one a line as
     * "com/a/B.class", the form multidex_keep_path reads.
     */
    public static void listDexFile(String dexPath, String outPath) throws IOException {
        try (PrintWriter out = new PrintWriter(new File(outPath), StandardCharsets.UTF_8)) {
            // A null Opcodes lets dexlib2 detect the opcodes from the file itself.
            for (ClassDef classDef : DexFileFactory.loadDexFile(dexPath, null).getClasses()) {
                String type = classDef.getType();
                // Drops the descriptor's first and last characters, the L and the semicolon, and
                // keeps the slashes.
                out.println(type.substring(1, type.length() - 1) + ".class");
            }
        }
    }

    /** AES of the UTF-8 text, in Base64. */
    public static String encrypt(String text) throws GeneralSecurityException {
        // With ECB and PKCS5 padding, the output is a whole number of 16-byte blocks, and equal
        // texts always give equal strings.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(LIST_KEY, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
