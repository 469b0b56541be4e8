/*
 * Service that reports this device's push registration to the server: START_SERVICE resumes JPush
 * and reports push flag "1", while STOP_SERVICE reports flag "0" without pausing JPush. Both
 * static helpers deliver their action through startService. The report is built from static state
 * on PostLifeApplication, which must be set before a start request. The service stops itself once
 * the server answers with return code 0.
 */
package com.norvavel.ule.lifepay.ule.jpushservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.AsyncStoreJPushDeviceInfoService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;

public class JPushDeviceInfoSevice extends Service{
	public static final String TAG = "JPushDeviceInfoSevice";
	public static final String START_SERVICE="com.ule.postlife.ule.jpushservice.JPushDeviceInfoService.startService";//启动服务
	public static final String STOP_SERVICE="com.ule.postlife.ule.jpushservice.JPushDeviceInfoService.stopService";//停止服务

	

	/**
	 * No binding is offered; the service is driven only by start requests.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UleLog.error(TAG, "startId = " + startId);
		// 服务被系统重启时 intent 为空，不再保持运行
		if( intent == null )
		{
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// An intent with any other action gets no report and goes straight to the default return.
		if( JPushDeviceInfoSevice.START_SERVICE.equals(intent.getAction() ))
		{	
			UleLog.error(TAG, "开启推送");
			JPushInterface.resumePush(getApplicationContext());
			
			storeJPushDeviceInfo(
					JPushInterface.getRegistrationID(getApplication()),
					PostLifeApplication.domainUser.userID,
					"android",
					"ysh",
			String.valueOf(PostLifeApplication.domainAppinfo.versionCode), 
			PostLifeApplication.dev.deviceInfo.getUUID(),
			"1",
			PostLifeApplication.dev.deviceInfo.getDeviceId(),
			PostLifeApplication.dev.deviceInfo.getDeviceType());
			
		}
		else if(STOP_SERVICE.equals(intent.getAction()))
		{
			UleLog.error(TAG, "停止推送");
			
			storeJPushDeviceInfo(
					JPushInterface.getRegistrationID(getApplication()),
					PostLifeApplication.domainUser.userID,
					"android",
					"ysh",
			String.valueOf(PostLifeApplication.domainAppinfo.versionCode), 
			PostLifeApplication.dev.deviceInfo.getUUID(),
			"0",
			PostLifeApplication.dev.deviceInfo.getDeviceId(),
			PostLifeApplication.dev.deviceInfo.getDeviceType());
	}
		// Returns Service's default start mode, so a restart may bring a null intent, which the
		// check above stops.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 上报极光推送设备信息
	 */
	private void storeJPushDeviceInfo(String registration_id,String user_id,String platform,String app_name,String version,
			String uuid,String push_flag,String device_token,String device_type)
	{
		// The server base comes from the application's config instance, while the market id is
		// read from the static config field.
		AsyncStoreJPushDeviceInfoService ds = new AsyncStoreJPushDeviceInfoService(
				((PostLifeApplication)this.getApplication()).config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo,
				"JPushDeviceInfoSevice",
				PostLifeApplication.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				registration_id,user_id,platform,app_name,version,uuid,push_flag,device_token,device_type);
		// A success with a non-zero code does nothing and a failure only logs, so the service
		// keeps running until a later report succeeds.
		ds.setStoreJPushDeviceInfoLinstener(new AsyncStoreJPushDeviceInfoService.StoreJPushDeviceLinstener() {
			@Override
			public void Success(httptaskresult tr, ResultViewModle resultVm) {
				if(resultVm.returnCode == 0) 
				{
					UleLog.error(TAG, "调用 storeJPushDeviceInfo 成功");
					// stopSelf without a start id stops the service even if newer start requests
					// are pending.
					stopSelf();//关闭服务
				}
			}
			@Override
			public void Start(httptaskresult tr) {}
			@Override
			public void Failure(httptaskresult tr) {
				UleLog.error(TAG, "调用 storeJPushDeviceInfo 失败");
			}
		});
		// Exceptions thrown while starting the request are printed, and the service is left
		// running.
		try {
		
			
			ds.getData();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public static void startService(Context context)
	{
		Intent intent = new Intent();  
		intent.setClass(context, JPushDeviceInfoSevice.class);  
		intent.setAction(JPushDeviceInfoSevice.START_SERVICE);  
	    context.startService(intent); 
	}
	
	/**
	 * Starts the service rather than stopping it, so the STOP_SERVICE branch can send the disabled
	 * flag; the service ends after that report succeeds.
	 */
	public static void stopService(Context context)
	{
		Intent intent = new Intent();  
		intent.setClass(context, JPushDeviceInfoSevice.class);  
		intent.setAction(JPushDeviceInfoSevice.STOP_SERVICE);  
	    context.startService(intent);
	}
}
