package cn.melrerix.app.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

/**
 * 工作线程上的Handler
 */
public class WorkThreadHandler {

    private static final String DEFAULT_THREAD_NAME = "work_thread_handler_default";

    private HandlerThread thread;
    private Handler handler;

    public WorkThreadHandler() {
        this(DEFAULT_THREAD_NAME);
    }

    /**
     * A null or empty name falls back to the default. Each instance starts and owns one thread
     * until quit() is called.
     */
    public WorkThreadHandler(String threadName) {
        // onWorkLooperPrepared runs on the new thread, possibly while this constructor is still
        // running. A subclass override may see its own fields before their initializers have run.
        thread = new HandlerThread(TextUtils.isEmpty(threadName) ? DEFAULT_THREAD_NAME : threadName) {
            @Override
            protected void onLooperPrepared() {
                WorkThreadHandler.this.onWorkLooperPrepared();
            }
        };
        thread.start();
        // getLooper blocks until the new thread has prepared its looper, so handler is usable once
        // the constructor returns.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // All messages are delivered on the work thread. Subclasses handle them by
                // overriding handleWorkMessage.
                WorkThreadHandler.this.handleWorkMessage(msg);
            }
        };
    }

    /**
     * @see {@link HandlerThread#onLooperPrepared()}
     */
    protected void onWorkLooperPrepared() {
    }

    /**
     * @see {@link Handler#handleMessage(Message)}
     */
    protected void handleWorkMessage(Message msg) {
    }

    /**
     * @see {@link Handler#post(Runnable)}
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * @see {@link Handler#postAtTime(Runnable, long)}
     */
    public void postAtTime(Runnable runnable, long uptimeMillis) {
        // uptimeMillis uses the SystemClock.uptimeMillis base, not wall-clock time.
        handler.postAtTime(runnable, uptimeMillis);
    }

    /**
     * @see {@link Handler#postAtTime(Runnable, Object, long)}
     */
    public void postAtTimeWithToken(Runnable runnable, Object token, long uptimeMillis) {
        handler.postAtTime(runnable, token, uptimeMillis);
    }

    /**
     * @see {@link Handler#postDelayed(Runnable, long)}
     */
    public void postDelayed(Runnable runnable, long delayMillis) {
        // The delay counts from now. For example, 500 means about half a second after the call.
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * @see {@link Handler#postAtFrontOfQueue(Runnable)}
     */
    public void postAtFrontOfQueue(Runnable runnable) {
        // This runs ahead of everything already queued, which can break the expected order of
        // earlier posts.
        handler.postAtFrontOfQueue(runnable);
    }

    /**
     * @see {@link Handler#removeCallbacksAndMessages(Object)}
     */
    public void removeCallbacksAndMessages(Object token) {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(token);
    }

    /**
     * @see {@link Handler#removeCallbacks(Runnable)}
     */
    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * @see {@link Handler#removeCallbacks(Runnable, Object)}
     */
    public void removeCallbacksWithToken(Runnable runnable, Object token) {
        handler.removeCallbacks(runnable, token);
    }

    /**
     * @see {@link Handler#sendEmptyMessage(int)}
     */
    public void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * @see {@link Handler#sendEmptyMessageDelayed(int, long)}
     */
    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * @see {@link Handler#sendEmptyMessageAtTime(int, long)}
     */
    public void sendEmptyMessageAtTime(int what, long uptimeMillis) {
        handler.sendEmptyMessageAtTime(what, uptimeMillis);
    }

    /**
     * @see {@link Handler#sendMessage(Message)}
     */
    public void sendMessage(Message message) {
        handler.sendMessage(message);
    }

    /**
     * @see {@link Handler#sendMessageDelayed(Message, long)}
     */
    public void sendMessageDelayed(Message message, long delayMillis) {
        handler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * @see {@link Handler#sendMessageAtTime(Message, long)}
     */
    public void sendMessageAtTime(Message message, long uptimeMillis) {
        handler.sendMessageAtTime(message, uptimeMillis);
    }

    /**
     * @see {@link Handler#sendMessageAtFrontOfQueue(Message)}
     */
    public void sendMessageAtFrontOfQueue(Message message) {
        handler.sendMessageAtFrontOfQueue(message);
    }

    /**
     * @see {@link Handler#obtainMessage()}
     */
    public Message obtainEmptyMessage() {
        return handler.obtainMessage();
    }

    /**
     * @see {@link Handler#obtainMessage(int)}
     */
    public Message obtainMessageWhat(int what) {
        return handler.obtainMessage(what);
    }

    /**
     * @see {@link Handler#obtainMessage(int, Object)}
     */
    public Message obtainMessageWhatWithObj(int what, Object obj) {
        return handler.obtainMessage(what, obj);
    }

    /**
     * @see {@link Handler#obtainMessage(int, int, int)}
     */
    public Message obtainMessageWithArgs(int what, int args1, int args2) {
        return handler.obtainMessage(what, args1, args2);
    }

    /**
     * @see {@link Handler#obtainMessage(int, int, int, Object)}
     */
    public Message obtainMessageWithData(int what, int args1, int args2, Object obj) {
        return handler.obtainMessage(what, args1, args2, obj);
    }

    /**
     * @see {@link Handler#hasMessages(int)}
     */
    public boolean hasMessages(int what) {
        return handler.hasMessages(what);
    }

    /**
     * @see {@link Handler#hasMessages(int, Object)}
     */
    public boolean hasMessagesWithObject(int what, Object obj) {
        return handler.hasMessages(what, obj);
    }

    /**
     * @see {@link Handler#removeMessages(int)}
     */
    public void cancelMessages(int what) {
        handler.removeMessages(what);
    }

    /**
     * @see {@link Handler#removeMessages(int, Object)}
     */
    public void removeMessagesWithObject(int what, Object obj) {
        handler.removeMessages(what, obj);
    }

    /**
     * This runs the message immediately on the calling thread, not on the work thread.
     */
    public void dispatchMessage(Message message) {
        handler.dispatchMessage(message);
    }

    /**
     * @see {@link HandlerThread#quit()}
     */
    public void quit() {
        // quit drops all pending messages, including delayed ones. Later posts are not delivered
        // once the looper has stopped.
        thread.quit();
    }
}
