/*
 * Loads the RSA key that signs tokens from a JWK file in the given directory, generating and
 * writing one on first use. The file must be a regular file, not a symlink, of at most 8192 bytes.
 * It must hold a private key with a non-blank key ID; every failure surfaces as IOException.
 */
package com.torneren.tdp.demoidentity;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.jwk.RSAKey;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.util.UUID;

final class SigningKey {

    private static final String FILE = "signing-key.jwk";

    private SigningKey() {
    }

    static RSAKey loadOrCreate(Path directory) throws Exception {
        var file = directory.resolve(FILE);
        // A symlink counts as existing here and is then rejected by the regular-file check.
        if (Files.notExists(file, LinkOption.NOFOLLOW_LINKS)) {
            create(file);
        }
        if (!Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS) || Files.size(file) > 8192) {
            throw new IOException("Invalid demo signing key file");
        }
        try {
            var key = RSAKey.parse(Files.readString(file));
            if (key.toRSAPrivateKey() == null || key.getKeyID() == null || key.getKeyID().isBlank()) {
                throw new IOException("Invalid demo signing key");
            }
            return key;
        } catch (ParseException | JOSEException invalid) {
            throw new IOException("Invalid demo signing key");
        }
    }

    private static void create(Path file) throws Exception {
        // The key is 2048-bit with a random UUID as key ID. The private part is written too, so
        // restarts reuse the same key.
        var generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        var keys = generator.generateKeyPair();
        var key = new RSAKey.Builder((RSAPublicKey) keys.getPublic())
                .privateKey((RSAPrivateKey) keys.getPrivate())
                .keyID(UUID.randomUUID().toString())
                .build();
        PrivateFiles.createOnce(file, key.toJSONString());
    }
}
