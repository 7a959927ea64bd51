package de.ixnovo.Kai.server;

import java.lang.reflect.Method;

import org.springframework.cache.interceptor.KeyGenerator;
import org.springframework.cache.interceptor.SimpleKey;
import org.springframework.stereotype.Component;

/**
 * Cache key of a service call: class, method and arguments, so that the methods of a service
 * that share one cache name do not share entries.
 */
@Component
public class KaiCacheKeyGenerator implements KeyGenerator {
    @Override
    public Object generate(Object target, Method method, Object... params) {
        return new SimpleKey(target.getClass().getName(), method.getName(), params);
    }
}
