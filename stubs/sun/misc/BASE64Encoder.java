/*
 * Stand-in for sun.misc.BASE64Encoder, which JDK 9 and later no longer ship.
 * Hands on to java.util.Base64; compiled into module jdk.unsupported with --patch-module.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

    /** Base64 text in lines of 76 characters, without a line break after the last. */
    public String encode(byte[] data) {
        // Always "\n"; the JDK class used the platform line separator.
        return Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(data);
    }

    /** As encode, with a line break after the last line. */
    public String encodeBuffer(byte[] data) {
        String s = encode(data);
        return s.length() == 0 ? s : s + "\n";
    }
}
