/*
 * Offers phone SMS as a sudo verification method. sendCode asks SmsService to text a code to the
 * user's phone and saves the code it reports in an in-memory store under a per-user key. verify
 * checks a submitted code against that same key. The method applies only to users whose phone is
 * not blank, and sendCode must succeed before verify can find a code.
 */
package run.halo.app.security.sudo;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.app.core.extension.User;
import run.halo.app.infra.utils.PhoneUtils;
import run.halo.app.sms.service.SmsService;

@Component
@Order(2)
@RequiredArgsConstructor
@Slf4j
class PhoneSudoVerificationProvider implements SudoVerificationProvider {

    static final String METHOD = "phone";

    private final InMemorySudoCodeStore codeStore;

    private final SmsService smsService;

    @Override
    public String method() {
        return METHOD;
    }

    @Override
    public boolean canSendCode() {
        return true;
    }

    @Override
    public Mono<Boolean> supports(User user) {
        // A null or blank phone makes this method unsupported for that user.
        return Mono.just(StringUtils.isNotBlank(user.getSpec().getPhone()));
    }

    @Override
    public String maskedTarget(User user) {
        return PhoneUtils.maskMobilePhone(user.getSpec().getPhone());
    }

    @Override
    public Mono<Void> sendCode(User user) {
        var username = user.getMetadata().getName();
        var phone = user.getSpec().getPhone();
        // The code is stored only after the SMS call succeeds, and the success log runs once the
        // store write completes.
        return smsService.sendPhoneCode(phone)
            .flatMap(sentResult -> codeStore.put(
                storeKey(username),
                sentResult.getCode()
            ))
            .doOnSuccess(unused ->
                log.info("Sent sudo phone code for user '{}'", username)
            );
    }

    @Override
    public Mono<Void> verify(User user, String code) {
        return codeStore.verify(storeKey(user.getMetadata().getName()), code);
    }

    /**
     * For example, user alice gives the key phone:alice; sendCode and verify must both build the
     * key through this method to meet.
     */
    static String storeKey(String username) {
        return "phone:" + username;
    }
}
