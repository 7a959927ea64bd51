package run.halo.app.sms.service;

import run.halo.app.sms.properties.SmsProperties;

/**
 * One SMS provider, built for the current settings; sending blocks until the provider answers.
 */
public abstract class AbstractSmsService {

    protected final SmsProperties properties;

    protected AbstractSmsService(SmsProperties properties) {
        this.properties = properties;
    }

    /**
     * Sends the code to the phone number; fails when the provider refuses.
     */
    public abstract void sendSms(String phoneNum, String code) throws Exception;
}
