/*
 * Holds SMS settings: an enable flag, the provider (local by default), a code timeout of 300
 * seconds, a code length of 6, and per-provider credential blocks.
 */
package run.halo.app.sms.properties;

import lombok.Data;

import run.halo.app.sms.constant.SmsProvider;

@Data
public class SmsProperties {

    private boolean enable;

    private SmsProvider provider = SmsProvider.local;

    private Integer timeout = 300;

    private Integer codeLength = 6;

    private AliyunSmsProperties aliyun;

    private AliyunSmsProperties aliyunPnvs;

    private TencentSmsProperties tencent;

    private UcloudSmsProperties ucloud;
}
