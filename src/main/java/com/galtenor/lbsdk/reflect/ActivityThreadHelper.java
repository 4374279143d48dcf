/*
 * Reaches the hidden android.app.ActivityThread and several of its nested classes through
 * reflective handles declared as annotated static fields, each annotation naming the member to use
 * and each holder loading its target class with RefClass.load. The current ActivityThread instance
 * is fetched once and cached in a static field, and the instance accessors pass that cached object
 * as the receiver of their method handles. When the static lookup yields null, the fetch is
 * retried on the main looper, with a bounded wait when the caller is on another thread.
 */
package com.galtenor.lbsdk.reflect;

import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;

public class ActivityThreadHelper {

    @RefMethod(name = "currentActivityThread", params = {})
    private static StaticMethodRef<Object> currentActivityThread;

    /**
     * Cache shared by getActivityThread and the runnable posted in getActivityThreadOnMainLooper,
     * which writes it directly.
     */
    private static Object activityThread;

    public static Class activityThreadClass = RefClass.load(ActivityThreadHelper.class, "android.app.ActivityThread");

    /**
     * Synchronized so that concurrent first callers do not each run the lookup, and a filled cache
     * is returned with no reflection at all. If both the direct call and the main-looper fallback
     * give null, the cache stays empty and the next call tries again.
     */
    public static synchronized Object getActivityThread() {
        if (activityThread == null ) {

            activityThread = currentActivityThread.call(null);
            if (activityThread == null) {
                activityThread = getActivityThreadOnMainLooper();
            }
        }
        return activityThread;
    }

    @RefMethod(name = "getApplicationThread", params = {})
    public static MethodRef<Object> applicationThread;

    public static Object getApplicationThread() {
        return applicationThread.call(getActivityThread(), null);
    }

    @RefMethod(name = "getProcessName", params = {})
    public static MethodRef<String> processName;

    public static String getProcessName() {
        return processName.call(getActivityThread(), null);
    }

    @RefField(name = "mBoundApplication")
    public static FieldRef<Object> boundApplication;

    @RefField(name = "mH")
    public static FieldRef<Handler> handler;

    /**
     * 获取ActivityThread对象失败时投递到主线程获取，非主线程最多等待300毫秒
     */
    private static Object getActivityThreadOnMainLooper() {
        // The posted runnable repeats the static lookup on the main thread and notifies the lock
        // in finally, so a throwing call still wakes the waiter. On the main thread itself no wait
        // happens, because the runnable cannot run until the current main-thread work returns, so
        // the cache is returned as it stands.
        Handler handler = new Handler(Looper.getMainLooper());
        final Object lock = new Object();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    activityThread = currentActivityThread.call(null);
                } catch (Exception e) {

                    e.printStackTrace();
                } finally {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            }
        });
        // Skips the wait when the runnable has already filled the cache.
        if (activityThread == null) {

            if (Looper.getMainLooper() != Looper.myLooper()) {
                synchronized (lock) {
                    try {
                        lock.wait(300);
                    } catch (InterruptedException e) {

                    }
                }
            }
        }
        return activityThread;
    }

    public static class AppBindDataHelper {

        @RefField(name = "providers")
        public static FieldRef<List> providers;

        public static Class appBindDataClass = RefClass.load(AppBindDataHelper.class, "android.app.ActivityThread$AppBindData");
    }

    public static class PackageInfoHelper {
        public static class ServiceDispatcherHelper {
            public static Class serviceDispatcherClass = RefClass.load(ServiceDispatcherHelper.class, "android.app.ActivityThread$PackageInfo$ServiceDispatcher");

            @RefMethod(name = "getIServiceConnection", params = {})
            public static MethodRef<Object> iServiceConnection;

            /**
             * The ConstructorRef with an empty name is a handle to a ServiceDispatcher constructor
             * taking ServiceConnection, Context, Handler and int.
             */
            @RefMethod(name = "", params = {ServiceConnection.class, Context.class, Handler.class, int.class})
            public static ConstructorRef<Object> serviceConnectionConstructor;

        }
    }

    public static class CreateServiceDataHelper {
        @RefField(name = "token")
        public static FieldRef<IBinder> token;

        @RefField(name = "info")
        public static FieldRef<ServiceInfo> info;

        public static Class createServiceDataClass = RefClass.load(CreateServiceDataHelper.class, "android.app.ActivityThread$CreateServiceData");
    }

}
