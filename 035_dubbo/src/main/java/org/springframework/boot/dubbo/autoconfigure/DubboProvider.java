/*
 * Spring binds provider-side settings from "dubbo.provider", with Lombok accessors; the defaults
 * mirror the consumer's for timeout, retries, filter and validation.
 */
package org.springframework.boot.dubbo.autoconfigure;

import static org.springframework.boot.dubbo.common.DubboConstant.INTERFACE_LOG_FILTER;
import static org.springframework.boot.dubbo.common.DubboConstant.PAYLOAD;
import static org.springframework.boot.dubbo.common.DubboConstant.VALIDATION;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "dubbo.provider")
@Data
public class DubboProvider {
    private int timeout = 10000;
    private int retries = 0;
    private String filter = INTERFACE_LOG_FILTER;
    /**
     * The default is -1, a negative value, unlike the other numeric defaults.
     */
    private int delay = -1;
    /**
     * This shares the 8388608 default with the protocol's payload field.
     */
    private int payload = PAYLOAD;
    private Boolean validation = VALIDATION;
}
