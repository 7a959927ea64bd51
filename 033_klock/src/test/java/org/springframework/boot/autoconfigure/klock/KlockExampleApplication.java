/*
 * Starts the example context, takes the IRedissonService bean from it and runs a short demo: take
 * a lock, show that another thread cannot take it, release it, then store a value with a 60-second
 * expiry and read it back before exiting. The member RedisConfig supplies the RedissonClient,
 * using a local Redis when redisson.address is unset.
 */
package org.springframework.boot.autoconfigure.klock;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.klock.service.IRedissonService;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Example host app of the README: a RedissonClient on redisson.address, the imported locker, and a
 * short run of it.
 */
@SpringBootApplication
@Import(RedissonUtilsConfig.class)
public class KlockExampleApplication {

    public static void main(String[] args) throws Exception {
        IRedissonService service = SpringApplication.run(KlockExampleApplication.class, args).getBean(IRedissonService.class);
        service.lock("example:lock", 30);
        // supplyAsync runs tryLock on a common-pool thread that does not own the lock, so it
        // prints false while the lock is held; get() waits for that answer.
        System.out.println("locked: " + service.isLocked("example:lock") + ", tryLock from another thread: "
                + java.util.concurrent.CompletableFuture.supplyAsync(() -> service.tryLock("example:lock")).get());
        // Has to run on the main thread that locked; otherwise the 30-second lease is what frees
        // the lock.
        service.unlock("example:lock");
        service.setValue("example:value", "hello", 60L);
        System.out.println("value: " + service.getValue("example:value"));
        // Ends the JVM; Spring Boot's shutdown hook then closes the context, which shuts the
        // client down.
        System.exit(0);
    }

    /** A member class, so its client is registered before the imported config asks for one. */
    @Configuration(proxyBeanMethods = false)
    static class RedisConfig {

        /**
         * shutdown stops the client's connections and threads when the context closes.
         */
        @Bean(destroyMethod = "shutdown")
        RedissonClient redissonClient(@Value("${redisson.address:redis://127.0.0.1:6379}") String address) {
            Config config = new Config();
            config.useSingleServer().setAddress(address);
            return Redisson.create(config);
        }
    }
}
