/*
 * Turns AES-encrypted bytes into UTF-8 text using the key string in decryptionKey, which must be
 * set before decrypt is called.
 */
package app.stream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesDecryptor {

    public static String decryptionKey;

    public static String decrypt(byte[] payload) {
        String result = "";
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, createSecretKey());
            result = new String(cipher.doFinal(payload), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays empty when the key is null, its byte length is not a valid AES size, or decryption
        // fails.
        return result;
    }

    private static SecretKey createSecretKey() {
        return new SecretKeySpec(decryptionKey.getBytes(), "AES");
    }
}
