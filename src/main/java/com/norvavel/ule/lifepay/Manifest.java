/*
 * Holds the app's custom push-message permission name as a compile-time string constant.
 */
package com.norvavel.ule.lifepay;

/**
 *
 * 自动生成，勿修改
 */
public final class Manifest {
	public static final class permission {
		/**
		 * 用于极光推送
		 */
		public static final String JPUSH_MESSAGE = "com.norvavel.ule.lifepay.permission.JPUSH_MESSAGE";
	}
}
