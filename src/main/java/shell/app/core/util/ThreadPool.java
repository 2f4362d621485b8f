/*
 * One process-wide cached pool: each task gets an idle or new thread instead of waiting in a
 * queue, and idle threads end after a while.
 */
package shell.app.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ThreadPool INSTANCE = new ThreadPool();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
