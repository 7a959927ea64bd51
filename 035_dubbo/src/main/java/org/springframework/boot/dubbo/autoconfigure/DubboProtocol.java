/*
 * Spring binds protocol settings from "dubbo.protocol", including name, port, thread count,
 * payload limit and access logging, each defaulting when unset.
 */
package org.springframework.boot.dubbo.autoconfigure;

import static org.springframework.boot.dubbo.common.DubboConstant.PAYLOAD;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "dubbo.protocol")
@Data
public class DubboProtocol {
    private String name = "dubbo";
    private int port = 20880;
    private int threads = 200;
    /**
     * The default is 8 * 1024 * 1024 = 8388608.
     */
    private int payload = PAYLOAD;
    private boolean accessLog = true;
}
