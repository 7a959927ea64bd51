package run.halo.app.security.sudo;

import reactor.core.publisher.Mono;

import run.halo.app.core.extension.User;

/**
 * One way for a signed-in user to confirm a sensitive action (sudo mode): a code is sent to the
 * user and checked.
 */
public interface SudoVerificationProvider {

    String method();

    boolean canSendCode();

    Mono<Boolean> supports(User user);

    String maskedTarget(User user);

    Mono<Void> sendCode(User user);

    /**
     * Completes when the code is right; errors otherwise.
     */
    Mono<Void> verify(User user, String code);
}
