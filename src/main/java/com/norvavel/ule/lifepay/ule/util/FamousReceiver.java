/*
 * Handles the repeating broadcast that FamousAttention schedules. On each delivery it checks the
 * local clock, and only at 10:00 does it prune expired brand entries and post one notification if
 * any remain. Pruning reads the stored map, collects expired keys, removes them, then writes the
 * map back.
 */
package com.norvavel.ule.lifepay.ule.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.activity.Loading;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FamousReceiver extends BroadcastReceiver {

	String notifyHour = "10";//通知提醒的小时 
	String notifyMinute = "0";//通知提醒的分钟
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String hour = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		String minute = String.valueOf(Calendar.getInstance().get(Calendar.MINUTE));
		// String.valueOf adds no leading zero, so minute 0 becomes "0" and matches notifyMinute.
		// At any other time, storage is left untouched.
		if(hour.equals(notifyHour) && minute.equals(notifyMinute))
		{
			FamousAttention famousAttention = new FamousAttention();
			HashMap<String, String> hashMap = famousAttention.getFamousMap(context);
			Set<Map.Entry<String, String>> set = hashMap.entrySet();
			Iterator<Map.Entry<String, String>> iterator = set.iterator();
			
			//清除过期的Key值
			List<String> expireKey = new ArrayList<String>();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				String tempName = entry.getKey();
				String tempTime = entry.getValue();

				if (isExpired(tempTime))
					expireKey.add(tempName);
			}
			
			int expireKeyLength = expireKey.size();
			for(int i = 0 ;i < expireKeyLength ;i++)
				hashMap.remove(expireKey.get(i));
			
			//保存更新后的map
			famousAttention.mapToPreference(context, hashMap);
			
			if (hashMap != null && hashMap.size() > 0)
			setNotification(context, "您订阅的品牌特卖即将开售，本场特卖有很多人订阅哦！");
		}
		
	}
	
	// 判断已保存时间和当前时间
	private boolean isExpired(String endTime) {
		// An entry is expired once the current time reaches its stored time. A string that does
		// not parse as saveTimeFormat counts as not expired, so it is kept.
		boolean isFail = false;
		SimpleDateFormat dateToStr = new SimpleDateFormat(
				FamousAttention.saveTimeFormat);
		long s = System.currentTimeMillis();
		try { 
			Date date;
			date = dateToStr.parse(endTime);
			long EndTime = date.getTime();
			if (s >= EndTime)
				isFail = true;
		} catch (ParseException e) {
			UleLog.excaption(e);
			isFail = false;
		}
		return isFail;
	}
	
	private void setNotification(Context context,String contentText) {
		String ns = Context.NOTIFICATION_SERVICE;
		String tickerText = context.getResources().getString(R.string.app_name);

		NotificationManager nm = (NotificationManager) context.getSystemService(ns);
		Intent intent = new Intent(context,Loading.class);
		// Loading receives this extra when the notification is tapped; FLAG_UPDATE_CURRENT
		// refreshes the extras of an existing matching PendingIntent.
		intent.putExtra("famous_attention_key", "famous_attention");
		PendingIntent contentIntent = PendingIntent.getActivity(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.tompushmsg_notify_icon)
				.setTicker(tickerText).setContentTitle(tickerText).setContentText(contentText).setContentIntent(contentIntent).build();

		// A fixed resource id serves as the notification id, so each new notification replaces the
		// previous one.
		int notifyId = R.drawable.tompushmsg_notify_icon;
		nm.notify(notifyId, notification);
	}

}
