/*
 * Maps each service call onto one Redisson object looked up by key on the injected client: lock
 * calls go to the RLock for that key, values go to an RBucket and lists go to an RList. The client
 * is the only state held here. A Redisson lock belongs to the thread that took it, so unlock has
 * to run on that same thread.
 */
package org.springframework.boot.autoconfigure.klock.service.impl;

import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.redisson.api.RBucket;
import org.redisson.api.RList;
import org.redisson.api.RedissonClient;
import org.springframework.boot.autoconfigure.klock.service.IRedissonService;

/**
 * {@link IRedissonService} on a {@link RedissonClient}: locks are Redisson locks, values are
 * buckets and lists are Redis lists. Timeouts given without a unit, and expiry times, are in
 * seconds.
 */
public class RedissonServiceImpl implements IRedissonService {

    private final RedissonClient redissonClient;

    public RedissonServiceImpl(RedissonClient redissonClient) {
        this.redissonClient = redissonClient;
    }

    @Override
    public void lock(String lockKey) {
        // Handles obtained for the same key refer to the same Redis lock, so lock and unlock pair
        // up through the key alone.
        redissonClient.getLock(lockKey).lock();
    }

    @Override
    public void unlock(String lockKey) {
        redissonClient.getLock(lockKey).unlock();
    }

    @Override
    public void lock(String lockKey, int timeout) {
        // The int is a lease, not a wait: lock(key, 30) blocks until the lock is acquired and then
        // holds it for at most 30 seconds.
        lock(lockKey, timeout, TimeUnit.SECONDS);
    }

    @Override
    public void lock(String lockKey, int timeout, TimeUnit unit) {
        redissonClient.getLock(lockKey).lock(timeout, unit);
    }

    @Override
    public boolean tryLock(String lockKey) {
        // Returns false at once if another thread or process holds the lock.
        return redissonClient.getLock(lockKey).tryLock();
    }

    @Override
    public boolean tryLock(String lockKey, long waitTime, long leaseTime, TimeUnit unit) throws InterruptedException {
        // Waits up to waitTime for the lock, then holds it for leaseTime; an interrupt while
        // waiting comes out as InterruptedException.
        return redissonClient.getLock(lockKey).tryLock(waitTime, leaseTime, unit);
    }

    @Override
    public boolean isLocked(String lockKey) {
        return redissonClient.getLock(lockKey).isLocked();
    }

    @Override
    public boolean isHeldByCurrentThread(String lockKey) {
        return redissonClient.getLock(lockKey).isHeldByCurrentThread();
    }

    @Override
    public <T> void setValue(String key, T value) {
        redissonClient.<T>getBucket(key).set(value);
    }

    @Override
    public <T> void setValue(String key, T value, Long expireTime) {
        // expireTime is unboxed for Duration.ofSeconds, so 60L gives a 60-second expiry and a null
        // throws NullPointerException.
        redissonClient.<T>getBucket(key).set(value, Duration.ofSeconds(expireTime));
    }

    @Override
    public <T> T getValue(String key) {
        RBucket<T> bucket = redissonClient.getBucket(key);
        return bucket.get();
    }

    @Override
    public <T> boolean setList(String key, Collection<T> list) {
        // addAll appends to any entries already under the key rather than replacing them.
        return redissonClient.<T>getList(key).addAll(list);
    }

    @Override
    public <T> boolean setList(String key, Collection<T> list, Long expireTime) {
        RList<T> rList = redissonClient.getList(key);
        boolean added = rList.addAll(list);
        // Runs after the add so the expiry covers the whole list, including entries from earlier
        // calls; on a key that still does not exist, such as after adding an empty collection, the
        // expire has no effect.
        rList.expire(Duration.ofSeconds(expireTime));
        return added;
    }

    @Override
    public <T> List<T> getList(String key) {
        RList<T> rList = redissonClient.getList(key);
        // Reads the whole list in one call; an absent key yields an empty list.
        return rList.readAll();
    }
}
