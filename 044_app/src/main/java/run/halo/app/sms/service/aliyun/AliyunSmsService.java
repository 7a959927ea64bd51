/*
 * Checks the Aliyun settings, builds a new OpenAPI client on each call, and sends one SendSms RPC
 * request whose template parameter is JSON built from the code. A reply whose body Code is not OK
 * becomes an IllegalStateException carrying the provider's message.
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

/**
 * Sends the code with the Aliyun SMS service (action SendSms); the template gets {"code": ...}.
 */
public class AliyunSmsService extends AbstractSmsService {

    public AliyunSmsService(SmsProperties smsProperties) {
        super(smsProperties);
    }

    @Override
    public void sendSms(String phoneNum, String code) throws Exception {
        AliyunSmsProperties properties = this.properties.getAliyun();
        // Assert throws IllegalArgumentException, so missing settings fail before any network
        // call.
        Assert.notNull(properties, "Aliyun configuration is required");
        Assert.hasText(properties.getAccessKeyId(), "AccessKey ID is required");
        Assert.hasText(properties.getAccessKeySecret(), "AccessKey Secret is required");
        Assert.hasText(properties.getSignName(), "SMS sign name is required");
        Assert.hasText(properties.getTemplateCode(), "SMS template code is required");

        // The region is fixed at cn-hangzhou; an empty endpoint setting falls back to the public
        // dysmsapi host, and a set one replaces it.
        Client client = new Client(new Config()
            .setAccessKeyId(properties.getAccessKeyId())
            .setAccessKeySecret(properties.getAccessKeySecret())
            .setRegionId("cn-hangzhou")
            .setEndpoint(StringUtils.hasText(properties.getEndpoint())
                ? properties.getEndpoint() : "dysmsapi.aliyuncs.com"));

        // Map.of rejects null values, so a null phone number or code throws NullPointerException
        // here.
        var request = new OpenApiRequest().setQuery(Map.of(
            "PhoneNumbers", phoneNum,
            "SignName", properties.getSignName(),
            "TemplateCode", properties.getTemplateCode(),
            "TemplateParam", JsonUtils.objectToJson(Map.of("code", code))));

        // The call is a form POST with the fixed API version and AccessKey signing, over HTTPS
        // unless a protocol is set.
        Params params = new Params()
            .setAction("SendSms")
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
        // The body is turned into a JSON tree so path can read Code and Message, getting a missing
        // node instead of null.
        JsonNode body = JsonUtils.DEFAULT_JSON_MAPPER.valueToTree(response.get("body"));
        // A body without Code reads as empty text and fails too; when Message is missing, the text
        // Unknown error is used.
        if (body == null || !"OK".equals(body.path("Code").asText())) {
            throw new IllegalStateException("Aliyun failed to send SMS: "
                + (body == null ? "Empty response" : body.path("Message").asText("Unknown error")));
        }
    }
}
