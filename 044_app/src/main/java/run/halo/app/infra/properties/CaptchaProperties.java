/*
 * Holds captcha settings as a mutable bean with Lombok-generated accessors: an on/off switch, the
 * chosen provider and a nested block of ALTCHA options, each with a default.
 */
package run.halo.app.infra.properties;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;

import java.time.Duration;

import lombok.Data;

/**
 * Captcha configuration.
 */
@Data
public class CaptchaProperties {

    private boolean enabled = false;

    private CaptchaProvider provider = CaptchaProvider.ALTCHA;

    private AltchaCaptchaProperties altcha = new AltchaCaptchaProperties();

    public enum CaptchaProvider {
        ALTCHA
    }

    @Data
    public static class AltchaCaptchaProperties {
        @Deprecated(since = "2.27.0")
        private Long complexity;

        /**
         * Bean validation accepts values from 1000 to 100000 inclusive, and the default of 10000
         * lies inside that range.
         */
        @Min(1000)
        @Max(100000)
        private Long maxCounter = 10_000L;

        private String algorithm = "PBKDF2/SHA-256";

        private Duration expires = Duration.ofMinutes(1);

        private boolean floating;
    }
}
