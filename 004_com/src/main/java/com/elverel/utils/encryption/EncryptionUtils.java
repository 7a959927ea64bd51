/*
 * Encrypts strings for a holder of an RSA public key, given as a modulus and exponent, and returns
 * every result as lowercase hex. The static block registers a BouncyCastle provider when the class
 * loads. hybridEncrypt encrypts the data with a fresh AES-256-GCM key and wraps that key with
 * RSA-OAEP through wrapSymmetricKey. symmetricEncrypt encrypts with a fresh AES-GCM or DESede key,
 * then RSA-encrypts an "algorithm:hexkey" string through asymmetricEncrypt. Both pair the two
 * strings in a PublicKeyEncryptionResult.
 */
package com.elverel.utils.encryption;

import com.google.common.base.Preconditions;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.binary.StringUtils;

public final class EncryptionUtils
{

    /**
     * Runs once at class load. If initBC throws, class initialisation fails with
     * ExceptionInInitializerError, so no method here can be used.
     */
    static
    {
        initBC();
    }

    /**
     * Key length in bits, passed to KeyGenerator.init, which gives a 32-byte key.
     */
    private static final int AES_KEY_SIZE = 256;

    /**
     * Nonce length in bytes. encryptAES256GCM writes it as the output prefix, so a reader takes
     * the first 12 bytes (24 hex chars) as the IV.
     */
    private static final int GCM_IV_LENGTH = 12;

    /**
     * Tag length in bytes. It is converted to 128 bits for GCMParameterSpec, and the cipher
     * appends the tag after the ciphertext.
     */
    private static final int GCM_TAG_LENGTH = 16;

    private EncryptionUtils()
    {
    }

    /**
     * Encrypts the password's UTF-8 bytes in one RSA block, so input longer than the key and
     * padding allow makes doFinal throw. The hex output is twice the modulus length in bytes.
     */
    public static String asymmetricEncrypt(String password, BigInteger modulus, BigInteger exponent)
        throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
        InvalidKeyException, IllegalBlockSizeException, BadPaddingException
    {
        Preconditions.checkNotNull(password);

        KeyFactory fact = KeyFactory.getInstance("RSA");
        PublicKey pubKey = fact.generatePublic(new RSAPublicKeySpec(modulus, exponent));

        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);

        return Hex.encodeHexString(cipher.doFinal(StringUtils.getBytesUtf8(password)));
    }

    /**
     * Returns "keyAlgorithm:hex". With a 2048-bit modulus the wrapped key is 256 bytes, so 512 hex
     * chars follow the colon. The NONE mode name relies on the BouncyCastle provider that initBC
     * registers.
     */
    public static String wrapSymmetricKey(Key key, String keyAlgorithm, BigInteger modulus, BigInteger exponent)
        throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException,
        IllegalBlockSizeException
    {
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(keyAlgorithm);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(new RSAPublicKeySpec(modulus, exponent));

        Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPPadding");
        cipher.init(Cipher.WRAP_MODE, pubKey);
        byte[] wrappedKey = cipher.wrap(key);
        return String.format("%s:%s", keyAlgorithm, Hex.encodeHexString(wrappedKey));
    }

    public static PublicKeyEncryptionResult hybridEncrypt(String data, BigInteger modulus, BigInteger exponent,
        Set<String> algorithms) throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException,
        BadPaddingException, IOException, InvalidKeySpecException, InvalidKeyException,
        InvalidAlgorithmParameterException
    {
        Preconditions.checkNotNull(data);

        // Only this exact string is accepted; there is no fallback algorithm. A null set throws
        // NullPointerException here.
        if (!algorithms.contains("AES256GCM_WRAPPED"))
        {
            throw new RuntimeException("Wrapped symmetric encryption algorithm is not supported");
        }

        // A new key is made on each call and leaves this method only in wrapped form.
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        kgen.init(AES_KEY_SIZE);
        SecretKey key = kgen.generateKey();

        String keyAlgorithm = "AES256GCM_WRAPPED";

        // Ciphertext is the first argument and the wrapped key the second.
        return new PublicKeyEncryptionResult(encryptAES256GCM(data, key),
            wrapSymmetricKey(key, keyAlgorithm, modulus, exponent));
    }

    public static PublicKeyEncryptionResult symmetricEncrypt(String keychain, BigInteger modulus, BigInteger exponent,
        Set<String> algorithms) throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException,
        BadPaddingException, IOException, InvalidAlgorithmParameterException, InvalidKeyException,
        InvalidKeySpecException
    {
        Preconditions.checkNotNull(keychain);

        String keyAlgorithm;
        String keyString;
        String encryptedPassword;
        SecretKey key;

        // If "AES256GCM" is absent, DESede is used. Example key string: "AES256GCM:" plus 64 hex
        // chars, 74 chars in all, which asymmetricEncrypt must fit in one RSA block.
        if (algorithms.contains("AES256GCM"))
        {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(AES_KEY_SIZE);
            key = kgen.generateKey();
            keyAlgorithm = "AES256GCM";
            keyString = String.format("%s:%s", keyAlgorithm, Hex.encodeHexString(key.getEncoded()));
            encryptedPassword = encryptAES256GCM(keychain, key);
        }
        else
        {
            // The generator uses the provider's default DESede key size. The label written into
            // the key string is "DES".
            key = KeyGenerator.getInstance("DESede").generateKey();
            keyAlgorithm = "DES";
            keyString = String.format("%s:%s", keyAlgorithm, Hex.encodeHexString(key.getEncoded()));
            encryptedPassword = encrypt3DES(keychain, key);
        }

        // The key travels as RSA-encrypted text, not through Cipher.wrap.
        return new PublicKeyEncryptionResult(encryptedPassword, asymmetricEncrypt(keyString, modulus, exponent));
    }

    /*
     * AES encryption via AES/GCM/NoPadding
     *
     * Generates a 12 byte IV, encrypts the given plaintext and prepends the IV. Returns the hex
     * encoded bytes of [IV][encryptedData]
     */
    private static String encryptAES256GCM(String plaintext, SecretKey key) throws NoSuchPaddingException,
        NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, IOException,
        InvalidAlgorithmParameterException, InvalidKeyException
    {
        // A fresh random nonce is drawn on each call, so no nonce is reused with a key.
        byte[] nonce = generateIV(GCM_IV_LENGTH);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getEncoded(), "AES"),
            new GCMParameterSpec(Byte.SIZE * GCM_TAG_LENGTH, nonce));
        byte[] encryptedBytes = cipher.doFinal(StringUtils.getBytesUtf8(plaintext));

        // Sized for IV plus ciphertext plus tag. A 5-byte plaintext gives 5+16=21 bytes, then 33
        // with the IV, which is 66 hex chars.
        ByteArrayOutputStream result = new ByteArrayOutputStream(encryptedBytes.length + GCM_IV_LENGTH);
        result.write(nonce);
        result.write(encryptedBytes);
        return Hex.encodeHexString(result.toByteArray());
    }

    /*
     * DESede encryption via DESede/CBC/PKCS5Padding
     */
    private static String encrypt3DES(String plaintext, SecretKey key) throws NoSuchPaddingException,
        NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException,
        BadPaddingException
    {
        // PKCS5 padding rounds the output up to a multiple of 8 bytes. A 5-byte plaintext gives 8
        // bytes, while an 8-byte plaintext gives 16.
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getEncoded(), "DESede"),
            new IvParameterSpec(new byte[8]));
        return Hex.encodeHexString(cipher.doFinal(StringUtils.getBytesUtf8(plaintext)));
    }

    @SuppressFBWarnings(value = "DMI_RANDOM_USED_ONLY_ONCE", justification = "we only need to use it once")
    private static byte[] generateIV(int length)
    {
        // A negative length yields null rather than an exception. The only caller passes 12.
        if (length < 0)
        {
            return null;
        }
        byte[] randomByteArray = new byte[length];
        // A new SecureRandom is created per call. The annotation above suppresses the
        // static-analysis warning about single use.
        SecureRandom randomByteGenerator = new SecureRandom();
        randomByteGenerator.nextBytes(randomByteArray);

        return randomByteArray;
    }

    /**
     * Registers the BouncyCastle FIPS provider at runtime, falling back to the regular BouncyCastle provider.
     */

    private static void initBC()
    {
        // Loading by reflection keeps both providers out of compile-time dependencies. addProvider
        // puts the provider last in preference order and does nothing if one with the same name is
        // already installed.
        try
        {
            // Load BCFIPS (BouncyCastleFipsProvider) if available
            Class<?> bcfipsClass = Class.forName("org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider");
            Security.addProvider((Provider) bcfipsClass.getDeclaredConstructor().newInstance());
        }
        catch (Throwable t)
        {
            // Reached on any Throwable from the first attempt, whether the class is missing or its
            // constructor fails.
            try
            {
                // Load normal BC if BCFIPS not available
                Class<?> bcClass = Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider");
                Security.addProvider((Provider) bcClass.getDeclaredConstructor().newInstance());
            }
            catch (Throwable th)
            {
                // The second failure is chained as the cause.
                throw new RuntimeException("Looking for BCFIPS or BC. Both failed to load. Dependency problem?", th);
            }
        }
    }
}
