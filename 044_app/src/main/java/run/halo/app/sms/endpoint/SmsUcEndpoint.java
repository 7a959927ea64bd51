/*
 * Publishes the phone-change flow under its own API group by binding two POST routes to the
 * handlers of SmsEndpoint. Both API groups therefore run the same checks and return the same
 * replies. Only the generated docs differ: the operation ids and tag change, nothing is
 * deprecated, and both routes declare SmsSendResp as the response type.
 */
package run.halo.app.sms.endpoint;

import static org.springdoc.core.fn.builders.apiresponse.Builder.responseBuilder;
import static org.springdoc.core.fn.builders.content.Builder.contentBuilder;
import static org.springdoc.core.fn.builders.requestbody.Builder.requestBodyBuilder;
import static org.springdoc.core.fn.builders.schema.Builder.schemaBuilder;
import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import lombok.AllArgsConstructor;

import org.springdoc.webflux.core.fn.SpringdocRouteBuilder;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.ServerResponse;

import run.halo.app.core.extension.endpoint.CustomEndpoint;
import run.halo.app.extension.GroupVersion;
import run.halo.app.sms.entity.SmsSendRequest;
import run.halo.app.sms.response.SmsSendResp;

@Component
@AllArgsConstructor
public class SmsUcEndpoint implements CustomEndpoint {

    /**
     * Supplies sendCode and verifyCode; this class holds no SMS logic of its own.
     */
    private final SmsEndpoint smsEndpoint;

    @Override
    public RouterFunction<ServerResponse> endpoint() {
        final var tag = "SmsV1alpha1Uc";
        // Request bodies are documented with the same SmsSendRequest and SmsCodeVerifyRequest
        // types the handlers decode, so the docs match what is parsed.
        return SpringdocRouteBuilder.route()
            .POST("/users/-/send-sms-code", smsEndpoint::sendCode,
                builder -> builder.operationId("SendMyPhoneVerificationCode")
                    .tag(tag)
                    .description("Send a verification code to change "
                        + "the current user's phone number.")
                    .requestBody(requestBodyBuilder()
                        .required(true)
                        .content(contentBuilder().mediaType(APPLICATION_JSON_VALUE)
                            .schema(schemaBuilder()
                                .implementation(SmsSendRequest.class)))
                    )
                    .response(responseBuilder()
                        .implementation(SmsSendResp.class)
                    )
            )
            .POST("/users/-/modify-phone", smsEndpoint::verifyCode,
                builder -> builder.operationId("ChangeMyPhone")
                    .tag(tag)
                    .description("Verify a code and change the current user's phone number.")
                    .requestBody(requestBodyBuilder()
                        .required(true)
                        .content(contentBuilder().mediaType(APPLICATION_JSON_VALUE)
                            .schema(schemaBuilder()
                                .implementation(SmsEndpoint.SmsCodeVerifyRequest.class)))
                    )
                    .response(responseBuilder().implementation(SmsSendResp.class))
            )
            .build();
    }

    @Override
    public GroupVersion groupVersion() {
        // Declares uc.api.halo.run/v1alpha1 as this endpoint's group and version, which is the
        // group the deprecated SmsEndpoint route descriptions direct callers to.
        return GroupVersion.parseAPIVersion("uc.api.halo.run/v1alpha1");
    }

}
