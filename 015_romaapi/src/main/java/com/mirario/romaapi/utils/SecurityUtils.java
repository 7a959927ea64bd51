/*
 * Wraps one BCryptPasswordEncoder. encodePassword salts randomly on each call, so equal passwords
 * hash differently and must be compared through matchesPassword.
 */
package com.mirario.romaapi.utils;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * Passwords of admin_user are stored as BCrypt hashes.
 */
@Component
public class SecurityUtils {

    private final BCryptPasswordEncoder encoder = new BCryptPasswordEncoder();

    public boolean matchesPassword(String rawPassword, String storedPassword) {
        return encoder.matches(rawPassword, storedPassword);
    }

    public String encodePassword(String rawPassword) {
        return encoder.encode(rawPassword);
    }
}
