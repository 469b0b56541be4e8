/*
 * Downloads one URL into a file in the external download folder on a worker thread, reporting each
 * stage to a Handler as a Message whose what is a state code and whose obj is a DownloadState with
 * the URL and file name. run calls doTask, which opens the connection; read connects, records
 * length and encoding, resolves the target with getDownloadFile and picks a plain or gunzipping
 * stream; download copies it in 1 KB chunks. A good run sends start, rising percentages, then
 * success with the absolute path; errors send failure.
 */
package com.norvavel.ule.lifepay.ule.download;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.lifepay.ule.config.Config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * 下载刷新UI
 */
public class DownloadTask implements Runnable {
	/**
	 * Each code is used both as Message.what and as the DownloadState code.
	 */
	private static final int DOWNLOAD_START = 1;
	private static final int DOWNLOAD_UPDATE = 2;
	private static final int DOWNLOAD_SUCCESS = 3;
	private static final int DOWNLOAD_FAILURE = 4;
	
	private static final String TAG = "DownloadTask";

	private String sourceUrl;
	/**
	 * Declared length from getContentLength, -1 when none is given; download uses it as the lower
	 * bound of the progress total.
	 */
	public int attamptsize;
	public String contentType, contentEncode;
	/**
	 * getDownloadFile overwrites this with the resolved name before onStart, so start, progress
	 * and success report the name on disk.
	 */
	public String fileName;

	/**
	 * Reports go to this handler, so they are handled on its thread, not the download thread.
	 */
	private Handler h;

	public DownloadTask(Handler _h, String _url, String fileName) {
		h = _h;
		this.sourceUrl = _url;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		doTask();
	}

	private void onStart() {
		 Message msg = h.obtainMessage(DOWNLOAD_START);
		 DownloadState downloadState = new DownloadState(DOWNLOAD_START);
		 downloadState.url = this.sourceUrl;
		 downloadState.fileName = this.fileName;
		 msg.obj = downloadState;
		 msg.sendToTarget();
	}

	private void onProgress(int progress) {
		DownloadState downloadState = new DownloadState(DOWNLOAD_UPDATE);
		downloadState.url = this.sourceUrl;
		downloadState.progress = progress;
		downloadState.fileName = this.fileName;
		Message msg = h.obtainMessage(DOWNLOAD_UPDATE,downloadState);
		msg.sendToTarget();
	}

	private void onFinish(String path) {
		 DownloadState downloadState = new DownloadState(DOWNLOAD_SUCCESS);
		 downloadState.url = this.sourceUrl;
		 downloadState.progress = 100;
		 downloadState.path = path;
		 downloadState.fileName = this.fileName;
          Message msg = h.obtainMessage(DOWNLOAD_SUCCESS, downloadState);
          msg.sendToTarget();
	}

	private void onFailure() {
		DownloadState downloadState = new DownloadState(DOWNLOAD_FAILURE);
		downloadState.url = this.sourceUrl;
		downloadState.fileName = this.fileName;
		Message msg = h.obtainMessage(DOWNLOAD_FAILURE, downloadState);
       msg.sendToTarget();
	}

	/*
	 * 开始下载
	 */
	private void doTask() {
		try {
			URL url = null;
			HttpURLConnection con = null;

			url = new URL(sourceUrl);
			con = (HttpURLConnection) url.openConnection();
			// Requests an uncompressed body; read still unwraps gzip if the response reports that
			// encoding.
			con.setRequestProperty("Accept-Encoding", "identity");

			read(con);
		} catch (IOException e) {
			e.printStackTrace();
			onFailure();
		}
	}

	/**
	 * read data from net
	 */
	private void read(HttpURLConnection con) {
		InputStream is = null;
		GZIPInputStream gstream = null;

		try {
			// Both limits are 30 seconds, set before connect so the connect limit applies.
			con.setReadTimeout(30000);
			con.setConnectTimeout(30000);
			con.connect();

			attamptsize = con.getContentLength();
			contentType = con.getContentType();
			contentEncode = con.getContentEncoding();

			String redirect_url = con.getURL().toString();
			UleLog.info(TAG, "redirect url: " + redirect_url);
			
			// 设置文件的名称
			String fileName = con.getHeaderField("Content-Disposition");
			UleLog.info(TAG, "fileName: " + fileName );
			// Null when external storage is absent or the file cannot be created, and download
			// then reports failure; a malformed Content-Disposition can throw here, which the
			// outer catch reports as failure.
			File file = getDownloadFile(fileName);

			is = con.getInputStream();

			// Only the exact value "gzip" takes the decompressing path; any other value, or none,
			// is copied as received.
			if (contentEncode != null && contentEncode.equals("gzip")) {
				// download and unzip
				try {
					BufferedInputStream bis = new BufferedInputStream(is, 1024);
					gstream = new GZIPInputStream(bis);
					download(file, gstream);
				} catch (Exception e) {
					e.printStackTrace();
					onFailure();
				}
			} else {
				// download directly
				download(file, is);
			}

		} catch (Exception e) {
			e.printStackTrace();
			onFailure();
		} finally {
			// Closing the GZIPInputStream also closes the buffered and raw streams it wraps.
			try {
				if (gstream != null) {
					gstream.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * writes response data into the given file
	 * 
	 * @param file
	 *            the file where the stream data will be saved
	 * @param inputstream
	 *            the input stream from the URL connection
	 */
	public void download(File file, InputStream inputstream) {

		// getDownloadFile creates the file, so it exists here; a null file sends only failure,
		// with no start.
		if (file != null && file.exists()) {
			InputStream is = inputstream;
			OutputStream os = null;

			try {
				os = new FileOutputStream(file);

				byte[] buffer = new byte[1024];
				int count = 0, crtsize = 0, percent = 0, newpercent = 0;

				// The percentage total is the larger of the declared length and the bytes
				// available without blocking; if neither is positive, progress stays 0.
				int filelength = is.available();
				if (filelength < attamptsize) {
					filelength = attamptsize;
				}
				UleLog.info(TAG, "file length: " + filelength );

				this.onStart();

				// read returns -1 at end of stream; writing only count bytes keeps a short last
				// chunk from carrying stale buffer bytes.
				while ((count = is.read(buffer)) > 0) {
					crtsize += count;

					os.write(buffer, 0, count);

					// unknown length: no progress updates
					newpercent = filelength > 0 ? (int) ((long) crtsize * 100 / filelength) : 0;
					UleLog.info(TAG, "read count: " + crtsize );
					// Example: total 2048, first 1024-byte chunk gives 1024*100/2048 = 50, so
					// onProgress(50); a repeated percent or one above 100 is not sent. The long
					// cast keeps crtsize*100 from overflowing past about 21 MB.
					if (newpercent > percent && newpercent <= 100) {
						percent = newpercent;
						this.onProgress(percent);
					}
				}

				// Success carries progress 100 even if no update reached it.
				this.onFinish(file.getAbsolutePath());
				os.close();
				is.close();

			} catch (IOException e) {
				e.printStackTrace();
				onFailure();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} else {
			onFailure();
		}
	}

	/**
	 * 创建下载文件
	 */
	private File getDownloadFile(String file_name) {
		String ulepath = null;
		File file = null;
		// 判断SD卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {

			// get download path
			ulepath = Environment.getExternalStorageDirectory()
					.getAbsoluteFile() + Config.ULE_DOWNLOAD_PATH;

			File path = new File(ulepath);
			if (!path.exists())
				// make directories if not exist
				path.mkdirs();

			// set the file name
			if (file_name != null && file_name.indexOf("=") != -1) {
				// Takes the text after '=' minus one character at each end, e.g. attachment;
				// filename="a.apk" gives a.apk; without '=' a timestamp name is used.
				file_name = file_name.substring(
						file_name.indexOf("=") + 2, file_name.length() - 1);
			} else {
				file_name = System.currentTimeMillis() + ".temp";
			}
			// Keeps only the part after the last '/' or '\', so ../x.apk becomes x.apk and the
			// file lands directly in the download folder; "." and ".." are blanked and get a
			// timestamp name.
			if (file_name != null) {
				// keep only the last path segment of the name
				file_name = file_name.substring(Math.max(file_name.lastIndexOf('/'),
						file_name.lastIndexOf('\\')) + 1);
				if (file_name.equals(".") || file_name.equals("..")) {
					file_name = "";
				}
			}
			if (file_name == null || file_name.equals("")) {
				file_name = System.currentTimeMillis() + ".temp";
			}
			fileName = file_name;
			// check if the file has already exist
			file = new File(ulepath + "/" + fileName);
			
			UleLog.error("file0", String.valueOf(file));
			
			// A same-named file is deleted and recreated empty, so a repeat download replaces it
			// instead of appending.
			if (file.exists()) {
				
				UleLog.error("file1", String.valueOf(file));
				file.delete();
				UleLog.error("file2", String.valueOf(file));
			}

			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				file = null;
			}
		}

		return file;
	}

}
