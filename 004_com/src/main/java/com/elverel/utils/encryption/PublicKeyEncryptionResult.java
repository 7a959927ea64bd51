/*
 * Holds the two hex strings from EncryptionUtils: the ciphertext and the RSA-protected key, in
 * public mutable fields.
 */
package com.elverel.utils.encryption;

public class PublicKeyEncryptionResult
{
    public PublicKeyEncryptionResult(String encryptedPassword, String encryptedSecretKey)
    {
        this.encryptedPassword = encryptedPassword;
        this.encryptedSecretKey = encryptedSecretKey;
    }

    public String encryptedPassword;
    public String encryptedSecretKey;
}
