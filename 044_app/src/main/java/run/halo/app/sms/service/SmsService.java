/*
 * Checks a provider's settings, sends codes for a send request or a user info update, and checks a
 * code sent to a phone; sendPhoneCode also returns the code and its expiry.
 */
package run.halo.app.sms.service;

import reactor.core.publisher.Mono;

import run.halo.app.sms.entity.SmsSendRequest;
import run.halo.app.sms.properties.SmsProperties;
import run.halo.app.sms.service.impl.SentResult;

/**
 * Sends and checks SMS verification codes.
 */
public interface SmsService {

    Mono<Void> verifySmsProvider(SmsProperties smsProperties);

    Mono<Void> sendSmsMessage(SmsSendRequest smsSendRequest);

    Mono<SentResult> sendPhoneCode(String phone);

    Mono<Void> sendSmsMessageByUpdateUserInfo(SmsSendRequest smsSendRequest);

    Mono<Void> verifySmsCode(String phone, String code);
}
