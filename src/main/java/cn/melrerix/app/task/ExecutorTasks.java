/*
 * Runs background work on one shared single-thread executor and delivers results and callbacks on
 * the main thread through one main-looper Handler. Jobs run one at a time in submission order, so
 * a slow job delays every later one from any caller. runTask calls execute with the task's stored
 * input on the worker and then posts onResult with the output to the main thread.
 * executeWithCallback does the same for a pair of plain Runnables.
 */
package cn.melrerix.app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorTasks {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One worker thread for the process lifetime, and nothing here shuts it down.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 旧版定义异步任务
     * Input : 输入参数类型
     * Output : 输出结果类型
     */
    @Deprecated
    public static abstract class LegacyExecutorTask<Input, Output> extends TaskScheduler.LegacyTask<Input, Output> {

        public LegacyExecutorTask(Input data) {
            super(data);
        }
    }

    /**
     * 旧版执行异步任务
     */
    @Deprecated
    public static <IN, OUT> void executeLegacy(final LegacyExecutorTask<IN, OUT> task) {
        // The legacy subclass adds nothing to LegacyTask, so this takes the same path as
        // executeTask.
        runTask(task);
    }

    /**
     * 执行异步任务
     */
    public static <IN, OUT> void executeTask(final TaskScheduler.LegacyTask<IN, OUT> task) {
        runTask(task);
    }

    /**
     * 执行异步任务
     */
    public static void execute(final Runnable runnable) {
        // A null runnable is ignored rather than handed to the executor.
        if (runnable != null) {
            executor.execute(runnable);
        }
    }

    /**
     * 执行异步任务,并回调
     */
    public static void executeWithCallback(final Runnable task, final Runnable callback) {

        // A null task is allowed and the callback is still posted. If task throws, the callback is
        // never posted.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (task != null) {
                    task.run();
                }
                if (callback != null) {
                    mainHandler.post(callback);
                }
            }
        });

    }

    private static <IN, OUT> void runTask(final TaskScheduler.LegacyTask<IN, OUT> task) {
        if (task != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // If execute throws, this runnable ends before onResult is posted, so the task
                    // gets no result.
                    final OUT out = task.execute(task.input);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onResult(out);
                        }
                    });
                }
            });
        }
    }
}
