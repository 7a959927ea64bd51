/*
 * Exposes the context's RedissonClient through a RedissonServiceImpl bean that other beans can
 * inject.
 */
package org.springframework.boot.autoconfigure.klock;

import org.redisson.api.RedissonClient;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.klock.service.impl.RedissonServiceImpl;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RedissonUtilsConfig {

    /**
     * When no RedissonClient bean is registered, this method is skipped and no RedissonServiceImpl
     * bean exists.
     */
    @Bean
    @ConditionalOnBean(RedissonClient.class)
    public RedissonServiceImpl redissonDistributeLocker(RedissonClient redissonClient) {
        return new RedissonServiceImpl(redissonClient);
    }
}
