package run.halo.app.sms.service.local;

import lombok.extern.slf4j.Slf4j;

import run.halo.app.sms.properties.SmsProperties;
import run.halo.app.sms.service.AbstractSmsService;

/**
 * The "local" provider sends nothing: the code is written to the log, for development.
 */
@Slf4j
public class LocalSmsService extends AbstractSmsService {

    public LocalSmsService(SmsProperties smsProperties) {
        super(smsProperties);
    }

    @Override
    public void sendSms(String phoneNum, String code) {
        log.info("SMS code for {}: {}", phoneNum, code);
    }
}
