/*
 * Shows one recommended app as an icon over a title and, on tap, either launches it or downloads
 * it. checkData looks for the package named by attribute3 among installed packages and compares
 * its version code with attribute4. A match that is new enough goes to launchApp; anything else
 * goes to downloadFile. This view is also the download listener: onFinish opens the finished file
 * for installation, and onFailure shows a toast with the title.
 */
package com.norvavel.ule.lifepay.ule.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.common.base.domain.IndexItemInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.download.DownloadManager;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.io.File;
import java.util.List;

public class RecommandItem extends LinearLayout implements DownloadManager.DownloadEventListener, View.OnClickListener{
	
	private UleImageView icon;
	private TextView name;
	
	private IndexItemInfo data;
	
	private PackageInfo packageInfo;
	
	public RecommandItem(Context context) {
		super(context);
		init(context);
	}

	public RecommandItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL); 
		icon = new UleImageView(context);
		addView(icon);
		
		name = new TextView(context);
		name.setTextColor(getResources().getColor(R.color.text_color_normal));
		name.setTextSize(14);
		name.setGravity(Gravity.CENTER_HORIZONTAL);
		name.setPadding(0, UtilTools.dip2Px(context, 5), 0, UtilTools.dip2Px(context, 5));
		addView(name);
		
		setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Does nothing until setData has supplied an item.
		checkData(data);
	}

	public void setData(IndexItemInfo item, int unit) {
		// The icon side is unit / 1.8, truncated; unit 135 gives 75 px.
		int size = (int)(unit / 1.8);
		LayoutParams params = new LayoutParams(size, size);
		params.topMargin = UtilTools.dip2Px(getContext(), 10);
		icon.setLayoutParams(params);
		data = item;
		icon.setImageUrl(item.imgUrl, ImageType.O);
		name.setText(item.title);
	}
	
	//检测是否安装该应用
	private void checkData(IndexItemInfo data)
	{
		if(data == null) return;
		Context context = getContext();
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		boolean hasInstalled = false;
		for(int i=0;i<packages.size();i++){
			PackageInfo pi = packages.get(i);
			// attribute3 must equal the installed package name exactly.
			if(pi.packageName.equals(data.attribute3)){
				hasInstalled = true;
				// Kept so launchApp knows which package to start.
				packageInfo = pi;
				
				// attribute4 is the required version code, and a non-numeric value throws
				// NumberFormatException out of the tap. If the installed version is lower, e.g. 3
				// installed against 5 required, the app is downloaded instead of launched.
				int version = Integer.valueOf(data.attribute4);
				if(version > pi.versionCode){
					hasInstalled = false;
				} else {
					launchApp();
				}
				break;
			}
		}
		if(!hasInstalled){
			downloadFile();
		}
	}
	
	//下载文件
	private void downloadFile()
	{
		PostLifeApplication uleapp = (PostLifeApplication) getContext().getApplicationContext();
		DownloadManager dm = DownloadManager.getInstance(uleapp);
		// attribute2 and the title go to the shared DownloadManager instance, and this view
		// receives its start, progress, finish and failure events.
		dm.download(data.attribute2, data.title, this);
	}
	
	//启动应用
	private void launchApp()
	{
		if(packageInfo != null){
			// An installed package with no launch entry yields null, and nothing happens.
			Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(packageInfo.packageName);  
			if (intent != null) {  
			    getContext().startActivity(intent);    
			}
		}
	}
	
	@Override
	public void onStart(String filename) {
		Toast.makeText(getContext(), R.string.start_downloading, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onProgress(String filename, int progress) {
		
	}
	
	@Override
	public void onFinish(String filename, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type hands the file to the system installer; NEW_TASK lets the
		// activity start from a context that is not an Activity.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}
	
	@Override
	public void onFailure(String filename) {
		String tips = data.title + " " + getResources().getString(R.string.downloading_failure);
		Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
	}
}
