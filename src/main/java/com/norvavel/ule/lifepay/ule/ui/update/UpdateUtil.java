/*
 * Static helpers shared by the update service and dialog. They find a saved package on external
 * storage and decide whether it can be installed for the server's version. They also read and
 * write update preferences through the application, and hold the shared isBackstage flag that
 * tells UpdateDialogActivity whether to react to download callbacks.
 */
package com.norvavel.ule.lifepay.ule.ui.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.ule.config.Config;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.io.File;

public class UpdateUtil {
	
	public static String isFirstKey = "first_key";
	public static String isFirstValue = "true";
	public static String isNotFirstValue = "false";
	
	public static String saveNameKey = "save_name_key";
	
	/**
	 * Kept in memory only, not saved; set by the service before silent downloads and by the dialog
	 * on cancel or back.
	 */
	public static boolean isBackstage = false;

	/* 检查是否下载完成 */
	public static boolean checkLocalFile(String saveName){
		boolean isHaveFile = false;
		if(!UpdateUtil.getApkPath(saveName).equals("")){
			isHaveFile = true;
		}
		return isHaveFile;
	}
	
	/**
	 * Returns the empty string when the name is null or empty, external storage is not mounted, or
	 * the file under Config.ULE_DOWNLOAD_PATH does not exist; callers treat "" as no package.
	 */
	public static String getApkPath(String saveName){
		String filePath ="";
		if(saveName != null && !saveName.equals("")
				&& android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
			File download = new File(sdcard + Config.ULE_DOWNLOAD_PATH + "/" + saveName);
			if(download.exists()){
				filePath = download.getPath();
			}
		}
		return filePath;
	}

	/* 本地安装包是否可安装 */
	public static boolean localIsCanInstall(PostLifeApplication app,String saveName,String netVersionName){
		boolean isCanInstall = false;
		PackageManager pm = app.getPackageManager();
		// Reads the archive without installing it; a file that is not a valid package gives null
		// and counts as not installable.
		PackageInfo info = pm.getPackageArchiveInfo(UpdateUtil.getApkPath(saveName), PackageManager.GET_ACTIVITIES);  
		// The archive must belong to this application's package, and its version must not be
		// judged outdated against the server version.
		if (info != null && info.packageName.equals((app.packageinfo.packageName))){
			isCanInstall = !localIsNotNewApk(info.versionName,netVersionName);
		}
		return isCanInstall;
	}

	/* 版本比较 */
	public static boolean localIsNotNewApk(String mVersionName , String netVersionName){
		return !UtilTools.checkLoacalVersionNew(mVersionName, netVersionName);
	}
	
	public static void installApk(Context context,String path){
		Intent i = new Intent(Intent.ACTION_VIEW);    
		i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");     
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
	public static void setFirstVale(PostLifeApplication app,String value){
		 app.setSharedPreferences(isFirstKey, value);
	}
	
	public static String getFirstVale(PostLifeApplication app){
		return app.getSharedPreferences(isFirstKey);
	}
	
	public static void setSaveApkName(PostLifeApplication app,String saveNaem){
		app.setSharedPreferences(saveNameKey, saveNaem);
	}
	
	public static String getSaveName(PostLifeApplication app){
		return app.getSharedPreferences(saveNameKey);
	}
	
	/* 随机决定是否显示更新提示 */
	
	public static boolean isShowMessage(){
		boolean isShow = true;
		// Math.random() is in [0, 1), so the product exceeds 5 for about half the draws, which
		// hides the prompt about half the time.
		if(Math.random() * 10 > 5){
			isShow = false;
		}
		return isShow;
	}
}
