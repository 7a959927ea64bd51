package run.halo.app.ecommerce.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;

/**
 * The secret that lets a guest open their order: only its SHA-256 hash is stored.
 */
public final class GuestAccessTokens {

    private static final SecureRandom RANDOM = new SecureRandom();

    private GuestAccessTokens() {
    }

    public static String generate() {
        var bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    public static String hash(String token) {
        try {
            var digest = MessageDigest.getInstance("SHA-256")
                .digest(token.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Compares in constant time; a missing token or hash never matches.
     */
    public static boolean matches(String token, String tokenHash) {
        if (token == null || token.isEmpty() || tokenHash == null) {
            return false;
        }
        return MessageDigest.isEqual(hash(token).getBytes(StandardCharsets.UTF_8),
            tokenHash.getBytes(StandardCharsets.UTF_8));
    }
}
