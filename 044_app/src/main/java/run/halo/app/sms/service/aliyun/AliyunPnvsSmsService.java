/*
 * Sends a verification code by SMS through Aliyun's phone-number verification service, calling the
 * SendSmsVerifyCode RPC action with a code the caller has already generated. It first checks the
 * aliyunPnvs settings and the shared timeout. It then builds a new OpenAPI client for each call.
 * It throws unless the response body reports Success with Code OK.
 */
package run.halo.app.sms.service.aliyun;

import com.aliyun.teaopenapi.Client;
import com.aliyun.teaopenapi.models.Config;
import com.aliyun.teaopenapi.models.OpenApiRequest;
import com.aliyun.teaopenapi.models.Params;
import com.aliyun.teautil.models.RuntimeOptions;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

import run.halo.app.infra.utils.JsonUtils;
import run.halo.app.sms.properties.AliyunSmsProperties;
import run.halo.app.sms.properties.SmsProperties;
import run.halo.app.sms.service.AbstractSmsService;

public class AliyunPnvsSmsService extends AbstractSmsService {
    public AliyunPnvsSmsService(SmsProperties smsProperties) {
        super(smsProperties);
    }

    @Override
    public void sendSms(String phoneNum, String code) throws Exception {
        AliyunSmsProperties properties = this.properties.getAliyunPnvs();
        Assert.notNull(properties, "Aliyun PNVS configuration is required");
        Assert.hasText(properties.getAccessKeyId(), "AccessKey ID is required");
        Assert.hasText(properties.getAccessKeySecret(), "AccessKey Secret is required");
        Assert.hasText(properties.getSignName(), "SMS sign name is required");
        Assert.hasText(properties.getTemplateCode(), "SMS template code is required");
        // The code must be digits only, 4 to 8 of them; for example "12345" passes, while "12a45"
        // or "123" fails with IllegalArgumentException.
        Assert.isTrue(code != null && code.matches("[0-9]{4,8}"), "SMS code must contain 4 to 8 digits");

        // The timeout is in seconds and is sent twice: as ValidTime, and divided by 60 as the
        // "min" template value. For example, 300 gives ValidTime "300" and min "5", while 90 is
        // rejected because the division would lose seconds.
        var timeout = this.properties.getTimeout();
        Assert.isTrue(timeout != null && timeout > 0 && timeout % 60 == 0,
            "SMS timeout must be a positive multiple of 60 seconds for Aliyun PNVS");

        // The region is fixed, and the endpoint falls back to dypnsapi.aliyuncs.com when none is
        // configured.
        Client client = new Client(new Config()
            .setAccessKeyId(properties.getAccessKeyId())
            .setAccessKeySecret(properties.getAccessKeySecret())
            .setRegionId("cn-hangzhou")
            .setEndpoint(StringUtils.hasText(properties.getEndpoint())
                ? properties.getEndpoint() : "dypnsapi.aliyuncs.com"));

        // Mainland numbers are sent without the +86 / 0086 country prefix
        var request = new OpenApiRequest().setQuery(Map.of(
            "PhoneNumber", phoneNum.replaceFirst("^(?:\\+|00)86", ""),
            "SignName", properties.getSignName(),
            "TemplateCode", properties.getTemplateCode(),
            "TemplateParam", JsonUtils.objectToJson(Map.of(
                "code", code, "min", String.valueOf(timeout / 60))),
            "ValidTime", timeout.toString()));

        // The protocol defaults to HTTPS when the configuration leaves it blank. The rest
        // describes a form-encoded RPC POST signed with the access key.
        Params params = new Params()
            .setAction("SendSmsVerifyCode")
            .setVersion("2017-05-25")
            .setProtocol(StringUtils.hasText(properties.getProtocol())
                ? properties.getProtocol() : "HTTPS")
            .setPathname("/")
            .setMethod("POST")
            .setAuthType("AK")
            .setStyle("RPC")
            .setReqBodyType("formData")
            .setBodyType("json");

        Map<String, ?> response = client.callApi(params, request, new RuntimeOptions());
        JsonNode body = JsonUtils.DEFAULT_JSON_MAPPER.valueToTree(response.get("body"));
        // A null body, Success not true, or any Code other than OK all count as failure. The
        // exception message carries the returned Code, or "Unknown error" when no Code is present.
        if (body == null || !body.path("Success").asBoolean()
            || !"OK".equals(body.path("Code").asText())) {
            throw new IllegalStateException("Aliyun PNVS failed to send SMS: "
                + (body == null ? "Empty response" : body.path("Code").asText("Unknown error")));
        }
    }
}
