/*
 * Spring binds registry settings from "dubbo.registry", namely protocol, register and subscribe
 * flags, a file value, and a list of registry entries.
 */
package org.springframework.boot.dubbo.autoconfigure;

import static org.springframework.boot.dubbo.common.DubboConstant.PROTOCOL_ZOOKEEPER;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.dubbo.bo.RegistryBo;

@ConfigurationProperties(prefix = "dubbo.registry")
@Data
public class DubboRegistry {
    private String protocol = PROTOCOL_ZOOKEEPER;
    private boolean register = true;
    private boolean subscribe = true;
    private String file = "";
    /**
     * This has no initializer, so it stays null unless entries are configured.
     */
    private List<RegistryBo> registries;
}
