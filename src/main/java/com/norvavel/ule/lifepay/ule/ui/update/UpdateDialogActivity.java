/*
 * Shows the update prompt that UpdateService opens, then starts or follows the download of the new
 * package. onCreate reads the intent extras and adds market, version and UUID parameters to the
 * URL. It then shows the forced, optional or no-update buttons. A click starts a DownloadManager
 * download, or attaches to a running one, with this activity as listener. The static
 * UpdateUtil.isBackstage flag is set before each start and decides whether later progress, finish
 * and failure callbacks change the screen.
 */
package com.norvavel.ule.lifepay.ule.ui.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.download.DownloadManager;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.io.File;

public class UpdateDialogActivity extends Activity  implements android.view.View.OnClickListener,DownloadManager.DownloadEventListener{

	private TextView description;
	private TextView normalConfirm;
	private TextView cancel;
	
	private TextView forceConfirm;
	private LinearLayout forceButtonLayout;
	private LinearLayout normalButtonLayout;
	
	private LinearLayout progressLayout;
	private ProgressBar progressBar;
	private TextView progressText;
	
	private LinearLayout errLayout;
	private TextView errButton;
	
	private String updateDescription = "";
	/**
	 * Value of the "force_flag" extra that selects forced mode; any other value, including the
	 * default "0", selects optional mode.
	 */
	private final static String FORCE = "1";
	
	/* 0 - 非强制更新 ，1-强制更新 */
	private String forceFlag = "0";
	
	/**
	 * Starts empty and is rewritten by mergeUrl only when an update is offered; onKeyUp starts a
	 * download only when it is non-empty, so the no-update screen never starts one.
	 */
	private String downloadUrl = "";
	
	private final String TAG = "UpdateDialogActivity";
	
	 @Override  
	 protected void onCreate(Bundle savedInstanceState) {  
	     super.onCreate(savedInstanceState);  
	     requestWindowFeature(Window.FEATURE_NO_TITLE);  
         setContentView(R.layout.acty_update_layout);
         
         description = (TextView) findViewById(R.id.update_describe);
         normalConfirm = (TextView) findViewById(R.id.update_confirm);
         cancel = (TextView) findViewById(R.id.update_cancel);
         
         forceConfirm = (TextView) findViewById(R.id.update_force_confirm);
         forceButtonLayout = (LinearLayout) findViewById(R.id.force_update_button);
         normalButtonLayout = (LinearLayout) findViewById(R.id.normal_update_button);
         
         progressLayout = (LinearLayout) findViewById(R.id.update_progress_layout);
         progressBar = (ProgressBar) findViewById(R.id.update_progress_bar);
         // The download callbacks report percentages, so the bar's maximum is 100.
         progressBar.setMax(100);
         progressText = (TextView) findViewById(R.id.update_progress_text);
         
         errLayout = (LinearLayout) findViewById(R.id.err_confirm_button);
         errButton = (TextView) findViewById(R.id.update_err_confirm);
         
         Intent intent = getIntent();
	     // If the extra is missing, the default false shows the no-update message; UpdateService
	     // sends false from updateFail when failures are to be shown.
	     boolean needUpdate = intent.getBooleanExtra("need_update", false);
	     if(needUpdate){
	    	 updateDescription = intent.getStringExtra("update_des");
	    	 forceFlag = intent.getStringExtra("force_flag");
	    	 downloadUrl = intent.getStringExtra("update_url");

	    	 // The URL is rewritten before any click, so startDoUpdate uses the same key as a
	    	 // download the manager may already track.
	    	 mergeUrl();
	    	 
	    	 String formatDes = UtilTools.updateMessageFormat(updateDescription);
	    	 description.setText(formatDes);
	    	 
	    	 if(forceFlag.equals(FORCE)){
	    		 force();
	    	 }else{
	    		 normal();
	    	 }
	     }else{
	    	 noNeed();
	     }
	 }
	 
	 private void force(){
		 forceButtonLayout.setVisibility(View.VISIBLE);
	     normalButtonLayout.setVisibility(View.GONE);
	     forceConfirm.setOnClickListener(this);
	 }
	 
	 private void normal(){
		 forceButtonLayout.setVisibility(View.GONE);
	     normalButtonLayout.setVisibility(View.VISIBLE);
	     normalConfirm.setOnClickListener(this);
	     cancel.setOnClickListener(this);
	 }
	 
	 /**
	  * Reuses the error layout with the update_no text; its button only closes this screen, while
	  * on the failure screen the button exits the application.
	  */
	 private void noNeed(){
		 forceButtonLayout.setVisibility(View.GONE);
		 normalButtonLayout.setVisibility(View.GONE);
		 progressLayout.setVisibility(View.GONE);
		 errLayout.setVisibility(View.VISIBLE);
	     description.setText(R.string.update_no);
	     errButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	 }
	 
	 private void doForceUpdate(){
	     forceButtonLayout.setVisibility(View.GONE);
	     startDoUpdate();
	 }
	 
	 private void doNormalUpdate(){
	     normalButtonLayout.setVisibility(View.GONE);
	     startDoUpdate();
	 }
	 
	 /**
	  * In forced mode the activity stays open to show progress; in optional mode it closes at once
	  * and the download goes on with this instance as listener. If the manager has no listener
	  * map, or already holds this URL, only the listener is replaced and no second download
	  * starts.
	  */
	 private void startDoUpdate(){
	     if(forceFlag.equals(FORCE)){
	    	 progressLayout.setVisibility(View.VISIBLE);
	     }else{
	    	 finish();
	     }
	     DownloadManager dm = DownloadManager.getInstance((PostLifeApplication)getApplication());
	     UleLog.debug(TAG, "startDoUpdate downloadUrl:" + downloadUrl);
	     if(dm.getListeners() == null || dm.getListeners().containsKey(downloadUrl)){
	    	 dm.setDownloadEventListener(downloadUrl, this);
	     }else{
	    	 dm.download(downloadUrl, getString(R.string.app_name), this);
	     }
	 }
	 
	 private void mergeUrl(){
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
		 
		 // lastIndexOf("uuid=") + 5 is the index just past "uuid=", so the cut keeps the URL up to
		 // an empty uuid value; if the manager already tracks that shorter key, it is used so this
		 // screen attaches to that download.
		 if(dm.getListeners() != null && dm.getListeners().containsKey(downloadUrl.substring(0, downloadUrl.lastIndexOf("uuid=") + 5))){
			 downloadUrl = downloadUrl.substring(0, downloadUrl.lastIndexOf("uuid=") + 5);
		 }
	 }

	@Override
	public void onClick(View v) {
		// Cancel sets isBackstage, so the download started here runs without screen updates, and
		// then closes the dialog.
		if(v == cancel){
			UpdateUtil.isBackstage = true;
			doForceUpdate();
			finish();
		}else if(v == forceConfirm){
			UpdateUtil.isBackstage = false;
			doForceUpdate();
		}else if(v == normalConfirm){
			UpdateUtil.isBackstage = false;
			doNormalUpdate();
		}else if(v == errButton){
			exit();
		}
	}

	@Override
	public void onBackPressed() {
		// In forced mode, back exits the whole application, so the dialog cannot be dismissed
		// without updating; otherwise back only closes the dialog.
		if(forceFlag.equals(FORCE)){
			exit();
		}else{
			finish();
		}
	}
	
	@Override
	public void onStart(String url) {
		
	}

	@Override
	public void onProgress(String url,int progress) {
		// While isBackstage is true, the callbacks leave the views alone, because this activity
		// may already be finished.
		if(!UpdateUtil.isBackstage){
			progressBar.setProgress(progress);
			progressText.setText(progress + "%");
		}
	}

	@Override
	public void onFinish(String url, String path) {
		if(!UpdateUtil.isBackstage){
			// Hands the downloaded file to the system package installer in a new task, then exits
			// the application through exit().
			Intent i = new Intent(Intent.ACTION_VIEW);    
			i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");     
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			exit();
		}
	}

	@Override
	public void onFailure(String url) {
		if(!UpdateUtil.isBackstage){
			forceButtonLayout.setVisibility(View.GONE);
			normalButtonLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			errLayout.setVisibility(View.VISIBLE);
		    description.setText(R.string.update_err);
		    // Here the error button goes to onClick, which calls exit(), so a failed download
		    // closes the application.
		    errButton.setOnClickListener(this);
		}
	}

	/**
	 * Calls the application's exit before finishing this activity.
	 */
	public void exit() {
		((PostLifeApplication)getApplication()).exit();
		finish();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key always closes the screen; if a URL was prepared, a background
		// download first starts or attaches, with isBackstage set.
		if(android.view.KeyEvent.KEYCODE_BACK == keyCode){
			UpdateUtil.isBackstage = true;
			if(!"".equals(downloadUrl)){
				doForceUpdate();
			}
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}  
}
