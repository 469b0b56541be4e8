/*
 * Fetches the featured content for the home page from /api/mobile/indexFeaturedGet.do and reads
 * the JSON reply into an IndexFeatureInfo. Three constructors fill more or fewer of the public
 * request fields. initPostParams sends every field, so fields left unset go out as empty values.
 * The base class calls Start, Progress, Complete or Error. Complete reports Success or passes a
 * parse failure to Error. Error resends after a delay while retries remain, and otherwise reports
 * Failure.
 */
package com.norvavel.ule.api.ule.service;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.base.domain.IndexFeatureInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 首页
 *
 */
public class AsyncShoppingNewGetIndexService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingNewGetIndexService";
	public interface NewGetIndexServiceListener {
		public void Success(httptaskresult result, IndexFeatureInfo item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}

	/**
	 * The single listener; each callback is skipped while it is null.
	 */
	protected NewGetIndexServiceListener serviceLinstener;
	
	/**
	 * These fields are public and read only when initPostParams builds the body, so a caller can
	 * still change them after construction, before that runs.
	 */
	public String sectionKeys = "";
	public String flag;
	/**
	 * 纬度
	 */
	public String lat;
	
	/**
	 * 经度
	 */
	public String lon;
	
	/**
	 * These default to "", so the two shorter constructors send "type=&startIndex=&pageSize="
	 * rather than the text null.
	 */
	public String type = "";
	public String startIndex = "";
	public String pageSize = "";

	public AsyncShoppingNewGetIndexService(String Server, AppInfo app, UserInfo user, 
			DeviceInfo device, String clm_id, String market_id, 
			String base_info, String section_keys) {
		super("/api/mobile/indexFeaturedGet.do", Server, app, user, device, clm_id, market_id, base_info);
		sectionKeys = section_keys;
		// flag, lat and lon are set to "" for the same reason, so the body carries empty values
		// for them.
		flag = "";
		lat = "";
		lon = "";
	}
	
	public AsyncShoppingNewGetIndexService(String Server, AppInfo app, UserInfo user, 
			DeviceInfo device, String clm_id, String market_id, 
			String base_info, String section_keys, String flag, String lat, String lon) {
		super("/api/mobile/indexFeaturedGet.do", Server, app, user, device, clm_id, market_id, base_info);
		sectionKeys = section_keys;
		this.flag = flag;
		this.lat = lat;
		this.lon = lon;
	}

	public AsyncShoppingNewGetIndexService(String Server, AppInfo app, UserInfo user, 
			DeviceInfo device, String clm_id, String market_id, 
			String base_info, String section_keys, String flag, String lat, String lon, 
			String type, String startIndex, String pageSize) {
		super("/api/mobile/indexFeaturedGet.do", Server, app, user, device, clm_id, market_id, base_info);
		// Only the paging constructor sets cache, passing this string through as it is. The other
		// two keep whatever value the base class starts with.
		this.cache = "0#-1#0";
		sectionKeys = section_keys;
		this.flag = flag;
		this.lat = lat;
		this.lon = lon;
		this.type = type;
		this.startIndex = startIndex;
		this.pageSize = pageSize;
	}
	
	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// A failure uses up one retry while _retryAble is set and _count is positive. For example,
		// with _count at 1, one resend is posted after _delay milliseconds and the next failure
		// reports Failure.
		if (_retryAble && _count > 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Handler h = getHttpTaskHandler();
						Message msg = h.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Cancelling in finally ends the timer thread after this single run,
						// whether or not posting succeeded.
						timer.cancel();
					}
				}

			}, _delay);
		} else {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
		}
	
	}

	@Override
	public void Start(httptaskresult result) {
		UleLog.debug(TAG, "Start");
		if (null != serviceLinstener) {
			serviceLinstener.Start(result);
		}
	}
	
	@Override
	public void Progress(httptaskresult result) {
		UleLog.debug(TAG, "Progress");
	}
	@Override
	public void Complete(httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		IndexFeatureInfo item = null;
		try {
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new IndexFeatureInfo(js);
		} catch (Exception e) {
			// Here the exception is only printed and result.Message keeps whatever the request
			// left there, while the reply still goes through Error and may be retried.
			e.printStackTrace();
			Error(result);
			return;
		}
		if (null != serviceLinstener) {
			serviceLinstener.Success(result, item);
		}

	}

	@Override
	protected String initPostParams() {
		// No value is passed through encode. The order is clmID, marketID, sectionKeys, baseInfo,
		// then the location and paging fields, and pageSize ends the body without a trailing &.
		StringBuilder sb = new StringBuilder();
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("sectionKeys=").append(this.sectionKeys).append("&");
		sb.append("baseInfo=").append(this.baseInfo).append("&");
		sb.append("flag=").append(this.flag).append("&");
		sb.append("lat=").append(this.lat).append("&");
		sb.append("lon=").append(this.lon).append("&");
		sb.append("type=").append(this.type).append("&");
		sb.append("startIndex=").append(this.startIndex).append("&");
		sb.append("pageSize=").append(this.pageSize);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}
	
	/**
	 * Replaces any earlier listener.
	 */
	public void setNewGetIndexServiceLinstener(NewGetIndexServiceListener l) {
		serviceLinstener = l;
		
	}

}
