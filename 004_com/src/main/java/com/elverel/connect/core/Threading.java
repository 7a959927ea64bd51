package com.elverel.connect.core;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared thread pool of the server: query tasks, cancels and JDBC network timeouts run on it.
 */
public final class Threading
{
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(
        new ThreadFactoryBuilder().setNameFormat("protocol-worker-%d").setDaemon(true).build());

    private Threading()
    {
    }
}
