package run.halo.app.sms.service.impl;

import java.time.Instant;

import lombok.Data;

/**
 * A code that was sent and when it expires.
 */
@Data
public class SentResult {

    private String code;

    private Instant expiresAt;
}
