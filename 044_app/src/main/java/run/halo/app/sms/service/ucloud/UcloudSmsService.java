/*
 * Checks the UCloud key pair and template, builds a new USMS client on each call, and sends the
 * code to one number as the template's only parameter. A missing result or a nonzero RetCode
 * becomes an IllegalStateException with the raw response content.
 */
package run.halo.app.sms.service.ucloud;

import cn.ucloud.common.pojo.Account;
import cn.ucloud.common.pojo.UcloudConfig;
import cn.ucloud.usms.client.DefaultUSMSClient;
import cn.ucloud.usms.model.SendUSMSMessageParam;

import java.util.List;

import org.springframework.util.Assert;

import run.halo.app.sms.properties.SmsProperties;
import run.halo.app.sms.properties.UcloudSmsProperties;
import run.halo.app.sms.service.AbstractSmsService;

/**
 * Sends the code with UCloud USMS (the SDK from Maven Central); the template gets the code as its
 * one parameter.
 */
public class UcloudSmsService extends AbstractSmsService {

    public UcloudSmsService(SmsProperties smsProperties) {
        super(smsProperties);
    }

    @Override
    public void sendSms(String phoneNum, String code) throws Exception {
        UcloudSmsProperties properties = this.properties.getUcloud();
        Assert.notNull(properties, "UCloud configuration is required");
        Assert.hasText(properties.getPublicKey(), "Public key is required");
        Assert.hasText(properties.getPrivateKey(), "Private key is required");
        Assert.hasText(properties.getTemplateId(), "SMS template ID is required");

        // Account takes the private key first and the public key second, the reverse of the
        // settings' field order.
        var client = new DefaultUSMSClient(new UcloudConfig(
            new Account(properties.getPrivateKey(), properties.getPublicKey())));
        var param = new SendUSMSMessageParam(List.of(phoneNum), properties.getTemplateId());
        // Project id and signature content are not asserted, so they are passed on as set,
        // possibly null.
        param.setProjectId(properties.getProjectId());
        param.setSigContent(properties.getSigContent());
        param.setTemplateParams(List.of(code));
        var result = client.sendUSMSMessage(param);
        // A null RetCode counts as a failure; e.g. RetCode 0 succeeds and any other value fails.
        if (result == null || result.getRetCode() == null || result.getRetCode() != 0) {
            throw new IllegalStateException("UCloud failed to send SMS: "
                + (result == null ? "Empty response" : result.getResponseContent()));
        }
    }
}
