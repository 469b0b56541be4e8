/*
 * Receives JPush broadcasts and logs each one with its extras. The first registration id starts
 * the device report service, with the start or stop action chosen by the open_push preference, and
 * is then kept on the application. An opened notification launches Loading with the text field
 * from the notification's extra JSON. Other actions are only logged.
 */
package com.norvavel.ule.lifepay.ule.jpushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.activity.Loading;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReciever extends BroadcastReceiver {
	private static final String TAG = "JPushReciever";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Bundle bundle = intent.getExtras();
		UleLog.error(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			UleLog.error(TAG, "接收Registration Id : " + regId);
			
			// Reporting happens only while the application has no id, so later registration
			// broadcasts in the same process are ignored; the id is stored after the service
			// request.
			if (((PostLifeApplication) context.getApplicationContext()).jPushId == null
					|| ((PostLifeApplication) context.getApplicationContext()).jPushId.equals("")) {
				
				
				// A false or missing open_push starts the service with push flag "1"; true sends
				// the stop action, reporting flag "0".
				boolean closePush = ((PostLifeApplication) context.getApplicationContext()).getSharedPreferences()
										.getBoolean("open_push",false);
				if (!closePush)
				{
					JPushDeviceInfoSevice.startService(context);
				}
				else
				{
					JPushDeviceInfoSevice.stopService(context);
				}

				((PostLifeApplication) context.getApplicationContext()).jPushId = regId;
			}

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			UleLog.error(TAG, "接收UnRegistration Id : " + regId);
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			
			UleLog.error(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			
			Log.d(TAG, "接收到推送下来的通知");
			
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			UleLog.error(TAG, "接收到推送下来的通知的ID: " + notifactionId);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			
			UleLog.error(TAG, "用户点击打开了通知");
			
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			ExtraMsg msg;
			try {
				JSONObject jobj = new JSONObject(extra);
				msg = new ExtraMsg(jobj);
			} catch (JSONException e1) {
				// Unparseable extra falls back to an empty message, so the activity gets a null
				// text extra.
				msg = new ExtraMsg();
			}
			UleLog.error(TAG, "tompushmsgpageparam = " + msg.text );
			
			//打开自定义的Activity
			Intent i = new Intent(context, Loading.class);
			// A receiver's context is not an Activity, so the new-task flag is needed to start
			// one.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("tompushmsgpageparam", msg.text);
			context.startActivity(i);
			
		} else {
			UleLog.error(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification id is stored as an int and read with getInt; every other key is read as
		// a String.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	static class ExtraMsg
	{
		public String id;//消息id
		public String type;//消息类型
		public String text;
		
		public ExtraMsg()
		{
			
		}
		
		/**
		 * Keys missing from the JSON leave their field null.
		 */
		public ExtraMsg( JSONObject jobj ) throws JSONException
		{
			if( jobj.has("id") )
			{
				id = jobj.getString("id");
			}
			if( jobj.has("type") )
			{
				type = jobj.getString("type");
			}
			if( jobj.has("text") )
			{
				text = jobj.getString("text");
			}
		}
	}
}
