package com.norvavel.ule.api.base;

/**
 * Holds the pool that the services run their requests on. Until the application sets one, a
 * mobile-sized pool is made on first use.
 */
public class Configor {

	private static ThreadsPool pool;

	public static synchronized void setThreadsPool(ThreadsPool p) {
		pool = p;
	}

	public static synchronized ThreadsPool getThreadsPool() {
		if (pool == null) {
			pool = new ThreadsPool("MOBILE");
		}
		return pool;
	}
}
