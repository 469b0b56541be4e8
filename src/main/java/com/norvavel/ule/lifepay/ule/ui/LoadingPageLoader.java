/*
 * Keeps the launch picture in the "loading_page" file in the app's files directory. getLoadingPage
 * returns the picture saved by an earlier launch right away and, in the same call, asks the server
 * for the START_PAGE section. The first entry's image downloads on a background thread and
 * replaces the file, and an empty section deletes the file. A change on the server therefore shows
 * from the next launch on.
 */
package com.norvavel.ule.lifepay.ule.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingNewGetIndexService;
import com.norvavel.ule.common.base.domain.IndexFeatureInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The launch picture: the first entry of the server's START_PAGE section, kept in a file for the
 * next launch.
 */
public class LoadingPageLoader {

	/**
	 * The single instance, built from the application context so it holds no Activity.
	 */
	private static LoadingPageLoader self;
	private final File file;

	private LoadingPageLoader(Context context) {
		file = new File(context.getApplicationContext().getFilesDir(), "loading_page");
	}

	public static synchronized LoadingPageLoader getSelf(Context context) {
		if (self == null) {
			self = new LoadingPageLoader(context);
		}
		return self;
	}

	/**
	 * @return the picture kept from an earlier launch, or null; asks the server for the next one
	 */
	public Drawable getLoadingPage() {
		// Drawable.createFromPath returns null for a file it cannot decode, so the result can be
		// null even when the file exists.
		Drawable page = file.exists() ? Drawable.createFromPath(file.getPath()) : null;
		AsyncShoppingNewGetIndexService service = new AsyncShoppingNewGetIndexService(
				PostLifeApplication.config.SERVER_ULE, PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "loading",
				PostLifeApplication.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				PostLifeApplication.config.START_PAGE);
		service.setNewGetIndexServiceLinstener(new AsyncShoppingNewGetIndexService.NewGetIndexServiceListener() {
			@Override
			public void Success(httptaskresult result, IndexFeatureInfo item) {
				if (item.indexInfo.isEmpty()) {
					// An empty section removes the picture, so the next launch shows none.
					file.delete();
				} else {
					download(item.indexInfo.get(0).imgUrl);
				}
			}

			@Override
			public void Start(httptaskresult result) {
			}

			@Override
			public void Failure(httptaskresult result) {
			}
		});
		try {
			// A failure to start the request is only logged; the saved picture is still returned.
			service.getData();
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		return page;
	}

	private void download(final String url) {
		new Thread() {
			@Override
			public void run() {
				// The download goes to a ".tmp" file and is renamed at the end, so a half-written
				// download is never read as the picture; on failure the temp file is deleted and
				// the old picture stays.
				File tmp = new File(file.getPath() + ".tmp");
				try {
					InputStream in = new URL(url).openStream();
					try {
						OutputStream out = new FileOutputStream(tmp);
						try {
							byte[] buf = new byte[8192];
							// read returns -1 at the end of the stream, which ends the loop.
							for (int n; (n = in.read(buf)) > 0;) {
								out.write(buf, 0, n);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
					tmp.renameTo(file);
				} catch (Exception e) {
					UleLog.excaption(e);
					tmp.delete();
				}
			}
		}.start();
	}
}
