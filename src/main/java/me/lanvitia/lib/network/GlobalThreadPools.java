/*
 * Holds the process-wide thread pools used by OkHttp, its connection pool, RxJava IO work and
 * general tasks. Each pool starts with no threads, grows to 64, hands tasks straight to threads
 * through a SynchronousQueue, and names threads from its own counter. openLimit puts the
 * connection pool's static executor in place by reflection, and getIoScheduler wraps the Rx pool
 * once in a shared Scheduler.
 */
package me.lanvitia.lib.network;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.ConnectionPool;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class GlobalThreadPools {

    /**
     * Per-pool counters for thread names, e.g. the first general thread is "vk-normal-thread-0".
     */
    private static AtomicLong sOkHttpDispatcherThreadIndex = new AtomicLong(0);
    private static AtomicLong sOkHttpConnectionThreadIndex = new AtomicLong(0);
    private static AtomicLong sRxDispatcherThreadIndex = new AtomicLong(0);
    private static AtomicLong sNormalDispatcherThreadIndex = new AtomicLong(0);

    /**
     * A SynchronousQueue holds no tasks, so a 65th concurrent task is rejected by the default
     * abort policy; idle threads end after 60 seconds.
     */
    public static ThreadPoolExecutor sOkHttpDispatcherThreadPool = new ThreadPoolExecutor(0, 64, 60,
            TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
            threadFactory("OkHttp-Dispatcher-Thread-", sOkHttpDispatcherThreadIndex, false));

    /**
     * Daemon threads so connection-pool housekeeping does not keep the JVM alive.
     */
    private static ThreadPoolExecutor sOkHttpConnectionThreadPool = new ThreadPoolExecutor(0, 64, 60,
            TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
            threadFactory("OkHttp-ConnectionPool-Thread-", sOkHttpConnectionThreadIndex, true));

    private static ThreadPoolExecutor sRxDispatcherThreadPool = new ThreadPoolExecutor(0, 64, 60,
            TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
            threadFactory("vk-RxIoScheduler-", sRxDispatcherThreadIndex, false));

    /**
     * Keep-alive 0 means a thread above the core size of 0 ends as soon as it becomes idle.
     */
    private static ThreadPoolExecutor sNormalDispatcherThreadPool = new ThreadPoolExecutor(0, 64, 0,
            TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
            threadFactory("vk-normal-thread-", sNormalDispatcherThreadIndex, false));

    private static volatile Scheduler sScheduler = null;

    private static ThreadFactory threadFactory(final String prefix, final AtomicLong atomicLong, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread result = new Thread(runnable, prefix + atomicLong.getAndIncrement());
                result.setDaemon(daemon);
                return result;
            }
        };
    }

    /**
     * Clears FINAL in the executor field's accessFlags through reflection so that the static field
     * can be assigned. Any reflection failure is only printed, and OkHttp then keeps its own
     * executor.
     */
    public static void openLimit() {
        try {
            Field executor = ConnectionPool.class.getDeclaredField("executor");
            executor.setAccessible(true);

            Field accessFlags = Field.class.getDeclaredField("accessFlags");
            accessFlags.setAccessible(true);

            accessFlags.setInt(executor, executor.getModifiers() & ~Modifier.FINAL);

            executor.set(null, sOkHttpConnectionThreadPool);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking on a volatile field, so every caller gets the same Scheduler over
     * sRxDispatcherThreadPool.
     */
    public static Scheduler getIoScheduler() {
        if (sScheduler == null) {
            synchronized (GlobalThreadPools.class) {
                if (sScheduler == null) {
                    sScheduler = Schedulers.from(sRxDispatcherThreadPool);
                }
            }
        }
        return sScheduler;
    }

    public static Executor getNormalExecutor() {
        return sNormalDispatcherThreadPool;
    }

    public static ExecutorService getOkHttpDispatchThreadPool() {
        return sOkHttpDispatcherThreadPool;
    }

}
