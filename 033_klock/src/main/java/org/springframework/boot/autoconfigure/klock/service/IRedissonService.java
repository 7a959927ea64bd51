package org.springframework.boot.autoconfigure.klock.service;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Locks and stored values are both addressed by plain string keys. A lock must be released through
 * unlock with the same key string that acquired it. Only the tryLock overload with wait and lease
 * times declares InterruptedException, so callers that wait for a lock must handle interruption.
 * The other lock calls declare no checked exception.
 */
public interface IRedissonService {

    /**
     * 加锁
     *
     * @param lockKey
     */
    void lock(String lockKey);

    /**
     * 释放锁
     *
     * @param lockKey
     */
    void unlock(String lockKey);

    /**
     * 带超时的锁
     *
     * @param lockKey
     * @param timeout 超时时间
     */
    void lock(String lockKey, int timeout);

    /**
     * 带超时的锁
     *
     * @param lockKey
     * @param timeout 超时时间
     * @param unit    时间单位
     */
    void lock(String lockKey, int timeout, TimeUnit unit);

    /**
     * 尝试获取锁
     *
     * @param lockKey
     * @return 是否成功
     */
    boolean tryLock(String lockKey);

    /**
     * 尝试获取锁
     *
     * @param lockKey
     * @param waitTime  获取锁的最大尝试时间
     * @param leaseTime 锁的持有时间
     * @param unit      时间单位
     */
    boolean tryLock(String lockKey, long waitTime, long leaseTime, TimeUnit unit) throws InterruptedException;

    /**
     * 是否锁住
     *
     * @param lockKey
     */
    boolean isLocked(String lockKey);

    /**
     * 是否被当前线程锁定
     *
     * @param lockKey
     */
    boolean isHeldByCurrentThread(String lockKey);

    /**
     * 插入数据
     *
     * @param key
     * @param value
     * @param <T>
     */
    <T> void setValue(String key, T value);

    /**
     * 插入数据
     *
     * @param key
     * @param value
     * @param expireTime 过期时间
     * @param <T>
     */
    <T> void setValue(String key, T value, Long expireTime);

    /**
     * 获取值
     *
     * @param key
     * @param <T>
     */
    <T> T getValue(String key);

    /**
     * 插入批量数据
     *
     * @param key
     * @param list
     * @param <T>
     */
    <T> boolean setList(String key, Collection<T> list);

    /**
     * 插入批量数据
     *
     * @param key
     * @param list
     * @param expireTime 过期时间
     * @param <T>
     */
    <T> boolean setList(String key, Collection<T> list, Long expireTime);

    /**
     * 获取列表
     *
     * @param key
     * @param <T>
     */
    <T> List<T> getList(String key);
}
