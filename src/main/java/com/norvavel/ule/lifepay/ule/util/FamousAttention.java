/*
 * Keeps a map from a followed brand name to its end time in the ulePreferences SharedPreferences,
 * stored as a JSON array of objects under the key famous_time. It also schedules the repeating
 * broadcast that FamousReceiver handles. Each change reads the whole map with getFamousMap, alters
 * one entry and rewrites the whole array through mapToPreference. Stored times use saveTimeFormat,
 * which FamousReceiver parses to find expired entries.
 */
package com.norvavel.ule.lifepay.ule.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.norvavel.ule.api.base.util.UleLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamousAttention {
	/**
	 * FamousReceiver also parses stored times with this pattern, so changing it makes times
	 * already stored unparseable there.
	 */
	public static String saveTimeFormat = "yyyy-MM-dd HH-mm-ss";
	/**
	 * These two field values, not the method parameters of the same name, are the JSON keys of
	 * each stored object.
	 */
	public String famousName = "famousName";
	public String famousEndTime = "famousEndTime";

	/**
	 * 保存关注品牌信息
	 * @param context
	 * @param famousName
	 * @param endTime
	 */
	public void saveFmousInfo(final Context context,final String famousName,final String endTime){
		HashMap<String, String> hashMap = getFamousMap(context);
		writeFamousMap(context, famousName, endTime, hashMap);
	}

	/**
	 * 取出关注品牌在Preference中的存储信息
	 * @param context
	 * @return
	 */
	public HashMap<String, String> getFamousMap(Context context) {
		SharedPreferences sp = context.getSharedPreferences("ulePreferences", Context.MODE_PRIVATE);

		// With nothing stored, the empty default makes the JSONArray constructor throw; this is
		// logged and an empty map is returned. A bad element stops the loop but keeps earlier
		// entries, and a repeated name keeps its last time.
		String listTemp = sp.getString("famous_time", "");

		HashMap<String, String> hashMap = new HashMap<String, String>();
		try {
			JSONArray jsonArray = new JSONArray(listTemp);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempObj = jsonArray.getJSONObject(i);
				hashMap.put(tempObj.getString(famousName),
						tempObj.getString(famousEndTime));
			}
		} catch (JSONException e) {
			UleLog.excaption(e);
		}

		return hashMap;
	}

	/**
	 * 将关注品牌的时间存储到Preference中
	 * @param context
	 * @param famousName
	 * @param endTime
	 * @param hashMap
	 */
	private void writeFamousMap(Context context,String famousName,String endTime,HashMap<String, String> hashMap){
		// The incoming end time must match this pattern with year, month and day markers. It is
		// reparsed and stored in saveTimeFormat with seconds 00. On a parse error, the entry is
		// neither added nor saved.
		SimpleDateFormat endTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		try {
			Date date = endTimeFormat.parse(endTime);
			SimpleDateFormat format = new SimpleDateFormat(saveTimeFormat);
			String timeStr = format.format(date);
			
			hashMap.put(famousName, timeStr);
			mapToPreference(context, hashMap);
		} catch (ParseException e) {
			UleLog.excaption(e);
		}
	}
	
	public void removeTime(Context context,String removeKey) throws JSONException
	{
		HashMap<String, String> famousMap = getFamousMap(context);
		famousMap.remove(removeKey);
		mapToPreference(context, famousMap);
	}
	
	/**
	 * 将Hash表中的名字时间以JSON方式保存信息到Preference中
	 * @param context
	 * @param hashMap
	 */
	public void mapToPreference(Context context,HashMap<String, String> hashMap) {
		try {
		SharedPreferences sp = context.getSharedPreferences("ulePreferences", Context.MODE_PRIVATE);
		Set<Map.Entry<String, String>> set = hashMap.entrySet();
		Iterator<Map.Entry<String, String>> iterator = set.iterator();
		JSONArray arratTemp = new JSONArray();

		while (iterator.hasNext()) {
			JSONObject tempObj = new JSONObject();
			Map.Entry<String, String> entry = iterator.next();
			String tempName = entry.getKey();
			String tempTime = entry.getValue();

			tempObj.put(famousName, tempName);
			tempObj.put(famousEndTime, tempTime);
			arratTemp.put(tempObj);
		}
		// commit writes synchronously and replaces the whole array, so any entry missing from the
		// map is dropped from storage.
		sp.edit().putString("famous_time", arratTemp.toString()).commit();
		
		UleLog.error(
				"sp.getString(Consts.Preference.FAMOUS_TIME)", 
				sp.getString("famous_time", ""));
			
		} catch (JSONException e) {
			UleLog.excaption(e);
		}
	}

	
	/** 
     * 获取系统的AlarmManager
     *  
     * @param ctx 上下文 
     */  
    public static AlarmManager getAlarmManager(Context ctx) {  
        return (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);  
    }  
  
    /** 
     * 每隔一分钟发送一次提醒广播。 
     *  
     * @param ctx 上下文 
     */  
    public static void sendUpdateBroadcastRepeat(Context ctx) {  
    
        Intent intent = new Intent(ctx, FamousReceiver.class);  
        // Request code 0 and this Intent identify the PendingIntent; cancelUpdateBroadcast builds
        // the same pair so its cancel matches this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);  
        long firstime = SystemClock.elapsedRealtime();  
  
        AlarmManager am = getAlarmManager(ctx);  
        // Fires at once, then every 60,000 ms of elapsed time, waking the device.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 1 * 60 * 1000, pendingIntent);  
      
    }  
  
    /** 
     * 取消定时提醒广播。 
     *  
     * @param ctx 上下文 
     */  
    public static void cancelUpdateBroadcast(Context ctx) {  
        AlarmManager am = getAlarmManager(ctx);  
        Intent i = new Intent(ctx, FamousReceiver.class);  
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_IMMUTABLE);  
        am.cancel(pendingIntent);  
    }  
}
