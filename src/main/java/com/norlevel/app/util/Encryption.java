package com.norlevel.app.util;

import android.util.Base64;

import com.norlevel.app.app.Config;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with a key derived from Config.ENCRYPTION_KEY and Config.ENCRYPTION_SALT. Each value gets a random IV,
 * stored in front of the cipher text, and the whole is Base64 text.
 */
public class Encryption {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int IV_LENGTH = 16;
    private static Encryption instance;
    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    private Encryption() throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        PBEKeySpec spec = new PBEKeySpec(Config.ENCRYPTION_KEY.toCharArray(), Config.ENCRYPTION_SALT.getBytes(UTF8), 1000, 128);
        key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
    }

    public static synchronized Encryption GetInstance() {
        if (instance == null) {
            try {
                instance = new Encryption();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /**
     * Returns null for a null value or when encryption fails.
     */
    public String encryptOrNull(String value) {
        if (value == null)
            return null;
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(UTF8));
            byte[] result = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null for a null value or for text that is not a value of encryptOrNull.
     */
    public String decryptOrNull(String value) {
        if (value == null)
            return null;
        try {
            byte[] data = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
        } catch (Exception e) {
            return null;
        }
    }
}
