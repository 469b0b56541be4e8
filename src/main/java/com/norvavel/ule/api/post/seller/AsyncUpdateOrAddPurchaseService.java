/*
 * Posts a purchase record to add or update, covering village, batch id, quantity, price, UPC,
 * channel and a timestamp taken at construction, to a fixed path through BaseAsyncService.
 * Defaults fill the fields the constructor does not take. Complete parses the JSON reply into a
 * PurchaseListViewModle for the listener. A parse failure goes to Error, which resends on a timer
 * while _count is above zero and otherwise reports Failure.
 */
package com.norvavel.ule.api.post.seller;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.post.seller.PurchaseListViewModle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncUpdateOrAddPurchaseService extends BaseAsyncService {
	private static final String TAG = "AsyncUpdateOrAddPurchaseService";
	protected AsyncUpdateOrAddPurchaseServiceLinstener serviceLinstener;
	public String villageNo = "";
	public String randId = "";
	public String purchaseNum = ""; 
	public String purPrice = ""; 
	public String upc = ""; 
	public String purchaseTime = ""; 
	/**
	 * Fields not passed to the constructor keep these defaults unless a caller assigns them before
	 * the body is built: itemId 1, packageType 0, and empty remark, createUser and readOnly.
	 */
	public String itemId = "1"; 
	public String remark = ""; 
	public String createUser = ""; 
	public String readOnly = ""; 
	public String packageType = "0"; 
	public String channel = "";	
	/**
	 * Field initializers run before the constructor body, so this formatter is ready when the
	 * constructor formats purchaseTime. The pattern yields four-digit year, month and day
	 * separated by slashes, a trailing slash, a space, then 24-hour time.
	 */
	private SimpleDateFormat df_purchaseTime = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss", Locale.CHINA);
	public AsyncUpdateOrAddPurchaseService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id,
			String base_info,String villageNo,String purchaseNum,String purPrice,String upc,String randId,String channel) {
		super("/vpsService/interface/updatePurchaseInfo!updateOrAddPurchase.do", Server, app, user, device, clm_id,
				market_id, base_info);
		this.villageNo = villageNo;
		this.purPrice = purPrice;
		// TextUtils.isEmpty is true for null or "", so a missing price is sent as 0 rather than
		// empty or the text null.
		if(TextUtils.isEmpty(purPrice))this.purPrice = "0";
		this.purchaseNum = purchaseNum;
		this.upc = upc;
		this.randId = randId;
		// The timestamp is fixed when the service is built, so a retry resends the original time
		// rather than the moment of the retry.
		Date curDate = new Date(System.currentTimeMillis());
		this.purchaseTime = df_purchaseTime.format(curDate);
		this.channel = channel;
	}
	public void setAsyncUpdateOrAddPurchaseServiceLinstener(
			AsyncUpdateOrAddPurchaseServiceLinstener l) {
		serviceLinstener = l;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");

		// Each error with retries left uses one count; with _count at 1, one resend happens and
		// the next error reaches Failure.
		if (_retryAble && _count > 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Cancelling at the start ends the one-shot Timer thread after this run,
					// whether or not posting the resend succeeds.
					timer.cancel();
					try {
						Handler h = getHttpTaskHandler();
						// ask the task handler to run the request again
						Message msg = h.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, _delay);
		} else {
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
		PurchaseListViewModle item;
		try {
			String content = (String) result.Response;
			UleLog.info(TAG, content);
			JSONObject jsn = new JSONObject(content);
			// The reply is parsed as a PurchaseListViewModle; any exception from the cast, the
			// JSON or the constructor is handled below.
			item = new PurchaseListViewModle(jsn);
		} catch (Exception e) {
			e.printStackTrace();
			// Keeping the exception text in Message means the eventual Failure shows the parse
			// error, and going through Error lets a bad body trigger a resend.
			result.Message = e.getMessage();
			this.Error(result);
			return;
		}
		if (serviceLinstener != null) {
			serviceLinstener.Success(result,item);
		}
	}

	@Override
	protected String initPostParams() {
		// All twelve fields are joined in this fixed order as name=value pairs with &, values
		// appended unencoded, for example villageNo=V1&randId=R1&purchaseNum=2&purPrice=0&...
		// ending in &channel=app.
		StringBuilder sb = new StringBuilder();
		sb.append("villageNo=").append(villageNo);
		sb.append("&randId=").append(randId);
		sb.append("&purchaseNum=").append(purchaseNum);
		sb.append("&purPrice=").append(purPrice);
		sb.append("&upc=").append(upc);
		sb.append("&purchaseTime=").append(purchaseTime);
		sb.append("&itemId=").append(itemId);
		sb.append("&remark=").append(remark);
		sb.append("&createUser=").append(createUser);
		sb.append("&readOnly=").append(readOnly);
		sb.append("&packageType=").append(packageType);
		sb.append("&channel=").append(channel);
		// Prints the full body to standard output each time it is built, including on every
		// resend.
		System.out.println(sb.toString());
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}
	
	public interface AsyncUpdateOrAddPurchaseServiceLinstener
	{
		void Start(httptaskresult http);
		void Success(httptaskresult http, ResultViewModle item);
		void Failure(httptaskresult http);
	}
}
