/*
 * Binds the "context.*" properties that decide whether the context filter is registered, which URL
 * patterns it covers, its ignore list and its position in the filter chain.
 */
package io.github.velvolix.web.configuration.properties;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @description 获取 context 配置
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@ConfigurationProperties(prefix = ContextProperties.PREFIX)
public class ContextProperties {

    /**
     * 是否开启 context 配置, 默认关闭。
     */
    private Boolean enabled = false;

    /**
     * 监听规则，默认为所有。
     */
    private String urlPatterns = "/*";

    /**
     * 过滤规则, 默认为空。
     */
    private List<String> ignores = new ArrayList<>();

    /**
     * 执行顺序, 默认为 1。
     */
    private int order = 1;

    /**
     * The same prefix serves for binding and for the enabling condition, so the switch key is
     * "context.enabled".
     */
    public static final String PREFIX = "context";

    public static final String ENABLED = "enabled";


}
