package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Login answer to the server's challenge, and the digest comparison behind the licence check.
 */
public final class Hasher {

    public static boolean expired;

    public static String cachedName;

    public static Image cachedImage;

    /**
     * Index 0 answers with the password's MD5, index 1 with the MD5 of its md5crypt; both are
     * salted with the challenge and written in the '.', '_' and '-' base64.
     */
    public static String[] hashCredentials(String password, String challenge) {
        String passwordHash = Base64Codec.toBase64(Base64Codec.processString(password));
        String cryptHash = Base64Codec.toBase64(Base64Codec.processString(Md5Crypt.crypt(password, "_2S43d5f")));
        return new String[] {
            Base64Codec.toBase64(Base64Codec.processString(passwordHash + challenge)),
            Base64Codec.toBase64(Base64Codec.processString(cryptHash + challenge))
        };
    }

    public static boolean matches(String expected, String actual, boolean ignoreCase) {
        if (ignoreCase) {
            return expected.toLowerCase().equals(actual.toLowerCase());
        }
        return expected.equals(actual);
    }

    /**
     * The build runs only on the phone whose IMEI digest it was made for.
     */
    public static boolean isValid(String encodedImei, String expectedKey) {
        return matches(encodedImei, expectedKey, true);
    }
}
