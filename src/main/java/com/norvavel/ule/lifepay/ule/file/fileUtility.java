package com.norvavel.ule.lifepay.ule.file;

import android.os.Environment;

import com.norvavel.ule.lifepay.ule.config.Config;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class fileUtility {

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 */
	public static String stream2String(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		return out.toString("UTF-8");
	}

	/**
	 * The name a download of the address is saved under: the last segment of its path, as the
	 * server names the file it sends; an address without one gets the number of its hash.
	 */
	public static String createFileName(String url) {
		String path = url.replaceAll("[?#].*", "");
		int slash = path.lastIndexOf('/');
		String name = slash > path.indexOf("://") + 2 ? path.substring(slash + 1) : "";
		return name.length() > 0 ? name : String.valueOf(Math.abs(url.hashCode()));
	}

	/** The downloaded file of that name in the download folder, or null. */
	public static File findLocalFileInDownloadFolder(ulifeandroiddevice device, String filename) {
		File path = getExternalStorage4Download(device, false);
		return isFileExist(path, filename) ? new File(path, filename) : null;
	}

	/** The download folder on the external storage (made when mk), or null when none is mounted. */
	public static File getExternalStorage4Download(ulifeandroiddevice device, boolean mk) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		return folder(new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + Config.ULE_DOWNLOAD_PATH), mk);
	}

	/** The app's own storage as the device read it (its cache folder), made when mk. */
	public static File getInternalStorage(ulifeandroiddevice device, boolean mk) {
		File dir = device.getExternalcachepath();
		return dir == null ? null : folder(dir, mk);
	}

	/** The download folder in the app's own storage, made when mk. */
	public static File getInternalStorage4Download(ulifeandroiddevice device, boolean mk) {
		File dir = getInternalStorage(device, false);
		return dir == null ? null : folder(new File(dir, "download"), mk);
	}

	public static boolean isFileExist(File path, String filename) {
		return path != null && filename != null && new File(path, filename).isFile();
	}

	private static File folder(File dir, boolean mk) {
		if (mk && !dir.exists())
			dir.mkdirs();
		return dir;
	}
}
