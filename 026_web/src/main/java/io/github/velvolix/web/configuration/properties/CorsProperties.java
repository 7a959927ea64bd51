package io.github.velvolix.web.configuration.properties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @description 获取 cors 配置
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@ConfigurationProperties(prefix = CorsProperties.PREFIX)
public class CorsProperties {
    /**
     * 是否开启 cors 配置, 默认关闭。
     */
    private Boolean enabled = false;

    /**
     * 跨域请求配置, 默认配置全部规则。
     */
    private String path = "/**";

    /**
     * 监听的URL，默认为所有。
     */
    private String urlPatterns = "/*";

    /**
     * 允许的来源, 默认为所有。
     */
    private String allowedOrigin = "*";

    /**
     * 允许的头, 默认为所有。
     */
    private String allowedHeader = "*";

    /**
     * 允许的请求方式, 默认为所有。
     */
    private String allowedMethod = "*";

    /**
     * 拦截器顺序, 默认为 3。
     */
    private int order = 3;

    /**
     * The prefix together with ENABLED builds the key cors.enabled; the cors filter bean exists
     * only when that property is "true", and an absent key means no bean.
     */
    public static final String PREFIX = "cors";

    /**
     * Each origin, header and method holds a single value, and a comma-separated list is not
     * split, so only one entry is added per field.
     */
    public static final String ENABLED = "enabled";


}
