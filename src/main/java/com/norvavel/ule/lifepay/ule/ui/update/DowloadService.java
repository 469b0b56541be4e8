package com.norvavel.ule.lifepay.ule.ui.update;

/**
 * Holds what a download does when it is cancelled; the manager installs it with each download.
 */
public class DowloadService {

	public interface ICancel {
		public void downloadCancel();
	}

	private static ICancel cancel;

	public static void setCancel(ICancel c) {
		cancel = c;
	}
}
