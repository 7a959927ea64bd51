/*
 * Enumerates the SMS provider choices as constants named exactly as written.
 */
package run.halo.app.sms.constant;

public enum SmsProvider {

    local,

    ucloud,

    aliyun,

    aliyunPnvs,

    tencent

}
