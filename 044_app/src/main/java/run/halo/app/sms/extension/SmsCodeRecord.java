package run.halo.app.sms.extension;

import java.time.Instant;

import lombok.Data;
import lombok.EqualsAndHashCode;

import run.halo.app.extension.AbstractExtension;

/**
 * The last code sent to a phone number (the extension's name), valid for its duration in seconds
 * from its creation.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SmsCodeRecord extends AbstractExtension {

    private CodeRecordSpec spec;

    @Data
    public static class CodeRecordSpec {

        private String code;

        private Instant createInstant;

        private Integer duration;
    }
}
