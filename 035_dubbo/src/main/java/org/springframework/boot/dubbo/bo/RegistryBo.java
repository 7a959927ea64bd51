package org.springframework.boot.dubbo.bo;

import lombok.Data;

/**
 * One entry of dubbo.registry.registries: a registry address with the keys named in DubboConstant.
 */
@Data
public class RegistryBo {
    private String address;
    private String protocol;
    private String group;
    private String version;
    private Boolean register;
    private Boolean subscribe;
    private String file;
}
