/*
 * Runs Runnables on one shared cached pool of daemon threads, which starts a new thread when none
 * is idle and reuses idle ones, and clears a main-looper Handler's pending work.
 */
package com.rensara.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台任务：并行线程池执行，主线程Handler
 */
public class EGTurAsyncTask {

	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	// Daemon threads, so idle workers never keep the process alive.
	private static final ExecutorService PARALLEL_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "EGTurAsyncTask");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * 在并行线程池中执行，回调也在该工作线程中
	 */
	public static void runAsyncParallel(Runnable runnable) {
		PARALLEL_EXECUTOR.execute(runnable);
	}

	/**
	 * 移除主线程Handler中未执行的消息
	 */
	public static void handlerRemove() {
		// A null token removes every pending callback and message posted to this Handler, and no
		// other.
		mHandler.removeCallbacksAndMessages(null);
	}
}
