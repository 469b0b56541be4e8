/*
 * Shows a grid of recommended apps and lets the user download, update, install or open each one.
 * onCreate first sets up the thread pool, the download manager and the broadcast receivers, then
 * requests the index data. AppLoader turns that data into PrdListItem rows and reports back
 * through loadListData. A tap on a row dispatches on the row's appType, and the download callbacks
 * rewrite that same appType field and refresh the shared adapter, so each row's state drives both
 * what it shows and what the next tap does.
 */
package com.norvavel.ule.lifepay.ule.ui;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norvavel.ule.api.base.ThreadsPool;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.AsyncUleGetIndexService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.IndexViewModleV4;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ui.appmore.download.DownloadNotifier;
import com.norvavel.ule.lifepay.ule.download.DownloadState;
import com.norvavel.ule.lifepay.ui.appmore.download.UleDownloadManager;
import com.norvavel.ule.lifepay.ule.file.fileUtility;
import com.norvavel.ule.lifepay.ule.ui.adapter.AppMoreAdapter;
import com.norvavel.ule.lifepay.ule.ui.component.MyGridView;
import com.norvavel.ule.lifepay.ule.ui.data.AppLoader;
import com.norvavel.ule.lifepay.ule.ui.data.PackageInfoManager;
import com.norvavel.ule.lifepay.ule.ui.data.PrdListItem;

import java.io.File;
import java.util.List;

public class AppMoreActivity extends Base implements View.OnClickListener {
	/**
	 * Created once per activity. A network type of 0 selects the pool name "MOBILE"; any other
	 * value selects "WIFI".
	 */
	private ThreadsPool image_pool;
	private final String TAG = "AppMoreActivity";
	private PostLifeApplication app;
	private MyGridView appGrid;
	private ImageView mHeaderLeft;
	private AppMoreAdapter adapter;
	private AppLoader appLoader;
	private BroadcastReceiver packageReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PostLifeApplication) getApplicationContext();
		// Runs before the layout and the data request so that the download manager is ready before
		// any download can be started.
		init();
		setContentView(R.layout.appmore_layout);
		mHeaderLeft = (ImageView) findViewById(R.id.appmore_left_back);
		appGrid = (MyGridView) findViewById(R.id.appmore_grid);
		mHeaderLeft.setOnClickListener(this);
		getAppMoreInfo();// 获取推荐数据
	}

	/**
	 * 初始化线程池
	 */
	private void init() {

		PackageInfoManager.init(this);
		if (image_pool == null) {
			if (PostLifeApplication.dev.deviceInfo.getNetworktype() == 0) {
				image_pool = new ThreadsPool("MOBILE");
			} else {
				image_pool = new ThreadsPool("WIFI");
			}
		}
		// Must precede any UleDownloadManager.download call in onDownLoadEvent, since it receives
		// the pool and device info.
		UleDownloadManager.Init(image_pool, PostLifeApplication.dev.deviceInfo, this);
		initBroadCastReceiver();
	}

	private void initBroadCastReceiver() {

		UleDownloadManager.createDownloadReceiver();
		UleDownloadManager.regDownloadReceiver(this);
		packageReceiver = PackageInfoManager.getBroadCastReceiver();
		// Registered here and unregistered in onDestroy. The pair must stay balanced, or the
		// unregister call will throw.
		registerReceiver(packageReceiver, PackageInfoManager.getIntentFilter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(packageReceiver);
	}

	private void loadListData(List<PrdListItem> prdListItem) {

		// The click listener is attached only when the adapter is first created; an adapter that
		// already exists is set on the grid again unchanged.
		adapter = (AppMoreAdapter) appGrid.getAdapter();
		UleLog.debug("loadListData prdListItem number is :", "" + prdListItem.size());
		if (adapter == null) {
			adapter = new AppMoreAdapter(getApplication(), 0, prdListItem);

			adapter.setOnAppListenEvent(new AppMoreAdapter.onAppListenEvent() {
				@Override
				public void AppListenEvent(PrdListItem item) {
					// Only these four states react to a tap. Other values, such as DOWNLOADING set
					// during a download, fall through, so repeated taps on a downloading row start
					// nothing.
					switch (item.appType) {
					case DOWNLOAD:
						// The original type is passed along so that OnError can restore it and the
						// row shows DOWNLOAD or UPDATE again.
						onDownLoadEvent(item, PrdListItem.APP_TYPE.DOWNLOAD);
						break;
					case UPDATE:
						onDownLoadEvent(item, PrdListItem.APP_TYPE.UPDATE);
						break;
					case INSTALL:
						onInstallEvent(item);
						break;
					case OPEN:
						onOpenEvent(item);
						break;
					}
				}
			});
		}
		appGrid.setAdapter(adapter);
	}

	/**
	 * 安装事件
	 * 
	 * @param item
	 */
	private void onInstallEvent(PrdListItem item) {
		PackageInfoManager.installPackage(item);
	}

	/**
	 * 打开事件
	 * 
	 * @param item
	 */
	private void onOpenEvent(PrdListItem item) {
		PackageInfoManager.launchPackage(item.packageName);
	}

	/**
	 * app下载事件
	 * 
	 * @param item
	 * @param type
	 */
	private void onDownLoadEvent(final PrdListItem item, final PrdListItem.APP_TYPE type) {
		// Each download gets its own notifier, whose callbacks capture this row's item and its
		// original type.
		DownloadNotifier notifier = new DownloadNotifier(this);
		notifier.setOnDownLoadEventListener(new DownloadNotifier.OnDownLoadEventListener() {

			@Override
			public void OnStart(DownloadState state) {
				UleLog.debug(this.toString(), "ONSTART :" + System.currentTimeMillis());
			}

			@Override
			public void OnReady(DownloadState state) {
				UleLog.debug(this.toString(), "ONSTART :" + System.currentTimeMillis());
				// Marking the row DOWNLOADING makes further taps on it ignored until the download
				// fails or completes.
				item.appType = PrdListItem.APP_TYPE.DOWNLOADING;

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void OnProgress(DownloadState state) {
			}

			@Override
			public void OnError(DownloadState state) {
				app.openToast(AppMoreActivity.this, "下载失败请再次尝试");
				item.appType = type;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void OnComplete(DownloadState state) {
				// The finished file is found again by the name derived from downloadUrl. If found,
				// its path goes into fileUrl for installPackage and the row becomes INSTALL; if
				// not, the row falls back to DOWNLOAD, even when it started as UPDATE.
				String filename = fileUtility.createFileName(item.downloadUrl);
				File file = fileUtility.findLocalFileInDownloadFolder(
						PostLifeApplication.dev.deviceInfo, filename);
				if (file != null) {
					item.fileUrl = file.getPath();
					item.appType = PrdListItem.APP_TYPE.INSTALL;
				} else {
					item.appType = PrdListItem.APP_TYPE.DOWNLOAD;
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

		});

		UleLog.debug(TAG, "item.downloadUrl" + item.downloadUrl);
		UleDownloadManager manager = new UleDownloadManager();
		manager.download(item.downloadUrl, notifier);
	}

	/**
	 * 获取推荐应用
	 */
	private void getAppMoreInfo() {
		UleLog.debug(TAG, "getAppMoreInfo");
		AsyncUleGetIndexService service = new AsyncUleGetIndexService(
				PostLifeApplication.config.SERVER_ULE, PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
				"" + PostLifeApplication.msgid, PostLifeApplication.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				PostLifeApplication.config.SERVER_APP);

		service.setGetIndexServiceLinstener(new AsyncUleGetIndexService.GetIndexServiceLinstener() {
			@Override
			public void Success(httptaskresult result, IndexViewModleV4 item) {
				// The loader and its listener are created once; a later successful reply adds to
				// the same loader.
				if (appLoader == null) {
					appLoader = new AppLoader(AppMoreActivity.this);
					appLoader.setOnPackageInfoStatelistener(new AppLoader.PackageInfoStatelistener() {
						@Override
						public void OnPackageInfoloaded(List<PrdListItem> data) {
							// A null list skips filling the grid, but the loading indicator is
							// still dismissed.
							if (data != null)
								loadListData(data);
							app.endLoading();
						}

						@Override
						public void OnPackageInfoChange() {
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}

						}
					});
				}

				appLoader.addData(item.indexInfo);
			}

			@Override
			public void Start(httptaskresult result) {
				app.startLoading(AppMoreActivity.this);
			}

			@Override
			public void Failure(httptaskresult result) {
				// On failure only the indicator is dismissed, and the grid stays empty.
				app.endLoading();
			}
		});

		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void jumpInner(Action act) {

	}

	@Override
	protected void notifyNetworkChange(boolean isAvailable) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appmore_left_back:
			finish();
			break;
		default:
			break;
		}
	}
}
