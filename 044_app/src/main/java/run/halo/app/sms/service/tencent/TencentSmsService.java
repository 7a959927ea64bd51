/*
 * Checks the Tencent settings, then builds a new SmsClient and sends a SendSms request for one
 * number, with the code as the only template parameter. Only the first send status is checked: any
 * code other than Ok fails with an IllegalStateException holding the provider's message.
 */
package run.halo.app.sms.service.tencent;

import com.tencentcloudapi.common.Credential;
import com.tencentcloudapi.sms.v20210111.SmsClient;
import com.tencentcloudapi.sms.v20210111.models.SendSmsRequest;

import org.springframework.util.Assert;

import run.halo.app.sms.properties.SmsProperties;
import run.halo.app.sms.properties.TencentSmsProperties;
import run.halo.app.sms.service.AbstractSmsService;

/**
 * Sends the code with Tencent Cloud SMS (the SDK from Maven Central); the template gets the code
 * as its one parameter.
 */
public class TencentSmsService extends AbstractSmsService {

    public TencentSmsService(SmsProperties smsProperties) {
        super(smsProperties);
    }

    @Override
    public void sendSms(String phoneNum, String code) throws Exception {
        TencentSmsProperties properties = this.properties.getTencent();
        // Missing credentials, app id or template fail with IllegalArgumentException before a
        // client is created.
        Assert.notNull(properties, "Tencent configuration is required");
        Assert.hasText(properties.getSecretId(), "SecretId is required");
        Assert.hasText(properties.getSecretKey(), "SecretKey is required");
        Assert.hasText(properties.getSdkAppId(), "SDK App ID is required");
        Assert.hasText(properties.getTemplateId(), "SMS template ID is required");

        // The region comes from the settings and is ap-guangzhou unless changed.
        var client = new SmsClient(
            new Credential(properties.getSecretId(), properties.getSecretKey()),
            properties.getRegion());
        var request = new SendSmsRequest();
        request.setPhoneNumberSet(new String[] {phoneNum});
        request.setSmsSdkAppId(properties.getSdkAppId());
        request.setSignName(properties.getSignName());
        request.setTemplateId(properties.getTemplateId());
        request.setTemplateParamSet(new String[] {code});
        var response = client.SendSms(request);
        var statuses = response.getSendStatusSet();
        // Only one number is sent, so the first status is the only one; a null or empty status set
        // is reported as Empty response.
        if (statuses == null || statuses.length == 0 || !"Ok".equals(statuses[0].getCode())) {
            throw new IllegalStateException("Tencent failed to send SMS: "
                + (statuses == null || statuses.length == 0 ? "Empty response"
                : statuses[0].getMessage()));
        }
    }
}
