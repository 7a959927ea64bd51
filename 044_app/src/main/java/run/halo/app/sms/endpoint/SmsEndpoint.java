/*
 * Serves three POST routes under the console user API for phone verification: sending an SMS code,
 * checking a code to change the signed-in user's phone number, and testing SMS provider settings.
 * Sending and provider checks hand the request body to SmsService. The code check reads an
 * SmsCodeRecord named after the phone number, checks the code and its expiry, updates the User and
 * then deletes the record. Each handler turns a failure into a JSON error body built by
 * Exceptions.createErrorResponse, with BAD_REQUEST as the fallback status and text resolved
 * through the MessageSource.
 */
package run.halo.app.sms.endpoint;

import static org.springdoc.core.fn.builders.apiresponse.Builder.responseBuilder;
import static org.springdoc.core.fn.builders.content.Builder.contentBuilder;
import static org.springdoc.core.fn.builders.requestbody.Builder.requestBodyBuilder;
import static org.springdoc.core.fn.builders.schema.Builder.schemaBuilder;
import static org.springdoc.webflux.core.fn.SpringdocRouteBuilder.route;
import static org.springframework.http.HttpStatus.OK;
import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import java.time.Duration;
import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.MessageSource;
import org.springframework.dao.OptimisticLockingFailureException;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;
import reactor.util.retry.Retry;

import run.halo.app.core.extension.User;
import run.halo.app.core.extension.endpoint.CustomEndpoint;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.infra.exception.Exceptions;
import run.halo.app.sms.entity.SmsSendRequest;
import run.halo.app.sms.exception.SmsError;
import run.halo.app.sms.extension.SmsCodeRecord;
import run.halo.app.sms.properties.SmsProperties;
import run.halo.app.sms.response.SmsSendResp;
import run.halo.app.sms.service.SmsService;
import run.halo.app.sms.utils.SmsUtils;

/**
 * The SmsEndpoint contains all endpoints about phone verification.
 *
 */
@Slf4j
@Component
@AllArgsConstructor
public class SmsEndpoint implements CustomEndpoint {

    /**
     * Used only by verifyCode, to fetch code records and users, update the user's phone and delete
     * used code records.
     */
    private final ReactiveExtensionClient client;

    private final SmsService smsService;

    /**
     * Resolves the localized success messages, using the locale from SmsUtils.getLocale, and is
     * passed to Exceptions.createErrorResponse for error details.
     */
    private final MessageSource messageSource;

    @Override
    public RouterFunction<ServerResponse> endpoint() {
        // Every operation uses this tag, so all three appear under the User group in the generated
        // API docs.
        final var tag = "api.console.halo.run/v1alpha1/User";
        // The springdoc route builder registers each handler together with its OpenAPI metadata.
        // The "-" path segment stands where a user name would go; verifyCode takes the user from
        // the security context instead.
        var ops = route()
            .POST("users/-/send-sms-code",
                this::sendCode, builder -> {
                    // This operation and the modify-phone one are marked deprecated and point to
                    // their uc.api replacements, but they are still routed and served here.
                    builder.operationId("SmsSendCode")
                        .description("Send a verification code to change "
                            + "the current user's phone number.\n"
                            + "Deprecated in favor of "
                            + "POST /apis/uc.api.halo.run/v1alpha1/users/-/send-sms-code.")
                        .deprecated(true)
                        .tag(tag)
                        .requestBody(requestBodyBuilder()
                            .required(true)
                            .content(contentBuilder().mediaType(APPLICATION_JSON_VALUE)
                                .schema(schemaBuilder()
                                    .implementation(SmsSendRequest.class)))
                        )
                        .response(responseBuilder()
                            .implementation(Void.class)
                        );
                }
            ).POST("users/-/modify-phone",
                this::verifyCode, builder -> {
                    builder.operationId("VerifySmsCodeByUserModify")
                        .description("Verify a code and change the current user's phone number.\n"
                            + "Deprecated in favor of "
                            + "POST /apis/uc.api.halo.run/v1alpha1/users/-/modify-phone.")
                        .deprecated(true)
                        .tag(tag)
                        .requestBody(requestBodyBuilder()
                            .required(true)
                            .content(contentBuilder().mediaType(APPLICATION_JSON_VALUE)
                                .schema(schemaBuilder()
                                    .implementation(SmsCodeVerifyRequest.class)))
                        )
                        .response(responseBuilder()
                            .implementation(Void.class)
                        );
                }
            )
            .POST("users/-/sms-verify-connection",
                this::verifyConnect, builder -> {
                    // Unlike the other two operations, this one has no deprecation flag and
                    // declares no response schema; its body is the provider settings object that
                    // verifyConnect passes to SmsService.verifySmsProvider.
                    builder.operationId("SmsVerifyConnect")
                        .description("Sms Verify Connect")
                        .tag(tag)
                        .requestBody(requestBodyBuilder()
                            .required(true)
                            .content(contentBuilder().mediaType(APPLICATION_JSON_VALUE)
                                .schema(schemaBuilder()
                                    .implementation(SmsProperties.class)))
                        );
                }
            );
        return ops.build();
    }

    /**
     * The result of verifySmsProvider is discarded by then, so success is an empty 200. Only an
     * error from the service changes the outcome.
     */
    private Mono<ServerResponse> verifyConnect(ServerRequest serverRequest) {
        return serverRequest.bodyToMono(SmsProperties.class)
            .flatMap(smsService::verifySmsProvider)
            .then(ServerResponse.ok().build())
            .onErrorResume(throwable -> {
                log.error("sms provider verify error:", throwable);
                // The status is read back from the built error response rather than fixed at 400,
                // so the error's own status can replace the BAD_REQUEST fallback.
                var response = Exceptions.createErrorResponse(throwable, HttpStatus.BAD_REQUEST,
                    serverRequest.exchange(), messageSource);
                return ServerResponse.status(response.getStatusCode())
                    .contentType(MediaType.APPLICATION_JSON)
                    .bodyValue(response.getBody());
            });
    }

    /**
     * The success body is built when the chain is assembled but is emitted only after
     * sendSmsMessageByUpdateUserInfo completes without error; any error switches to the error
     * branch instead.
     */
    Mono<ServerResponse> sendCode(ServerRequest serverRequest) {
        return serverRequest.bodyToMono(SmsSendRequest.class)
            .flatMap(smsService::sendSmsMessageByUpdateUserInfo)
            .then(ServerResponse.ok()
                .contentType(MediaType.APPLICATION_JSON)
                .bodyValue(SmsSendResp
                    .builder()
                    .code(OK.value())
                    .message(messageSource.getMessage(
                        "run.halo.app.sms.send.message.success",
                        null, SmsUtils.getLocale(serverRequest.exchange())))
                    .build()))
            .onErrorResume(throwable -> {
                // The full throwable is logged here because the client only receives the mapped
                // error body.
                log.error("send sms error:", throwable);
                var response = Exceptions.createErrorResponse(
                    throwable, HttpStatus.BAD_REQUEST,
                    serverRequest.exchange(), messageSource);
                return ServerResponse.status(response.getStatusCode())
                    .contentType(MediaType.APPLICATION_JSON)
                    .bodyValue(response.getBody());
            });
    }

    /**
     * Checks run in a fixed order: signed-in user, record exists, code matches, code not expired,
     * number differs from the current one; then the user is updated and the record deleted. The
     * first failing check ends the chain with an SmsError, which the handler at the end turns into
     * an error response.
     */
    Mono<ServerResponse> verifyCode(ServerRequest serverRequest) {
        return ReactiveSecurityContextHolder.getContext()
            .flatMap(context -> {
                var authentication = context.getAuthentication();
                // An anonymous token counts as not signed in, so anonymous callers fall through to
                // the "User not login" error.
                if (authentication != null
                    && !(authentication instanceof AnonymousAuthenticationToken)) {
                    // The authentication name is used as the User extension name for both fetches
                    // below.
                    var userId = authentication.getName();
                    return serverRequest.bodyToMono(SmsCodeVerifyRequest.class)
                        .flatMap(request -> {
                            var phoneNum = request.phoneNum();
                            var code = request.code();
                            // The record is looked up by phone number, so the number in the
                            // request selects which stored code is checked.
                            return client.fetch(SmsCodeRecord.class, phoneNum)
                                .flatMap(record -> {
                                    // The comparison ignores case. A null code in the request
                                    // never matches and gives the code error.
                                    if (!record.getSpec().getCode().equalsIgnoreCase(code)) {
                                        return Mono.error(
                                            new SmsError("Sms code error", null,
                                                "problemDetail.run.halo.app.sms."
                                                    + "security.exception.SmsCodeErrorException",
                                                null));
                                    }
                                    var now = Instant.now();
                                    // Expiry is the creation instant plus the duration in seconds:
                                    // a record created at instant t with duration 300 is accepted
                                    // only before t plus 300 seconds.
                                    var expireTime = record.getSpec().getCreateInstant()
                                        .plusSeconds(record.getSpec().getDuration().intValue());
                                    // A code presented exactly at the expiry instant is rejected,
                                    // since isBefore is false for equal instants. A wrong code is
                                    // reported before expiry is checked.
                                    if (!now.isBefore(expireTime)) {
                                        return Mono.error(
                                            new SmsError("Sms message invalid", null,
                                                "problemDetail.run.halo.app.sms."
                                                    + "security.exception.SmsCodeInvalidException",
                                                null));
                                    }
                                    return client.fetch(User.class, userId)
                                        .flatMap(user -> {
                                            // When the number already equals the user's phone
                                            // (ignoring case), the record is still consumed: it is
                                            // deleted first and only then is the "not changed"
                                            // error raised, so the same code cannot be reused.
                                            if (phoneNum.equalsIgnoreCase(
                                                user.getSpec().getPhone()
                                            )) {
                                                // Only optimistic-locking failures on the delete are
                                                // retried. Any other delete error skips the "not
                                                // changed" error and goes straight to the error
                                                // handler.
                                                return client.delete(record).retryWhen(
                                                        Retry.backoff(5, Duration.ofMillis(300))
                                                            .filter(
                                                                SmsEndpoint::optimisticLockingError
                                                            ))
                                                    .then(Mono.error(new SmsError(
                                                        "The phone"
                                                            + " number is not changed!",
                                                        null,
                                                        "problemDetail."
                                                            + "sms.user.phone.not.changed",
                                                        null)));
                                            }
                                            // The record is deleted only after the user update
                                            // succeeds, so a failed update leaves the code usable
                                            // for a retry.
                                            // Update conflicts are retried with the same policy; a
                                            // retry refetches the user and reapplies the phone.
                                            return Mono.defer(() -> client.fetch(User.class, userId)
                                                    .flatMap(latest -> {
                                                        var latestSpec = latest.getSpec();
                                                        latestSpec.setPhone(phoneNum);
                                                        latest.setSpec(latestSpec);
                                                        // A stale resource version makes update fail with
                                                        // OptimisticLockingFailureException, the only error
                                                        // the retry below accepts. Other errors pass
                                                        // straight to the error handler.
                                                        return client.update(latest);
                                                    }))
                                                .retryWhen(Retry.backoff(5,
                                                        Duration.ofMillis(300))
                                                    .filter(
                                                        OptimisticLockingFailureException.class
                                                            ::isInstance))
                                                .flatMap(updatedUser ->
                                                    client.delete(record)
                                                        .retryWhen(Retry.backoff(5,
                                                                Duration.ofMillis(300))
                                                            .filter(
                                                                OptimisticLockingFailureException
                                                                    .class::isInstance
                                                            ))
                                                        .flatMap(smsCodeRecord ->
                                                            ServerResponse.ok()
                                                                .contentType(
                                                                    MediaType.APPLICATION_JSON)
                                                                .bodyValue(SmsSendResp
                                                                    .builder()
                                                                    .code(OK.value())
                                                                    .message(messageSource.getMessage(
                                                                        "problemDetail.sms."
                                                                            + "phone.modify.success",
                                                                        null,
                                                                        SmsUtils.getLocale(
                                                                            serverRequest
                                                                                .exchange())))
                                                                    .build())));
                                        });
                                })
                                .switchIfEmpty(Mono.defer(() ->
                                    Mono.error(new SmsError("Sms message not found", null,
                                        "problemDetail.run.halo.app.sms."
                                            + "security.exception.SmsCodeNotFoundException",
                                        null)
                                )));
                        });
                }
                // Reached when there is no authentication or it is anonymous.
                return Mono.error(new SmsError("User not login!", null,
                    "problemDetail.sms.user.not.login", null));
            })
            .onErrorResume(throwable -> {
                // Every failure above ends here, including SmsError checks, fetch and update
                // errors, and exhausted retries, and each is answered as a JSON error body.
                log.error("Sms code verify error:", throwable);
                var response = Exceptions.createErrorResponse(
                    throwable, HttpStatus.BAD_REQUEST,
                    serverRequest.exchange(), messageSource);
                return ServerResponse.status(response.getStatusCode())
                    .contentType(MediaType.APPLICATION_JSON)
                    .bodyValue(response.getBody());
            });
    }

    /**
     * Retry filter used for the delete in the "number not changed" branch; it applies the same
     * instance test as the inline filters on the other retries.
     */
    private static boolean optimisticLockingError(Throwable t) {
        return t instanceof OptimisticLockingFailureException;
    }

    /**
     * Body of the modify-phone request: phoneNum is both the new number written to the user and
     * the name of the SmsCodeRecord that is looked up.
     */
    public record SmsCodeVerifyRequest(String phoneNum, String code) {

    }

}
