/*
 * Queues background work on one shared WorkThreadHandler thread and posts results and callbacks to
 * the main thread. Work runs one item at a time in posting order. runTask calls execute with the
 * task's input on that thread, then posts onResult with its output to the main looper.
 */
package cn.melrerix.app.task;

import android.os.Handler;
import android.os.Looper;

/**
 * This has the same contract as ExecutorTasks, but work is handed to a WorkThreadHandler named
 * task_scheduler instead of a single-thread executor.
 */
public class TaskScheduler {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created when the class loads, which starts its thread, and it is never quit here.
     */
    private static WorkThreadHandler taskQueue = new WorkThreadHandler("task_scheduler");

    @Deprecated
    public static abstract class LegacyTask<Input, Output> extends BaseTask<Input, Output> {
        /**
         * Adds no members to BaseTask. ExecutorTasks accepts this type, so a LegacyTask can go to
         * either scheduler.
         */
        public LegacyTask(Input data) {
            super(data);
        }
    }

    /**
     * 旧版执行异步任务
     */
    @Deprecated
    public static <IN, OUT> void executeLegacy(final BaseTask<IN, OUT> task) {
        // Accepts any BaseTask, not only a LegacyTask.
        runTask(task);
    }

    /**
     * 执行异步任务
     */
    public static void execute(final Runnable runnable) {
        if (runnable != null) {
            // A null runnable is dropped instead of posted.
            taskQueue.post(runnable);
        }
    }

    /**
     * 执行异步任务,并回调
     */
    public static void executeWithCallback(final Runnable task, final Runnable callback) {

        // A null task still lets the callback be posted. An exception thrown by task propagates on
        // the work thread and the callback is skipped.
        taskQueue.post(new Runnable() {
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

    private static <IN, OUT> void runTask(final BaseTask<IN, OUT> task) {
        if (task != null) {
            taskQueue.post(new Runnable() {
                @Override
                public void run() {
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
