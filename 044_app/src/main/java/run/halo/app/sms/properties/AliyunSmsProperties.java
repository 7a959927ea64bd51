package run.halo.app.sms.properties;

import lombok.Data;

/**
 * Aliyun SMS settings; endpoint and protocol point the client at the Aliyun API or, for runs and
 * tests, at a local replacement.
 */
@Data
public class AliyunSmsProperties {

    private String accessKeyId;

    private String accessKeySecret;

    private String signName;

    private String templateCode;

    /**
     * Host (and port) of the API; empty means the Aliyun default of the service.
     */
    private String endpoint;

    /**
     * HTTPS unless set; HTTP only makes sense for a local replacement.
     */
    private String protocol;
}
