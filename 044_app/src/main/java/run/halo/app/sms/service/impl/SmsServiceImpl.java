/*
 * Sends SMS verification codes through a provider picked from stored notifier settings, and checks
 * codes that users submit. Most public methods first check the phone number, the login state or
 * whether the number is already taken. fetchSmsProperties then loads the enabled settings,
 * getSmsProviderService builds the provider, and sendMessageOnly sends the code. sendMessageOnly
 * saves or updates a SmsCodeRecord named by the phone number, and verifySmsCode later reads that
 * record back. verifySmsProvider and sendPhoneCode send without saving a record. Provider sendSms
 * calls are blocking, so they always run on the boundedElastic scheduler.
 */
package run.halo.app.sms.service.impl;

import static run.halo.app.sms.utils.SmsUtils.generateTokenCode;
import static run.halo.app.sms.utils.SmsUtils.isPhone;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.dao.OptimisticLockingFailureException;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;
import reactor.util.retry.Retry;

import run.halo.app.core.extension.User;
import run.halo.app.extension.ExtensionUtil;
import run.halo.app.extension.ListOptions;
import run.halo.app.extension.Metadata;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.extension.index.query.Queries;
import run.halo.app.infra.exception.NotFoundException;
import run.halo.app.infra.utils.JsonUtils;
import run.halo.app.notification.NotifierConfigStore;
import run.halo.app.sms.entity.SmsSendRequest;
import run.halo.app.sms.exception.SmsError;
import run.halo.app.sms.extension.SmsCodeRecord;
import run.halo.app.sms.properties.SmsProperties;
import run.halo.app.sms.service.AbstractSmsService;
import run.halo.app.sms.service.SmsService;
import run.halo.app.sms.service.aliyun.AliyunPnvsSmsService;
import run.halo.app.sms.service.aliyun.AliyunSmsService;
import run.halo.app.sms.service.local.LocalSmsService;
import run.halo.app.sms.service.tencent.TencentSmsService;
import run.halo.app.sms.service.ucloud.UcloudSmsService;

/**
 * Lombok's required-args constructor takes only the final client and notifierConfigStore, so the
 * mutable clock below keeps its default unless setClock is called.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class SmsServiceImpl implements SmsService {

    private final ReactiveExtensionClient client;

    private final NotifierConfigStore notifierConfigStore;

    /**
     * Only sendPhoneCode reads this clock, for its returned expiry; isExpired and sendMessageOnly
     * use Instant.now instead.
     */
    private Clock clock = Clock.systemDefaultZone();

    void setClock(Clock clock) {
        this.clock = clock;
    }

    /**
     * Key of the sender configuration that fetchSmsProperties loads from NotifierConfigStore.
     */
    private static final String NOTIFIER_KEY = "default-sms-notifier";

    @Override
    public Mono<Void> verifySmsProvider(SmsProperties smsProperties) {
        // Sends a throwaway code to the current user's own saved phone, using the properties
        // passed in rather than the stored ones, so a provider setup can be tested before it is
        // saved. No SmsCodeRecord is written, and if the reactive security context is empty the
        // chain completes empty without sending.
        return Mono.just(smsProperties)
            .flatMap(properties -> ReactiveSecurityContextHolder.getContext()
                .flatMap(context -> {
                    var authentication = context.getAuthentication();
                    if (authentication == null
                        || authentication instanceof AnonymousAuthenticationToken) {
                        return Mono.error(new SmsError("User not login!", null,
                            "problemDetail.sms.user.not.login", null));
                    }
                    var username = authentication.getName();
                    return client.fetch(User.class, username)
                        .flatMap(user -> {
                            if (!StringUtils.hasText(user.getSpec().getPhone())) {
                                return Mono.error(new SmsError("User phone number is null!", null,
                                    "problemDetail.sms.user.phone.not.set", null));
                            }
                            if (!isPhone(user.getSpec().getPhone())) {
                                return Mono.error(new SmsError("Phone number format error!",
                                    null, "problemDetail.sms.phone.formatter.error", null));
                            }
                            var smsService = getSmsProviderService(properties);
                            if (smsService == null) {
                                return Mono.error(new SmsError("Sms provider not exist!",
                                    null, "problemDetail.sms.provider.not.exist", null));
                            }
                            // The code is generated and sent inside fromCallable on boundedElastic
                            // because sendSms blocks; publishOn moves downstream work back to the
                            // parallel scheduler. Any failure becomes a verify.failed SmsError
                            // that carries the cause's message as its argument.
                            return Mono.fromCallable(() -> {
                                var code = generateTokenCode(properties.getCodeLength());
                                    smsService.sendSms(user.getSpec().getPhone(), code);
                                    return code;
                                })
                                .subscribeOn(Schedulers.boundedElastic())
                                .publishOn(Schedulers.parallel())
                                .onErrorMap(Exception.class, error -> {
                                    log.error("Send Message Error:", error);
                                    return new SmsError("Send Message Error", error,
                                        "problemDetail.sms.verify.failed",
                                        new Object[] {error.getMessage()});
                            })
                            .then();
                    });
            }));
    }

    @Override
    public Mono<Void> sendSmsMessage(SmsSendRequest smsSendRequest) {
        // Runs verifySendRequest first, so login and sign-up rules are enforced before anything
        // else. The settings Mono is only subscribed after that check completes. Missing or
        // disabled settings give provider.not.set, and the phone format is checked only after the
        // existence query has passed.
        return verifySendRequest(smsSendRequest)
            .then(fetchSmsProperties()
                .switchIfEmpty(Mono.error(new SmsError("Send Message Error", null,
                        "problemDetail.sms.provider.not.set", null)))
            .flatMap(properties -> {
                if (!isPhone(smsSendRequest.getPhoneNum())) {
                    return Mono.error(new SmsError("Phone number format error!", null,
                        "problemDetail.sms.phone.formatter.error", null));
                }
                return sendMessageOnly(smsSendRequest.getPhoneNum(), properties)
                    .then();
            }));
    }

    @Override
    public Mono<SentResult> sendPhoneCode(String phone) {
        // Unlike sendSmsMessage, this path saves nothing: the caller gets the code back together
        // with its expiry. For example, with timeout 300 and the clock at instant T, expiresAt is
        // T plus 300 seconds.
        if (!isPhone(phone)) {
            return Mono.error(new SmsError("Phone number format error!", null,
                "problemDetail.sms.phone.formatter.error", null));
        }
        return fetchSmsProperties()
            .switchIfEmpty(Mono.error(new SmsError("Send Message Error", null,
                "problemDetail.sms.provider.not.set", null)))
            .flatMap(properties -> {
                var smsService = getSmsProviderService(properties);
                if (smsService == null) {
                    // A missing provider here gives NotFoundException rather than an SmsError, the
                    // same as in sendMessageOnly.
                    return Mono.error(new NotFoundException("No sms provider found."));
                }
                return Mono.fromCallable(() -> {
                        var code = generateTokenCode(properties.getCodeLength());
                        smsService.sendSms(phone, code);
                        var sentResult = new SentResult();
                        sentResult.setCode(code);
                        var expireAt = clock.instant()
                            .plusSeconds(properties.getTimeout());
                        sentResult.setExpiresAt(expireAt);
                        return sentResult;
                })
                .subscribeOn(Schedulers.boundedElastic())
                .publishOn(Schedulers.parallel())
                .onErrorMap(Exception.class, error -> {
                    log.error("Send Message Error:", error);
                    return new SmsError("Send Message Error", error,
                        "problemDetail.sms.send.failed", null);
                });
            });
    }

    @Override
    public Mono<Void> sendSmsMessageByUpdateUserInfo(SmsSendRequest smsSendRequest) {
        // Used when a logged-in user changes their phone number: the send is refused if any other
        // user already holds this number. The current user's own account is excluded by a
        // case-insensitive name compare, so re-sending to one's own number is allowed.
        return ReactiveSecurityContextHolder.getContext()
            .flatMap(context -> {
                var authentication = context.getAuthentication();
                if (authentication == null
                    || authentication instanceof AnonymousAuthenticationToken) {
                    return Mono.error(new SmsError("User not login!", null,
                        "problemDetail.sms.user.not.login", null));
                }
                if (!isPhone(smsSendRequest.getPhoneNum())) {
                    return Mono.error(new SmsError("Phone number format error!", null,
                        "problemDetail.sms.phone.formatter.error", null));
                }
                var username = context.getAuthentication().getName();
                return fetchSmsProperties()
                    .switchIfEmpty(Mono.error(new SmsError("Send Message Error", null,
                        "problemDetail.sms.provider.not.set", null)))
                    .flatMap(properties -> client.list(
                        User.class,
                        u -> smsSendRequest.getPhoneNum().equals(u.getSpec().getPhone())
                            && !u.getMetadata().getName().equalsIgnoreCase(username),
                        null
                    ).hasElements().flatMap(isExist -> {
                        if (isExist) {
                            return Mono.error(new SmsError("The phone number already exists!",
                                null, "problemDetail.sms.phone.has.exists", null));
                        }
                        return sendMessageOnly(smsSendRequest.getPhoneNum(), properties).then();
                    }));
            });
    }


    @Override
    public Mono<Void> verifySmsCode(String phone, String code) {
        // Checks run in order: phone format, non-blank code, record present, code match, then
        // expiry. So a wrong code against an expired record reports a code error, not an invalid
        // one.
        if (!isPhone(phone)) {
            return Mono.error(new SmsError("Phone number format error!", null,
                "problemDetail.sms.phone.formatter.error", null));
        }
        if (!StringUtils.hasText(code)) {
            return Mono.error(new SmsError("Sms code error", null,
                "problemDetail.run.halo.app.sms.security.exception.SmsCodeErrorException", null));
        }

        return client.fetch(SmsCodeRecord.class, phone)
            .switchIfEmpty(Mono.defer(() -> Mono.error(
                new SmsError("Sms message not found", null,
            "problemDetail.run.halo.app.sms.security.exception.SmsCodeNotFoundException", null))))
            .flatMap(smsCodeRecord -> {
                var smsCode = smsCodeRecord.getSpec().getCode();
                // The match ignores letter case, so codes that contain letters are accepted in any
                // case.
                if (!smsCode.equalsIgnoreCase(code)) {
                    return Mono.error(new SmsError("Sms code error", null,
                        "problemDetail.run.halo.app.sms.security.exception.SmsCodeErrorException",
                        null));
                }
                if (isExpired(smsCodeRecord)) {
                    return Mono.error(new SmsError("Sms message invalid", null,
                        "problemDetail.run.halo.app.sms.security.exception.SmsCodeInvalidException",
                        null));
                }
                return Mono.empty();
            });
    }

    /**
     * A record expires once the current time is strictly after createInstant plus duration
     * seconds. For example, created at t with duration 60: at t+60s it is still valid, and at
     * t+61s it is expired.
     */
    private static boolean isExpired(SmsCodeRecord smsCodeRecord) {
        var smsRecordSpec = smsCodeRecord.getSpec();
        var now = Instant.now();
        var createdAt = smsRecordSpec.getCreateInstant();
        return now.isAfter(createdAt.plusSeconds(smsRecordSpec.getDuration()));
    }

    /**
     * The code is generated once, before the lookup, and is shared by both branches. An existing
     * record acts as a per-number send limit: a new code is refused until the old one has expired.
     */
    private Mono<SmsCodeRecord> sendMessageOnly(String phoneNum, SmsProperties properties) {
        var code = generateTokenCode(properties.getCodeLength());
        return client.fetch(SmsCodeRecord.class, phoneNum)
            .flatMap(codeRecord -> {
                var spec = codeRecord.getSpec();
                if (!isExpired(codeRecord)) {
                    // not expired
                    return Mono.error(new SmsError("Captcha not expired!", null,
                    "problemDetail.sms.code.not.expired", null));
                }
                var smsService = getSmsProviderService(properties);
                if (smsService == null) {
                    return Mono.error(new NotFoundException("No sms provider found."));
                }
                //noinspection BlockingMethodInNonBlockingContext
                return Mono.fromCallable(() -> {
                            smsService.sendSms(phoneNum, code);
                            spec.setCode(code);
                            spec.setCreateInstant(Instant.now());
                            spec.setDuration(properties.getTimeout());
                            codeRecord.setSpec(spec);
                            return codeRecord;
                        })
                        .doOnError(Exception.class, error ->
                            log.error("Send Message Error:", error))
                        .subscribeOn(Schedulers.boundedElastic())
                        .onErrorResume(Exception.class, error -> client.delete(codeRecord)
                            .flatMap(record -> Mono.error(error)
                        ))
                        .onErrorMap(Exception.class, error -> new SmsError("Failed to send SMS",
                                error, "problemDetail.sms.send.failed", null))
                        .flatMap(annotatedCodeRecord -> Mono.defer(() -> client.fetch(
                                SmsCodeRecord.class, phoneNum)
                            .flatMap(latest -> {
                                latest.setSpec(annotatedCodeRecord.getSpec());
                                return client.update(latest);
                            }))
                        .retryWhen(Retry.backoff(5, Duration.ofMillis(300))
                            .filter(OptimisticLockingFailureException.class::isInstance)));
            })
            .switchIfEmpty(Mono.defer(() -> {
                var smsService = getSmsProviderService(properties);
                if (smsService == null) {
                    return Mono.error(new NotFoundException("No sms provider found."));
                }
                //noinspection BlockingMethodInNonBlockingContext
                return Mono.fromCallable(() -> {
                        smsService.sendSms(phoneNum, code);
                        var smsCodeRecord = new SmsCodeRecord();
                        var metadata = new Metadata();
                        metadata.setName(phoneNum);
                        smsCodeRecord.setMetadata(metadata);
                        var spec = new SmsCodeRecord.CodeRecordSpec();
                        spec.setCode(code);
                        spec.setCreateInstant(Instant.now());
                        spec.setDuration(properties.getTimeout());
                        smsCodeRecord.setSpec(spec);
                        return smsCodeRecord;
                    })
                    .doOnError(Exception.class, error ->
                        log.error("Send Message Error:", error))
                    .subscribeOn(Schedulers.boundedElastic())
                    .flatMap(annotatedCodeRecord -> client.create(annotatedCodeRecord))
                    .onErrorMap(Exception.class, error -> new SmsError("Failed to send SMS", error,
                        "problemDetail.sms.send.failed", null));
            }));
    }

    /**
     * Counts users whose spec.phone equals the requested number, ignoring users that are being
     * deleted. A login send needs a match, and its error carries UNAUTHORIZED. A sign send needs
     * no match. Any other send type passes.
     */
    private Mono<Void> verifySendRequest(SmsSendRequest smsSendRequest) {
        var listOptions = ListOptions.builder()
            .andQuery(Queries.equal("spec.phone", smsSendRequest.getPhoneNum()))
            .andQuery(ExtensionUtil.notDeleting())
            .build();
        return client.listAll(User.class, listOptions, ExtensionUtil.defaultSort())
            .hasElements()
            .flatMap(isExist -> {
                if (smsSendRequest.getSendType().equals(SmsSendRequest.SendType.login) && !isExist) {
                    return Mono.error(new SmsError("The phone number does not exists",
                        HttpStatus.UNAUTHORIZED, null,
                        "problemDetail.sms.phone.not.exists", null));
                }
                if (smsSendRequest.getSendType().equals(SmsSendRequest.SendType.sign) && isExist) {
                    return Mono.error(new SmsError("The phone number already exists", null,
                        "problemDetail.sms.phone.has.exists", null));
                }
                return Mono.empty();
            });
    }

    /**
     * A new provider instance is built on every call from the configured provider value. Unmatched
     * values yield null, which each caller turns into an error.
     */
    private AbstractSmsService getSmsProviderService(SmsProperties smsProperties) {
        return switch (smsProperties.getProvider()) {
            case aliyun -> new AliyunSmsService(smsProperties);
            case aliyunPnvs -> new AliyunPnvsSmsService(smsProperties);
            case tencent -> new TencentSmsService(smsProperties);
            case ucloud -> new UcloudSmsService(smsProperties);
            case local -> new LocalSmsService(smsProperties);
            default -> null;
        };
    }

    /**
     * Settings that are stored but not enabled are filtered out, so callers see an empty Mono and
     * report provider.not.set, the same as when nothing is stored.
     */
    private Mono<SmsProperties> fetchSmsProperties() {
        return notifierConfigStore.fetchSenderConfig(NOTIFIER_KEY)
            .map(config -> convertValue(config, SmsProperties.class))
            .filter(SmsProperties::isEnable);
    }

    /**
     * Converts the JSON tree with the shared default Jackson mapper.
     */
    private <T> T convertValue(JsonNode config, Class<T> type) {
        return JsonUtils.DEFAULT_JSON_MAPPER.convertValue(config, type);
    }

}
