package com.norvavel.ule.lifepay;

/**
 * 自动生成，勿修改
 *
 */
public final class BuildConfig {
	public final static boolean DEBUG = false;
}
