/*
 * Shows flash-sale goods in a pull-to-refresh grid-style list with a countdown to the first item's
 * start and per-item alarm reminders. setGoodData builds the adapter, marks items already holding
 * a reminder, restores the scroll position and restarts the countdown. Item taps and header pulls
 * go out through SecKillListListener, tagged with the current list tag. Reminder state lives in
 * timeMap, which is serialized into SharedPreferences after every toggle and read back while the
 * list is filled.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.GoodInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.receiver.AlarmBroadCastReceiver;
import com.norvavel.ule.lifepay.ule.ui.adapter.SecKillAdapter;
import com.norvavel.ule.lifepay.ule.ui.obj.SecKillGoodTag;
import com.norvavel.ule.lifepay.ule.util.Base64;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecKillList extends RelativeLayout{

	private List<GoodInfo> data;
	private int columns;
	private SecKillAdapter adapter;
	private Context mContext;
	private ListView mListview;
	private int screenWidthDip;
	private SecKillListListener listener;
	private SecKillGoodTag listTag;
	private TextView count_down_text;
	public PullToRefreshView sec_kill_pulltorefresh;
	/**
	 * Outer key combines begin time, activity tag and channel; the inner map is used as a set of
	 * activityCode+listingId strings, so each entry's key and value are equal.
	 */
	private Map<String, HashMap<String, String>> timeMap = new HashMap<String, HashMap<String,String>>();
	private PostLifeApplication uleappcontext;
	private CountDownTimer countDownTimer;
	
	public SecKillList(Context context) {
		super(context);
		initView(context);
	}

	public SecKillList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SecKillList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		uleappcontext = (PostLifeApplication) context.getApplicationContext();
		mContext = context;
		// The views looked up below must exist in sec_kill_list, or the casts and later calls
		// fail.
		inflate(mContext, R.layout.sec_kill_list, this);
		sec_kill_pulltorefresh = (PullToRefreshView) this.findViewById(R.id.sec_kill_pulltorefresh);
		mListview = (ListView) findViewById(R.id.sec_kill_list);
		count_down_text = (TextView) findViewById(R.id.sec_kill_count_down_text);
		mListview.setVerticalFadingEdgeEnabled(false);
		sec_kill_pulltorefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				if (listener != null) {
					// listTag stays null until setGoodData has run, so an early pull reports a
					// null tag.
					listener.onSecKillRefresh(listTag);
				}
			}
		});
		
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenWidthDip = UtilTools.px2dip(getContext(), screenWidth - UtilTools.dip2Px(uleappcontext, 22));
		// Column count is the usable width divided into 160 dip cells, never fewer than 2. At 500
		// dip this gives 3 columns; at 300 dip, 300/160 is 1, so it is forced up to 2.
		columns = (screenWidthDip / 160 >= 2) ? (screenWidthDip / 160) : 2;
		
	}
	
	public void OnRefreshComplete() {
		String currentTime = UtilTools.getCurrentTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
		String updatePrefix = getResources().getString(R.string.pull_to_refresh_last_update);
		// The header shows the "last update" label followed by the current time in minute
		// precision.
		sec_kill_pulltorefresh.onHeaderRefreshComplete(updatePrefix+currentTime);
	}
	
	/**
	 * index and top are the values an earlier onSecKillItemClick reported, so a reload can return
	 * to the same scroll spot. data must not be empty, because the countdown reads data.get(0).
	 */
	public void setGoodData(final List<GoodInfo> data, final long currentTime,final String channel, SecKillGoodTag listtag, int index, int top) {
		
		this.data = data;
		mListview.setVisibility(View.VISIBLE);
		// Each cell gets screenWidthDip/columns dip, e.g. 500/3 = 166.
		adapter = new SecKillAdapter(getContext(), R.layout.item_sec_kill_layout, data, screenWidthDip/columns, columns, currentTime);
		for (int i = 0; i < data.size(); i++) {
			// Reloads timeMap from preferences so the marks below reflect reminders saved by any
			// earlier list.
			getClockMapXML();
			// Must stay byte-for-byte identical to the key built in onSetClockLisenter, or saved
			// reminders will not match.
			String timeKey = "ProductActivity#wgt.SecKillWgt&sec_kill_time_action|"+data.get(i).beginTime+"#sec_kill_tag_action|"+data.get(i).activityTag+"#channel|" + channel;
			String NumKey = data.get(i).activityCode+data.get(i).listingId;
			if(timeMap.containsKey(timeKey)){
				if(timeMap.get(timeKey).containsKey(NumKey)){
					this.adapter.setClock(i);
				}
			}
		}
		mListview.setAdapter(adapter);
		// Setting the adapter first is required; the selection applies to the rows of the new
		// adapter.
		mListview.setSelectionFromTop(index, top);
		this.listTag = listtag;
		adapter.setSecKillAdapterLisenter(new SecKillAdapter.OnSecKillAdapterLisenter() {
			
			@Override
			public void onSetClockLisenter(int position) {
				String clockTimeKey = "ProductActivity#wgt.SecKillWgt&sec_kill_time_action|"+data.get(position).beginTime
						+"#sec_kill_tag_action|"+data.get(position).activityTag+"#channel|" + channel;
				
				String clockNumKey = data.get(position).activityCode+data.get(position).listingId;
				
				// Toggles the reminder. An existing set entry is removed with a cancel toast, and
				// a missing one is added with a success toast. Only a wholly new time key also
				// schedules the system alarm.
				if(timeMap.containsKey(clockTimeKey)){
					if(timeMap.get(clockTimeKey).containsKey(clockNumKey)){
						uleappcontext.openToast(mContext, "取消闹钟提醒");
						adapter.removeClock(position);
						timeMap.get(clockTimeKey).remove(data.get(position).activityCode+data.get(position).listingId);
						
					}else{
						timeMap.get(clockTimeKey).put(clockNumKey, clockNumKey);
						adapter.setClock(position);
						uleappcontext.openToast(mContext, "设置闹钟提醒成功");
					}
					
					timeMap.get(clockTimeKey).putAll(timeMap.get(clockTimeKey));
					
				}else{
					HashMap<String, String> clockNumMap = new HashMap<String, String>();
					clockNumMap.put(clockNumKey, clockNumKey);
					adapter.setClock(position);
					uleappcontext.openToast(mContext, "设置闹钟提醒成功");
					// Integer.parseInt throws NumberFormatException if activityCode is not
					// numeric.
					setSecKillAlarm(clockTimeKey,Integer.parseInt(data.get(position).activityCode),position);
					timeMap.put(clockTimeKey, clockNumMap);
				}
				
				saveClockMap();
			}
			
			@Override
			public void onGoToVILisenter(GoodInfo info, int position) {
				// Captures the first visible row and its pixel offset so the caller can later hand
				// them back to setGoodData.
				int index = mListview.getFirstVisiblePosition();
				View v = mListview.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();
				if (listener != null) {
					listener.onSecKillItemClick(info, listTag, index, top);
				}
			}
		});
		
		// Cancelling first keeps exactly one timer writing to count_down_text across repeated
		// loads.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Runs until the first item's begin time, ticking every 1000 ms. A duration of zero or
		// less makes CountDownTimer call onFinish at once.
		countDownTimer = new CountDownTimer(data.get(0).beginTime - currentTime, 1000){

			@Override
			public void onTick(long millisUntilFinished) {
				String time = UtilTools.returnTimeForMidAutmnEvent(millisUntilFinished);
				count_down_text.setText(setCountDownText(time));
			}

			@Override
			public void onFinish() {
				count_down_text.setText(setCountDownText(" 0   0  :  0   0  :  0   0 "));
			}
			
		}.start();
	}
	
	private SpannableString setCountDownText(String text){
        String str = "秒杀倒计时  "+ text;
        SpannableString span = new SpannableString(str);
        int backgroundColor = getResources().getColor(R.color.count_down_text);
        // The prefix is five characters plus two spaces; indices 0 to 5 turn gray, covering the
        // label and the first space.
        span.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        String num = "0123456789";
        // Every digit past index 2 gets a background block from the character before it to the one
        // after it. This gives each digit a padded tile, and colons take the tile color as their
        // text color. In " 0   0 ", the space-zero-space run becomes one tile.
        for(int i = 0; i < str.length(); i++) {
        	if(i > 2){
        		if(num.contains(String.valueOf(str.charAt(i)))){
        			span.setSpan(new BackgroundColorSpan(backgroundColor), i-1, i+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        		}
        	}
        	if (String.valueOf(str.charAt(i)).equals(":")) {
				span.setSpan(new ForegroundColorSpan(backgroundColor), i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
			}
        }
        return span;
	}
	
	public void setSecKillListListener(SecKillListListener l) {
		listener = l;
	}
	
	public interface SecKillListListener {
		void onSecKillItemClick(GoodInfo item, SecKillGoodTag tag, int index, int top);
		void onSecKillRefresh(SecKillGoodTag tag);
	}
	
	@SuppressLint("NewApi")
	private void saveClockMap() {
		
		ByteArrayOutputStream arrayOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
		try {
			arrayOutputStream = new ByteArrayOutputStream();
			objectOutputStream = new ObjectOutputStream(arrayOutputStream);
			// The whole map is written with Java serialization, so it can only be read back by
			// readObject with the same map and string classes.
			objectOutputStream.writeObject(timeMap);
			objectOutputStream.flush();
			byte[] clockBytes = arrayOutputStream.toByteArray();
			// flag 8: URL-safe alphabet
			String clockString = new String(Base64.encode(clockBytes, 8));
			SharedPreferences prefs = mContext.getSharedPreferences("ulePreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("sec_kill_clock", clockString);
			// commit writes synchronously, so the value is stored before the toggle handler
			// returns.
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (arrayOutputStream != null) {
					arrayOutputStream.close();
				}
				if (objectOutputStream != null) {
					objectOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@SuppressLint("NewApi")
	private boolean getClockMapXML(){
		SharedPreferences settings = mContext.getSharedPreferences("ulePreferences", Context.MODE_PRIVATE);
		String clockString = settings.getString("sec_kill_clock", "");
		
		// When nothing is stored, timeMap keeps whatever it already holds. When decoding or
		// reading fails, the exception is printed and the old map is also kept.
		if (!"".equals(clockString)) {
			
			byte[] clockBytes = Base64.decode(clockString.getBytes(), 8);
			ByteArrayInputStream arrayInputStream = null;
			ObjectInputStream objectInputStream = null;
			try {
				arrayInputStream = new ByteArrayInputStream(clockBytes);
				objectInputStream = new ObjectInputStream(arrayInputStream);
				timeMap = (Map<String, HashMap<String,String>>) objectInputStream.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (arrayInputStream != null) {
						arrayInputStream.close();
					}
					if (objectInputStream != null) {
						objectInputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The result is false on every path; callers use the side effect on timeMap.
		return false;
		
	}
	
	/**
	 * requestCode is the activity code. PendingIntent matching ignores extras, so two reminders
	 * share one pending intent only when their codes are the same.
	 */
	private void setSecKillAlarm(String timeKey,int requestCode,int position) {
		
		Intent sender = new Intent(mContext, AlarmBroadCastReceiver.class);  
		sender.putExtra("sec_kill_clock_intent", timeKey);
		sender.putExtra("sec_kill_clock_flag", requestCode);
		sender.setAction("sec_kill_clcok_action");
		PendingIntent pi = PendingIntent.getBroadcast(mContext,requestCode, sender, PendingIntent.FLAG_IMMUTABLE);  
	    AlarmManager am = (AlarmManager) uleappcontext.getSystemService(Context.ALARM_SERVICE); 
	    // RTC_WAKEUP takes wall-clock milliseconds, so beginTime is epoch milliseconds. The alarm
	    // fires 180000 ms (3 minutes) before the sale begins.
	    am.set(AlarmManager.RTC_WAKEUP,data.get(position).beginTime - 3*60*1000, pi);
	    
	}

}
