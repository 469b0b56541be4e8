/*
 * Static switches gate each log level. Every enabled call goes to Android's Log. When file logging
 * is on, the call is also appended as "millis level/tag: msg" to ule.log, in a folder named
 * packageName on external storage. toFile is synchronized, so lines written from pool threads and
 * from the main thread are appended one at a time. A failure to write the file is only reported
 * through Log.w.
 */
package com.norvavel.ule.api.base.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

public class UleLog {

	private static boolean debug = true, info = true, warn = true, error = true, excaption = true;
	private static boolean fileLog = false;
	private static String packageName = "ule";

	public static void setEnable(boolean verbose, boolean d, boolean i, boolean w, boolean e, boolean ex) {
		debug = d;
		info = i;
		warn = w;
		error = e;
		excaption = ex;
	}

	public static void setPackageName(String name) {
		packageName = name;
	}

	public static void setfileLogEnable(boolean enable) {
		fileLog = enable;
	}

	public static void debug(String tag, String msg) {
		if (debug) {
			// String.valueOf turns a null message into "null" for Log. The file line gets the same
			// text through string concatenation.
			Log.d(tag, String.valueOf(msg));
			toFile("D", tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (info) {
			Log.i(tag, String.valueOf(msg));
			toFile("I", tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if (warn) {
			Log.w(tag, String.valueOf(msg));
			toFile("W", tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (error) {
			Log.e(tag, String.valueOf(msg));
			toFile("E", tag, msg);
		}
	}

	public static void excaption(Throwable e) {
		if (excaption) {
			// Passing e as the third argument makes Log print the stack trace. The file receives
			// that same trace as text.
			Log.e("ULE_EXCEPTION", String.valueOf(e), e);
			toFile("X", "ULE_EXCEPTION", Log.getStackTraceString(e));
		}
	}

	private static synchronized void toFile(String level, String tag, String msg) {
		if (!fileLog) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), packageName);
		// The result of mkdirs() is ignored. If the folder cannot be made, the failure shows up as
		// a FileWriter exception, caught below.
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "ule.log"), true)) {
			w.write(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg + "\n");
		} catch (Exception e) {
			Log.w("UleLog", "file log failed: " + e);
		}
	}
}
