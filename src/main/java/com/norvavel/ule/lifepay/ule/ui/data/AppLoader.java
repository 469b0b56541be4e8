package com.norvavel.ule.lifepay.ule.ui.data;

import android.content.Context;

import com.norvavel.ule.common.base.domain.IndexItem;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.ule.file.fileUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the app center's section entries (attribute2 the download address, attribute3 the
 * package, attribute4 its version code) into rows, and tells how each app stands on the phone:
 * installed and up to date (open), downloaded already (install), installed but older (update),
 * or not there (download). Checks again when PackageInfoManager hears packages come and go.
 */
public class AppLoader {

	private final List<PrdListItem> data = new ArrayList<PrdListItem>();
	private PackageInfoStatelistener listener;

	public AppLoader(Context context) {
		PackageInfoManager.loader = this;
	}

	public void setOnPackageInfoStatelistener(PackageInfoStatelistener l) {
		listener = l;
	}

	public void addData(List<IndexItem> items) {
		for (IndexItem i : items) {
			PrdListItem item = new PrdListItem();
			item.ImageUrl = i.imgUrl;
			item.downloadUrl = i.attribute2;
			item.packageName = i.attribute3;
			try {
				item.versionCode = Integer.parseInt(i.attribute4);
			} catch (NumberFormatException e) {
				item.versionCode = 0;
			}
			data.add(item);
		}
		check();
		if (listener != null)
			listener.OnPackageInfoloaded(data);
	}

	void packagesChanged() {
		check();
		if (listener != null)
			listener.OnPackageInfoChange();
	}

	private void check() {
		for (PrdListItem item : data) {
			if (item.appType == PrdListItem.APP_TYPE.DOWNLOADING)
				continue;
			int installed = PackageInfoManager.installedVersion(item.packageName);
			File file = fileUtility.findLocalFileInDownloadFolder(PostLifeApplication.dev.deviceInfo,
					fileUtility.createFileName(item.downloadUrl));
			if (installed >= item.versionCode) {
				item.appType = PrdListItem.APP_TYPE.OPEN;
			} else if (file != null) {
				item.fileUrl = file.getPath();
				item.appType = PrdListItem.APP_TYPE.INSTALL;
			} else {
				item.appType = installed >= 0 ? PrdListItem.APP_TYPE.UPDATE : PrdListItem.APP_TYPE.DOWNLOAD;
			}
		}
	}

	public interface PackageInfoStatelistener {
		public void OnPackageInfoloaded(List<PrdListItem> data);

		public void OnPackageInfoChange();
	}
}
