/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, passing ciphertext as
 * Base64 text. Both methods derive the same 16-byte key from the key string, so Decrypt reads back
 * what Encrypt made only when given the same key string.
 */
package ex.dev.apps.launcherlock.util;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Util {
    public static String AES_KEY = "YOUR_AES_KEY";

    public static String Decrypt(String textBase64, String _key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        byte[] bKey = new byte[16];

        byte[] bSrc = _key.getBytes("UTF-8");
        int maxIndex = 0;

        // The key is the first 16 UTF-8 bytes of _key, and a shorter key leaves the rest zero. For
        // example, a 5-byte key gives 5 key bytes followed by 11 zeros.
        if (bSrc.length <= 16) {
            maxIndex = bSrc.length;
        } else {
            maxIndex = 16;
        }

        System.arraycopy(bSrc, 0, bKey, 0, maxIndex);

        SecretKeySpec numKey = new SecretKeySpec(bKey, "AES");
        // The key bytes double as the IV, so Encrypt must build both the same way for Decrypt to
        // succeed.
        IvParameterSpec ivParameterSpec = new IvParameterSpec(bKey);

        cipher.init(Cipher.DECRYPT_MODE, numKey, ivParameterSpec);


        byte[] decode;
        byte[] codeDecode = Base64.decode(textBase64, Base64.DEFAULT);

        try {
            decode = cipher.doFinal(codeDecode);
        } catch (Exception e) {
            // A failure such as a wrong key or bad padding is logged and then rethrown to the
            // caller.
            Log.i("Erron in Decryption", e.toString());
            throw e;
        }

        return new String(decode, "UTF-8");
    }

    public static String Encrypt(String text, String _key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        byte[] bKey = new byte[16];

        byte[] bSrc = _key.getBytes("UTF-8");
        int maxIndex = 0;

        if (bSrc.length <= 16) {
            maxIndex = bSrc.length;
        } else {
            maxIndex = 16;
        }

        System.arraycopy(bSrc, 0, bKey, 0, maxIndex);

        SecretKeySpec numKey = new SecretKeySpec(bKey, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(bKey);

        cipher.init(Cipher.ENCRYPT_MODE, numKey, ivParameterSpec);
        byte[] codeEncode = cipher.doFinal(text.getBytes("UTF-8"));

        // Base64.DEFAULT wraps long output with line breaks.
        return Base64.encodeToString(codeEncode, Base64.DEFAULT);
    }
}
