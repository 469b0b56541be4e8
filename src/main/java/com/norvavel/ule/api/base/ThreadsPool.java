package com.norvavel.ule.api.base;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed pool of worker threads: two on a mobile network ("MOBILE"), four otherwise.
 */
public class ThreadsPool extends ThreadPoolExecutor {

	public ThreadsPool(String netType) {
		super(size(netType), size(netType), 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		allowCoreThreadTimeOut(true);
	}

	static int size(String netType) {
		return "MOBILE".equals(netType) ? 2 : 4;
	}
}
