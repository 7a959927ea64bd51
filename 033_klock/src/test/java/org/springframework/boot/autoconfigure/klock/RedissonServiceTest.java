/*
 * Integration tests against a live Redis through the example app's context. They check that a lock
 * is exclusive across threads, that a lease runs out, and that values and lists round-trip with a
 * TTL. They also check that the imported config alone, without a RedissonClient, yields no
 * service.
 */
package org.springframework.boot.autoconfigure.klock;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.klock.service.IRedissonService;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/** Needs a Redis on 127.0.0.1:6379. */
@SpringBootTest(classes = KlockExampleApplication.class)
class RedissonServiceTest {

    /**
     * JUnit creates a new instance for each test method, so each test works on its own UUID key.
     */
    private final String key = "klock-test:" + UUID.randomUUID();

    @Autowired
    private IRedissonService service;

    @Autowired
    private RedissonClient client;

    @Test
    void lockIsExclusiveUntilUnlocked() throws Exception {
        this.service.lock(this.key);
        assertThat(this.service.isHeldByCurrentThread(this.key)).isTrue();
        // The pool thread is not the owner, so its tryLock fails and its isHeldByCurrentThread
        // check is false.
        assertThat(CompletableFuture.supplyAsync(() -> this.service.tryLock(this.key)).get()).isFalse();
        assertThat(CompletableFuture.supplyAsync(() -> this.service.isHeldByCurrentThread(this.key)).get()).isFalse();
        this.service.unlock(this.key);
        assertThat(this.service.isLocked(this.key)).isFalse();
        // Waits up to 1 second and leases for 5, so the lock frees itself even if the unlock below
        // were never reached.
        assertThat(this.service.tryLock(this.key, 1, 5, TimeUnit.SECONDS)).isTrue();
        this.service.unlock(this.key);
    }

    @Test
    void lockWithTimeoutIsReleasedAfterItsLease() throws Exception {
        this.service.lock(this.key, 1);
        assertThat(this.service.isLocked(this.key)).isTrue();
        // 1500 ms is half a second past the 1-second lease, which gives Redis time to drop the
        // lock.
        Thread.sleep(1500);
        assertThat(this.service.isLocked(this.key)).isFalse();
    }

    @Test
    void valuesAndListsRoundTripAndExpire() {
        this.service.setValue(this.key, 42);
        assertThat(this.service.<Integer>getValue(this.key)).isEqualTo(42);
        this.service.setValue(this.key, "v", 30L);
        assertThat(this.service.<String>getValue(this.key)).isEqualTo("v");
        // remainTimeToLive is in milliseconds, so a 30-second expiry reads between 1 and 30000; a
        // key without expiry (-1) or a missing key (-2) fails the check.
        assertThat(this.client.getBucket(this.key).remainTimeToLive()).isBetween(1L, 30_000L);

        String listKey = this.key + ":list";
        assertThat(this.service.setList(listKey, Arrays.asList("a", "b"))).isTrue();
        // "c" is appended after "a" and "b", and the 30-second expiry then covers all three
        // entries.
        assertThat(this.service.setList(listKey, Arrays.asList("c"), 30L)).isTrue();
        assertThat(this.service.<String>getList(listKey)).containsExactly("a", "b", "c");
        assertThat(this.client.getList(listKey).remainTimeToLive()).isBetween(1L, 30_000L);
        this.client.getKeys().delete(this.key, listKey);
    }

    @Test
    void noServiceWithoutARedissonClient() {
        // The context holds only the config and no RedissonClient bean, and the service bean must
        // be absent.
        new ApplicationContextRunner().withUserConfiguration(RedissonUtilsConfig.class)
                .run(ctx -> assertThat(ctx).doesNotHaveBean(IRedissonService.class));
    }
}
