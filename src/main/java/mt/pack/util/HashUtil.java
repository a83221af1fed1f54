/*
 * Hashes a file with SHA-1 in 8 KiB chunks, so the file is never held whole, and returns lowercase
 * hex, the same form ServerTestBase.sha1 gives.
 */
package mt.pack.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class HashUtil {

    /**
     * SHA-1 файла в виде 40 шестнадцатеричных символов в нижнем регистре.
     */
    public static String calculateSHA1(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            // read gives -1 only at end of file and may fill less than the buffer, so only count
            // bytes are hashed.
            while ((count = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
        }
        return HexFormat.of().formatHex(digest.digest());
    }
}
