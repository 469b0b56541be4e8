package com.norvavel.ule.common.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed pool for file and picture work: two threads on a mobile network ("MOBILE"), four
 * otherwise.
 */
public class threadspool extends ThreadPoolExecutor {

	public threadspool(String netType) {
		super("MOBILE".equals(netType) ? 2 : 4, "MOBILE".equals(netType) ? 2 : 4, 30,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		allowCoreThreadTimeOut(true);
	}

	public void push(Runnable task) throws Exception {
		execute(task);
	}
}
