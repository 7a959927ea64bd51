/*
 * Key pair, project, signature and template settings for UCloud USMS, with accessors generated by
 * Lombok and no defaults.
 */
package run.halo.app.sms.properties;

import lombok.Data;

/**
 * UCloud USMS settings.
 */
@Data
public class UcloudSmsProperties {

    private String publicKey;

    private String privateKey;

    private String projectId;

    private String sigContent;

    private String templateId;
}
