/*
 * Thread helpers plus unit and screen conversions. Main-thread work goes through one lazily
 * created Handler on the main Looper. Background work runs on a shared ThreadPoolExecutor, and a
 * lazily started HandlerThread only holds delayed background tasks until their delay ends. Outside
 * release mode, main-thread tasks are wrapped to measure their run time and are tracked in
 * runnableMap while pending. Handler and thread creation is synchronized on the class so each is
 * built once.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能：线程切换工具
 */
public class ThreadUtils {

    //保存的主线程任务
    private static Map<Runnable, Runnable> runnableMap;

    //Handler实例对象
    private static Handler mainHandler;
    /**
     * Bound to handlerThread's Looper; created by getSubHandler, which also starts that thread.
     */
    private static Handler subHandler;

    //线程实例对象
    private static HandlerThread handlerThread;

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Pool threads get a name with a running number starting at 1, so they can be told
            // apart in traces.
            return new Thread(r, "ufoto_sub_thread#" + threadNumber.getAndIncrement());
        }
    };

    /**
     * 线程池配置
     */
    //获取cpu内核数量
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    //核心线程数
    private static int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    //最大线程数
    private static final int maxPoolSize = cpuCount * 2 + 1;
    //队列容量
    private static int queueCapacity = 512;
    //任务队列
    private static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(queueCapacity);
    //子线程池
    private static Executor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1L,
            TimeUnit.SECONDS, workQueue, threadFactory);


    public static int dpToPx(Context context, float dp) {
        // Rounds to nearest by adding 0.5 before truncating: 5 dp at density 2.75 is 13.75 px,
        // which becomes 14.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     *
     * 获取资源(px)大小
     *  @param context 当前context 上下文
     * @param id 资源id
     * @return  资源id对应的值
     */
    public static int getDimenPx(Context context, int id) {
       // Converts the dimension resource to whole pixels using the context's display metrics.
       return getResourcesOf(context).getDimensionPixelSize(id);
    }

    /**
     * 获取约定的主线程句柄
     *
     * @return 主线程句柄
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            // Created on first use from any thread; later calls return the same handler.
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * 获得约定的主线程，判断当前线程是否为主线程的依据
     *
     * @return 主线程
     */
    public static Thread getMainThread() {
        return Looper.getMainLooper().getThread();
    }

    /**
     * 获取资源
     *
     * @param context 当前context
     * @return 资源
     */
    public static Resources getResourcesOf(Context context) {
        return context.getResources();
    }

    /**
     * 获取窗口高度(px)
     */
    public static int getScreenHeight(Context context) {
        if (context == null) return 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Uses the default display of the context's WindowManager; a null context gives 0 instead
        // of an exception.
        return windowManager.getDefaultDisplay().getHeight();
    }

    /**
     * 获取窗口宽度（px）
     */
    public static int getScreenWidth(Context context) {
        if (context == null) return 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getWidth();
    }

    /**
     * 获得一个约定的子线程句柄
     *
     * @return 子线程句柄
     */
    public static synchronized Handler getSubHandler() {
        if (subHandler == null) {
            // Asking for the thread first starts it if needed, so its Looper exists for the
            // handler.
            subHandler = new Handler(getSubThread().getLooper());
        }
        return subHandler;
    }

    /**
     * 获得约定的子线程，判断当前线程是否为子线程的依据
     *
     * @return 子线程
     */
    public static synchronized HandlerThread getSubThread() {
        if (handlerThread == null) {
            // Started right away because getLooper needs a running thread to return its Looper.
            handlerThread = new HandlerThread("ufoto_sub_thread");
            handlerThread.start();
        }
        return handlerThread;
    }

    /**
     * 判断当前线程是否为主线程
     *
     * @return true, 主线程。其他，非主线程
     */
    public static boolean isMainThread() {
        return Thread.currentThread() == getMainThread();
    }

    /**
     * 向主线程中发送任务
     *
     * @param runnable 任务
     * @return true, 发送成功
     */
    public static boolean postToMain(Runnable runnable) {
        return postToMainDelayed(runnable, 0);
    }

    /**
     * 向主线程中发送任务
     *
     * @param runnable    任务
     * @param delayMillis 延迟发送的毫秒数
     * @return true, 发送成功
     */
    public static boolean postToMainDelayed(final Runnable runnable, long delayMillis) {
        // In release builds the task goes straight to the main handler with no wrapping or
        // tracking.
        if (AppUtils.isReleaseMode()) {
            return getMainHandler().postDelayed(runnable, delayMillis);
        } else {
            synchronized (ThreadUtils.class) {
                if (runnableMap == null) {
                    runnableMap = new HashMap<>();
                }
            }
            // The wrapper runs the task, removes its map entry and logs a warning when the run
            // took more than 50 ms.
            Runnable tempRunnable = new Runnable() {
                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    runnable.run();
                    synchronized (ThreadUtils.class) {
                        runnableMap.remove(runnable);
                    }
                    long time = System.currentTimeMillis() - start;
                    if (time > 50) {
                        LogUtil.warn("耗时", "主线程任务耗时:" + time + "  in " + runnable);
                    }

                }
            };
            synchronized (ThreadUtils.class) {
                // Keyed by the caller's runnable, so posting the same runnable twice before it
                // runs keeps only the latest wrapper in the map.
                runnableMap.put(runnable, tempRunnable);
            }
            return getMainHandler().postDelayed(tempRunnable, delayMillis);
        }
    }

    /**
     * 向子线程中发送任务
     *
     * @param runnable 任务
     * @return true, 发送成功
     */
    public static boolean postToSub(Runnable runnable) {
        return postToSubDelayed(runnable, 0);
    }

    /**
     * 向子线程中发送任务
     *
     * @param runnable    任务
     * @param delayMillis 延迟发送的毫秒数
     * @return true, 发送成功
     */
    public static boolean postToSubDelayed(final Runnable runnable, long delayMillis) {
        // A zero delay goes straight to the pool and returns true; only delayed posts return the
        // handler's result.
        if (delayMillis == 0) {
            // The pool keeps max(2, min(cpus - 1, 4)) core threads, e.g. 4 on an 8-core device,
            // queues up to 512 tasks and adds threads toward 2*cpus+1 only once the queue is full;
            // past that, execute throws RejectedExecutionException.
            executor.execute(runnable);
            return true;
        } else {
            // The HandlerThread only waits out the delay and then hands the task to the pool, so
            // delayed tasks also run on pool threads.
            return getSubHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    executor.execute(runnable);
                }
            }, delayMillis);
        }
    }

    /**
     * 将px值转换为dp值
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Divides by density and rounds: 350 px at density 2 gives 175 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 按scaledDensity将数值放大（即把sp值换算为px值）
     */
    public static int spToPx(Context context, float spValue) {
        // scaledDensity includes the user's font-size setting, so the same sp value yields more px
        // with larger system fonts.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }


}
