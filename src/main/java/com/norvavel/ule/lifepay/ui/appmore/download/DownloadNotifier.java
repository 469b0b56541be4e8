package com.norvavel.ule.lifepay.ui.appmore.download;

import android.content.Context;

import com.norvavel.ule.lifepay.ule.download.DownloadState;

/**
 * Hears one download of the app center: OnStart when it is asked for, OnReady when the file is
 * open and the bytes come, OnProgress in percent, then OnComplete (state.path the file) or OnError.
 */
public class DownloadNotifier {

	static final int START = 0, READY = 1, PROGRESS = 2, COMPLETE = 3, ERROR = 4;

	private OnDownLoadEventListener listener;

	public DownloadNotifier(Context context) {
	}

	public void setOnDownLoadEventListener(OnDownLoadEventListener l) {
		listener = l;
	}

	void notify(DownloadState state) {
		if (listener == null)
			return;
		switch (state.state) {
		case START:
			listener.OnStart(state);
			break;
		case READY:
			listener.OnReady(state);
			break;
		case PROGRESS:
			listener.OnProgress(state);
			break;
		case COMPLETE:
			listener.OnComplete(state);
			break;
		case ERROR:
			listener.OnError(state);
			break;
		}
	}

	public interface OnDownLoadEventListener {
		public void OnStart(DownloadState state);

		public void OnReady(DownloadState state);

		public void OnProgress(DownloadState state);

		public void OnError(DownloadState state);

		public void OnComplete(DownloadState state);
	}
}
