/*
 * Spring binds consumer-side settings from properties under "dubbo.consumer", and Lombok generates
 * the accessors; unset keys keep these defaults.
 */
package org.springframework.boot.dubbo.autoconfigure;

import static org.springframework.boot.dubbo.common.DubboConstant.CHECK;
import static org.springframework.boot.dubbo.common.DubboConstant.INTERFACE_LOG_FILTER;
import static org.springframework.boot.dubbo.common.DubboConstant.VALIDATION;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "dubbo.consumer")
@Data
public class DubboConsumer {
    private int timeout = 10000;
    private int retries = 0;
    /**
     * The filter, validation and check defaults come from the shared constants, so validation and
     * check start false.
     */
    private String filter = INTERFACE_LOG_FILTER;
    private Boolean validation = VALIDATION;
    private Boolean check = CHECK;
}
