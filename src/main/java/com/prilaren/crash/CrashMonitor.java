/*
 * Installs two debug-only monitors: a default uncaught-exception handler that records each crash
 * through CrashRecorder before delegating to the handler it replaced, and a background watchdog
 * thread that records an ANR with the main thread's stack when the main thread stops handling
 * messages. The ANR record also names the last resumed activity, which a lifecycle callback keeps
 * current. Nothing runs unless install is called with debuggable true.
 */
package com.prilaren.crash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class CrashMonitor {

    /**
     * Written on the main thread and read by the watchdog thread, hence volatile; null until an
     * activity resumes.
     */
    private static volatile String currentActivity;

    static String getCurrentActivity() {
        return currentActivity;
    }

    public static void install(boolean debuggable, Application application) {
        if (!debuggable) {
            return;
        }

        installCrashCatcher();
        startAnrWatchdog(application);
    }

    /**
     * 安装错误捕获器
     */
    private static void installCrashCatcher() {
        try {
            // Captured before the replacement so the new handler can delegate to it; may be null.
            final Thread.UncaughtExceptionHandler def = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    Log.e("CrashDebugger", "uncaughtException: msg=" + e.getMessage() + " thread=" + t.getName());
                    // 记录到文件
                    CrashRecorder.getInstance().recordCrash(e, null);
                    try {
                        // recordCrash only queues the write on the recorder's executor, so this
                        // pause gives that write up to 600 ms before the previous handler runs and
                        // the process may end.
                        Thread.currentThread().sleep(600);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    if (def != null) {
                        def.uncaughtException(t, e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("CrashDebugger", "initCrashCatcher: init crash-catcher failed");
            e.printStackTrace();
        }
    }

    /**
     * 开启 anr 监控线程
     */
    private static void startAnrWatchdog(Application application) {
        new Thread(new Runnable() {
            private final long timeout = 5_000L;
            // tick changes only on the main thread; reportedTick holds the tick of the last
            // reported stall, so one long stall is recorded once.
            private volatile int tick = 0;
            private volatile int reportedTick = -1;

            @SuppressLint("HandlerLeak")
            private Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    tick++;
                }
            };

            @Override
            public void run() {
                while (true) {
                    final int prevTick = tick;
                    // Each round posts one message and then sleeps 5 s; a responsive main thread
                    // will have moved tick past prevTick by then.
                    handler.sendMessage(Message.obtain());
                    try {
                        Thread.currentThread().sleep(timeout);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    // Example: tick is 3 and the main thread stays blocked, so after 5 s tick is
                    // still 3 while reportedTick is -1; the ANR is recorded and reportedTick
                    // becomes 3. Later rounds see tick 3 again and stay quiet until the main
                    // thread drains its queued messages and tick advances.
                    if (tick == prevTick && tick != reportedTick) {
                        // anr 发生了
                        Log.e("CrashDebugger", "run: ANR happened");
                        reportedTick = tick;
                        Thread mainThread = Looper.getMainLooper().getThread();
                        try {
                            CrashRecorder.getInstance().recordAnr(getCurrentActivity(), mainThread.getStackTrace());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity.getClass().getCanonicalName();
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

}
