/*
 * Sends a purchase record to the server: village number, randId, quantity, price, UPC, purchase
 * time and package type. It posts them to /vpsUserLog/interface/userLog/pushUserLog.do and parses
 * the JSON reply into an InsertViewModle. The base service drives the request through Start,
 * Progress, Complete and Error, and all of them log under TAG. Complete passes unparseable replies
 * to Error. Error reschedules the request through the task handler while _retryAble holds and
 * _count is positive; otherwise it hands the result to the listener's Failure.
 */
package com.norvavel.ule.api.post.seller;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.post.seller.InsertViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncInsertService extends BaseAsyncService {
	public String villageNo;// 小区编号
	public String randId;// 验证码
	public String  purchaseNum;// 商品数量
	public String purPrice;// 商品零售价格
	public String upc;// 商品UPC编码
	
	public String packageType;// 商品保存方式
	
	private static final String TAG = "AsyncInsertService";
	/**
	 * Sent as the purchaseTime field exactly as given; no format is checked here.
	 */
	public String purchaseTime;

	public AsyncInsertService(String Server, AppInfo app, UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info, String villageNo, String randId, String purchaseNum, String purPrice,
			String upc, String purchaseTime, String packageType) {
		super("/vpsUserLog/interface/userLog/pushUserLog.do", Server, app, user, device, clm_id, market_id, base_info);
		this.villageNo = villageNo;
		this.randId = randId;
		this.purchaseNum = purchaseNum;
		this.purPrice = purPrice;
		this.upc = upc;
		this.purchaseTime = purchaseTime;
		this.packageType = packageType;
	}

	/**
	 * Only one listener is kept; calling this again replaces it.
	 */
	public void setAsyncInsertServiceLinstener(AsyncInsertServiceLinstener linstener) {
		serviceLinstener = linstener;
	}

	protected AsyncInsertServiceLinstener serviceLinstener = null;

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// With _count at 2 and every attempt failing, the first two errors each schedule a resend
		// and the third reaches Failure.
		if (_retryAble && _count> 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {

						Handler _mainHandler = getHttpTaskHandler();

						// re-send the request through the task handler
						Message message = _mainHandler.obtainMessage(MSG_RESEND);
						_mainHandler.sendMessage(message);


					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Cancelling in finally ends the timer whether or not the resend message
						// could be posted.
						timer.cancel();
					}
				}
			}, _delay);
		}
		else
		{
			if (serviceLinstener != null) {
				serviceLinstener.Failure(result);
			}
		}
	}

	@Override
	public void Start(httptaskresult result) {
		UleLog.debug(TAG, "Start");
		if (serviceLinstener != null) {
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

		InsertViewModle item;
		try {
			String content = (String)result.Response;
			// Logging the raw reply before parsing keeps it available when the JSON parse fails.
			UleLog.info(TAG, content);
			JSONObject jsn = new JSONObject(content);
			item = new InsertViewModle(jsn);
		} catch (Exception e) {
			e.printStackTrace();
			result.Message = e.getMessage();
			// A reply that cannot be parsed takes the same path as a network error, so it may
			// cause a resend.
			Error(result);
			return;
		}
		if (serviceLinstener != null) {
			serviceLinstener.Success(result, item);
		}
	}

	@Override
	protected String initPostParams() {
		StringBuilder s = new StringBuilder();
		// All seven values are appended as given, without encoding, in a fixed order, for example
		// villageNo=v1&randId=r&purchaseNum=2&purPrice=5&upc=u&purchaseTime=t&packageType=p.
		s.append("villageNo=").append(villageNo).append("&")
		.append("randId=").append(randId).append("&")
		.append("purchaseNum=").append(purchaseNum).append("&")
		.append("purPrice=").append(purPrice).append("&")
		.append("upc=").append(upc).append("&")
		.append("purchaseTime=").append(purchaseTime).append("&")
		.append("packageType=").append(packageType);
		return s.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}
	
	
	public interface AsyncInsertServiceLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result,InsertViewModle item);
		public void Failure(httptaskresult result);
	}
}
