/*
 * Credentials, app, signature and template settings for Tencent Cloud SMS, with accessors
 * generated by Lombok; only the region has a default.
 */
package run.halo.app.sms.properties;

import lombok.Data;

/**
 * Tencent Cloud SMS settings.
 */
@Data
public class TencentSmsProperties {

    private String secretId;

    private String secretKey;

    private String sdkAppId;

    private String signName;

    private String templateId;

    private String region = "ap-guangzhou";
}
