/*
 * Integration tests for phone verification by SMS. A local SmsGateway stub records each code it is
 * sent. The tests read that code back by phone number and submit it. One test changes the user's
 * phone through the user-center endpoints. The other checks that the phone-based sudo provider
 * accepts a code once and then rejects it.
 */
package run.halo.app.sms;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Map;

import local.stubs.sms.SmsGateway;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

import run.halo.app.core.extension.User;
import run.halo.app.ecommerce.ShopIntegrationTest;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.security.sudo.SudoVerificationProvider;

class SmsJobTest extends ShopIntegrationTest {

    /**
     * The "-" segment addresses the signed-in user, so every request below acts on the basic-auth
     * account.
     */
    static final String UC = "/apis/uc.api.halo.run/v1alpha1/users/-";

    static SmsGateway gateway;

    @Autowired
    ReactiveExtensionClient extensionClient;

    @Autowired
    SudoVerificationProvider phoneSudo;

    @BeforeAll
    static void startGateway() throws Exception {
        // Created once before any test and closed after all of them; codes can only be read back
        // if the application's sends reach this port.
        gateway = new SmsGateway(18501);
    }

    @AfterAll
    static void stopGateway() {
        gateway.close();
    }

    @Test
    void phoneChangeNeedsTheSentCode() {
        var user = client.mutate()
            .defaultHeaders(headers -> headers.setBasicAuth("user", "user")).build();
        user.post().uri(UC + "/send-sms-code").contentType(MediaType.APPLICATION_JSON)
            .bodyValue(Map.of("phoneNum", "13800138001", "sendType", "modify"))
            .exchange().expectStatus().isOk().expectBody().jsonPath("$.code").isEqualTo(200);
        var code = gateway.lastCode("13800138001");
        assertThat(code).hasSize(6);

        // Picks a code that surely differs from the real one: "000000" when the real code is
        // anything else, "111111" when it is "000000", so this request must fail.
        user.post().uri(UC + "/modify-phone").contentType(MediaType.APPLICATION_JSON)
            .bodyValue(Map.of("phoneNum", "13800138001", "code", code.equals("000000")
                ? "111111" : "000000"))
            .exchange().expectStatus().isBadRequest();
        user.post().uri(UC + "/modify-phone").contentType(MediaType.APPLICATION_JSON)
            .bodyValue(Map.of("phoneNum", "13800138001", "code", code))
            .exchange().expectStatus().isOk();
        // Reads the stored User directly, proving the change persisted and not only that the
        // endpoint answered 200.
        assertThat(extensionClient.fetch(User.class, "user").block().getSpec().getPhone())
            .isEqualTo("13800138001");

        // A five-digit number fails format validation, and the response detail carries the fixed
        // message.
        user.post().uri(UC + "/send-sms-code").contentType(MediaType.APPLICATION_JSON)
            .bodyValue(Map.of("phoneNum", "12345", "sendType", "modify"))
            .exchange().expectStatus().isBadRequest()
            .expectBody().jsonPath("$.detail").isEqualTo("Phone number format error!");
    }

    @Test
    void phoneSudoCodeIsVerifiedOnce() {
        var admin = extensionClient.fetch(User.class, "admin").block();
        // Without a phone on the spec the provider would not support the admin, so it is set and
        // saved first.
        admin.getSpec().setPhone("13900139000");
        extensionClient.update(admin).block();
        assertThat(phoneSudo.supports(admin).block()).isTrue();
        // Masking keeps the first three and last four digits: "13900139000" becomes "139****9000".
        assertThat(phoneSudo.maskedTarget(admin)).isEqualTo("139****9000");

        phoneSudo.sendCode(admin).block();
        var code = gateway.lastCode("13900139000");
        // Prefixing "x" yields a seven-character string that cannot equal the six-digit code.
        assertThatThrownBy(() -> phoneSudo.verify(admin, "x" + code).block())
            .hasMessageContaining("Invalid verification code");
        phoneSudo.verify(admin, code).block();
        // The same correct code fails after one successful verify, so a code is consumed on use.
        assertThatThrownBy(() -> phoneSudo.verify(admin, code).block())
            .hasMessageContaining("expired");
    }
}
