/*
 * Binds the "xss.*" properties: the on/off switch, rich-text handling, excludes, URL patterns and
 * filter order. Its key constants double as the init-parameter names handed to the XSS filter.
 */
package io.github.velvolix.web.configuration.properties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @description 获取 xss 配置
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@ConfigurationProperties(prefix = XssProperties.PREFIX)
public class XssProperties {

    /**
     * 是否开启 xss 配置, 默认关闭。
     */
    private Boolean enabled = false;

    /**
     * 是否处理富文本内容, 默认关闭。
     */
    private Boolean isIncludeRichText = false;

    /**
     * 过滤规则。
     */
    private String excludes;

    /**
     * 监听规则，默认过滤所有。
     */
    private String urlPatterns = "/*";

    /**
     * 拦截器顺序, 默认为 2。
     */
    private int order = 2;

    /**
     * This prefix is used for both binding and the enabling condition, giving "xss.enabled".
     */
    public static final String PREFIX = "xss";

    public static final String ENABLED = "enabled";

    /**
     * This key spells the field name exactly as the filter's init parameter expects it.
     */
    public static final String IS_INCLUDE_RICH_TEXT = "isIncludeRichText";

    /**
     * The filter receives this parameter only when excludes is non-empty.
     */
    public static final String EXCLUDES = "excludes";

}
