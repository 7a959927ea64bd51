/*
 * Extends Spring Boot's RabbitProperties with an enable flag that defaults to true and a template
 * section with publisher settings; Lombok @Data supplies the other accessors.
 */
package com.ellerix.component.autoconfigure.rabbit;

import lombok.Data;
import org.springframework.boot.autoconfigure.amqp.RabbitProperties;

@Data
public class IceRabbitProperties extends RabbitProperties {
    /**
     * MQ别名
     */
    @Deprecated
    private String mqName;

    /**
     * 是否启用
     */
    protected boolean enable = true;

    /**
     * Rabbit模板配置
     */
    protected Template template = new Template();

    public boolean getEnable() {
        return enable;
    }

    /**
     * Returns this class's own template field, typed as the subclass Template, rather than the
     * parent's template.
     */
    @Override
    public Template getTemplate() {
        return template;
    }

    public static class Template extends RabbitProperties.Template {

        /**
         * 是否使用发布者连接
         */
        protected boolean usePublisherConnection = true;

        /**
         * 缓存
         */
        protected Cache cache;

        /**
         * Null until configured; CustomRabbitConnectionFactoryCreator copies publisher cache
         * settings only when this is non-null.
         */
        public Cache getCache() {
            return cache;
        }

        public void setCache(Cache cache) {
            this.cache = cache;
        }

        public boolean isUsePublisherConnection() {
            return this.usePublisherConnection;
        }

        public boolean getUsePublisherConnection() {
            return this.usePublisherConnection;
        }


        public void setUsePublisherConnection(boolean usePublisherConnection) {
            this.usePublisherConnection = usePublisherConnection;
        }

    }

}
