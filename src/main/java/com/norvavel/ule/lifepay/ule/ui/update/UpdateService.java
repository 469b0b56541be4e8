/*
 * Checks the server for a newer package and decides how to offer it. onStartCommand reads whether
 * failures are to be shown, then checkUpdate asks the index service for the update section. The
 * entry whose attribute3 matches this build's market id is compared with the installed version. A
 * newer version leads to one of three outcomes: an install prompt for a matching local package,
 * the update dialog, or a silent background download. Which one depends on the network type, the
 * show-failure flag and a random choice. Most paths end with stopSelf, called directly or from the
 * download callbacks.
 */
package com.norvavel.ule.lifepay.ule.ui.update;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingNewGetIndexService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.base.domain.IndexFeatureInfo;
import com.norvavel.ule.common.base.domain.IndexItemInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.download.DownloadManager;

import java.util.List;

public class UpdateService extends Service implements DownloadManager.DownloadEventListener{
	
	private PostLifeApplication app;
	
	/**
	 * From the "show_failure" extra; when true, failures open the no-update dialog and non-mobile
	 * networks take the prompting path instead of the random one.
	 */
	private boolean showFaile = false;
	
	/**
	 * Set only by mergeUrl for a background download; it is also the key for DownloadManager
	 * listeners.
	 */
	private String downloadUrl = "";
	
	private final String TAG = "UpdateService";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (PostLifeApplication)getApplication();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		app = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent may be null here; in that case the previous showFaile value is kept.
		if(intent != null){
			showFaile = intent.getBooleanExtra("show_failure", false);
		}
		checkUpdate();
		return super.onStartCommand(intent, flags, startId);
	}

	private void checkUpdate(){
		String serverUrl = PostLifeApplication.config.SERVER_ULE;
        AppInfo app_info = PostLifeApplication.domainAppinfo;
        UserInfo user = PostLifeApplication.domainUser;
        ulifeandroiddevice devinfo = PostLifeApplication.dev.deviceInfo;
        String clmId = "";
        
        String marketId = PostLifeApplication.config.marketId;
        String deviceInfoJson = PostLifeApplication.dev.deviceInfo.deviceinfojson();
        String sectionKeys = PostLifeApplication.config.UPDATE_KEY;
        
        AsyncShoppingNewGetIndexService mService = new AsyncShoppingNewGetIndexService(serverUrl, app_info, user, devinfo, clmId, marketId, deviceInfoJson, sectionKeys);

        mService.setNewGetIndexServiceLinstener(new AsyncShoppingNewGetIndexService.NewGetIndexServiceListener() {

            @Override
            public void Success(httptaskresult result, IndexFeatureInfo item) {
                // Only a return code equal to zero (parsed from "0000") counts as success; any
                // other code is handled like a request failure.
                if (item.returnCode == Integer.valueOf("0000")) {
                    processIndexViewModle(item);
                }else{
                	updateFail();
                }
            }

            @Override
            public void Start(httptaskresult result) {

            }

            @Override
            public void Failure(httptaskresult result) {
            	updateFail();
            }
        });
        // An exception thrown while starting the request is only printed; on that path no callback
        // runs and the service is not stopped.
        try {
            mService.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	private void processIndexViewModle(IndexFeatureInfo item) {
        List<IndexItemInfo> infos = item.indexInfo;
        String marketId =  PostLifeApplication.config.marketId;
        UleLog.debug(TAG, "marketId: " + marketId);
        boolean isFind = false;
        for (int i = 0; i < infos.size(); i++) {
        	IndexItemInfo info = infos.get(i);
        	UleLog.debug(TAG, "attribute3: " + info.attribute3);
            // The first entry whose attribute3 equals the market id is used; later entries are
            // ignored.
            if(info.attribute3.equals(marketId)){
            	checkVersion(info);
            	isFind = true;
            	break;
            }
        }
        if(!isFind){
        	updateFail();
        }
    }
	
	private void checkVersion(IndexItemInfo info){
		String netVer = info.attribute1; 
		UleLog.debug(TAG, "attribute1: " + netVer);
		/* 自定义版本 1.1.1 格式 */
		if(netVer.contains(".")){
			String mVer = app.packageinfo.versionName;
			UleLog.debug(TAG, "mVersionName: " + mVer);
			if(compareVersionName(mVer,netVer)){
				showUpdate(info);
			}else{
				updateFail();
			}
		}else{
			/* Android 版本 int值 */
			int mVerCode = app.packageinfo.versionCode;
			int netVerCode = Integer.valueOf(netVer);
			if(netVerCode > mVerCode){
				showUpdate(info);
			}else{
				updateFail();
			}
		}
	}
	
	/* 版本比较 */
	private boolean compareVersionName(String mVersionName , String netVersionName){
		// Returns true when UpdateUtil judges the local name not newer, which makes checkVersion
		// offer the update.
		return UpdateUtil.localIsNotNewApk(mVersionName, netVersionName);
	}
	
	private void showUpdate(IndexItemInfo info){
		newMode(info);
	}

	/**
	 * On mobile data, or when failures are to be shown, the user is always prompted; on any other
	 * network type an automatic check may download silently.
	 */
	private void newMode(IndexItemInfo info){
		String saveName = UpdateUtil.getSaveName(app);
		if(app.getNetType() == ConnectivityManager.TYPE_MOBILE){
			defaultUpdate(info, saveName);
		}else{
			UleLog.error("showFaile", String.valueOf(showFaile));
			if(!showFaile){
				wifiUpdate(info, saveName);
			}else{
				defaultUpdate(info, saveName);
			}	
		}
	}
	
	/**
	 * A saved package that passes localIsCanInstall is offered for installation instead of being
	 * downloaded again.
	 */
	private void defaultUpdate(IndexItemInfo info,String saveName){
		/* 检查本地安装包 */
		if(UpdateUtil.checkLocalFile(saveName)){
			/* 本地安装包可安装 */
			if(UpdateUtil.localIsCanInstall(app, saveName, info.attribute1)){
				showInstallDialog(saveName,info);
			}else{
		    	showDialog(info);
			}
		}else{
			showDialog(info);
		}
	}
	
	/**
	 * isShowMessage makes a random choice, about one time in two. With a valid local package, it
	 * either offers the install or stops without doing anything. Without a local file, it either
	 * shows the update dialog or downloads silently. An invalid local package is replaced by a
	 * download without asking.
	 */
	private void wifiUpdate(IndexItemInfo info,String saveName){
		 /* 是否显示提示框 */
		if(UpdateUtil.checkLocalFile(saveName)){
			if(UpdateUtil.localIsCanInstall(app, saveName, info.attribute1)){
				if(UpdateUtil.isShowMessage()){
					showInstallDialog(saveName,info);
				}else{
					stopSelf();
				}
			}else{
				download(info);
			}
		}else{
			if(UpdateUtil.isShowMessage()){
				showDialog(info);
			}else{
				download(info);
			}
		}
	}

	private void download(IndexItemInfo index){
		// Set before starting, so any open UpdateDialogActivity ignores this download's callbacks.
		UpdateUtil.isBackstage = true;
		mergeUrl(index);
		DownloadManager dm = DownloadManager.getInstance((PostLifeApplication)getApplication());
	    UleLog.debug(TAG, "startDoUpdate downloadUrl:" + downloadUrl);
	    // A new download starts only when the listener map exists and lacks this URL; otherwise
	    // this service is set as the listener for that URL.
	    if(dm.getListeners() != null && !dm.getListeners().containsKey(downloadUrl)){
	    	dm.download(downloadUrl, getString(R.string.app_name), this);
	    }else{
	    	dm.setDownloadEventListener(downloadUrl, this);
	    }
	}

	private void mergeUrl(IndexItemInfo index){
		// Same rewriting as in UpdateDialogActivity.mergeUrl, starting from the server URL in
		// attribute5; the result is cut back to end at "uuid=" when the manager already tracks
		// that key.
		downloadUrl = index.attribute5;
		 PostLifeApplication app = (PostLifeApplication) getApplication();
		 StringBuilder sb = new StringBuilder();
		 if(downloadUrl.indexOf("?") >= 0){
			 sb.append(downloadUrl);
		 }else{
			 sb.append(downloadUrl).append("?");
		 }
		 sb.append("&").append("marketId=").append(PostLifeApplication.config.marketId);
		 sb.append("&").append("oldVersion=").append(app.packageinfo.versionName);
		 sb.append("&").append("uuid=").append(PostLifeApplication.domainAppinfo.UUID);
		 downloadUrl = sb.toString();
		 
		 DownloadManager dm = DownloadManager.getInstance((PostLifeApplication)getApplication());
		 
		 if(dm.getListeners() != null && dm.getListeners().containsKey(downloadUrl.substring(0, downloadUrl.lastIndexOf("uuid=") + 5))){
			 downloadUrl = downloadUrl.substring(0, downloadUrl.lastIndexOf("uuid=") + 5);
		 }
	}
	
	private void showInstallDialog(String path,IndexItemInfo info){
		Intent show = new Intent(this,InstallDialogActivity.class);
		// The extra holds the full path from getApkPath, not the saved file name passed in.
		show.putExtra("install_path", UpdateUtil.getApkPath(path));
		show.putExtra("install_describe", info.attribute2);
		 show.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(show);
		stopSelf();
	}
	
	private void showDialog(IndexItemInfo info){
		UleLog.debug(TAG, "showUpdate");
		Intent show = new Intent(this,UpdateDialogActivity.class);
		show.putExtra("need_update", true);
		// Passes the server's raw URL; the dialog adds the query parameters itself.
		show.putExtra("force_flag", info.attribute4);
		show.putExtra("update_url", info.attribute5);
		show.putExtra("update_des", info.attribute2);
		show.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(show);
		stopSelf();
	}
	
	/**
	 * The no-update dialog opens only when failures are to be shown; the service stops either way.
	 */
	private void updateFail(){
		if(showFaile){
	        Intent show = new Intent(this,UpdateDialogActivity.class);
	        show.putExtra("need_update", false);
	        show.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(show);
		}
        stopSelf();
	}

	@Override
	public void onStart(String url) {
		
	}

	@Override
	public void onProgress(String url, int progress) {
		
	}

	@Override
	public void onFinish(String url, String path) {
		// Stops the service when the background download ends; no install is started here.
		stopSelf();
	}

	@Override
	public void onFailure(String url) {
		stopSelf();
	}
	
}
