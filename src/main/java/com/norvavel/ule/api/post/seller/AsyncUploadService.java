/*
 * Uploads a purchase record to a fixed path through the BaseAsyncService request cycle: village,
 * quantity, price, purchase time and package type. The reply is parsed into an UploadInfo for an
 * optional listener. Start is forwarded, Progress only logs, and Complete sends any parsing
 * exception into Error. Error schedules a resend through the task handler while _count allows,
 * then calls Failure.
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
import com.norvavel.ule.common.post.seller.UploadInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncUploadService extends BaseAsyncService
{	
	private static final String TAG = "AsyncUploadService";
	protected UploadServiceLinstener serviceLinstener;
	public String upc = "";
	public String itemName = "";
	public String villageNo = "";
	public String purPrice = "";
	public String purchaseNum = "";
	public String purchaseTime = "";
	/**
	 * packageType has no default and the constructor does not set it; if left unassigned,
	 * StringBuilder appends the four letters null for it.
	 */
	public String packageType;

	
	/**
	 * The argument order differs from the field order: itemName comes before upc, and villageNo
	 * comes last.
	 */
	public AsyncUploadService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id,
			String base_info,String itemName,String upc,String purPrice,String purchaseNum,String purchaseTime,String villageNo) {
		super("/vpsService/interface/uploadPurchaseInfo!upload.do", Server, app, user, device, clm_id,
				market_id, base_info);
		this.upc = upc;
		this.itemName = itemName;
		this.villageNo = villageNo;
		this.purPrice = purPrice;
		this.purchaseNum = purchaseNum;
		this.purchaseTime = purchaseTime;
	}
	public void setUploadServiceLinstener(
			UploadServiceLinstener l) {
		serviceLinstener = l;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");

		// Every resend spends one of _count; when none remain, or _retryAble is false, the
		// listener gets Failure with this result.
		if (_retryAble && _count > 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Cancelling inside the task lets this single run complete and stops the
					// Timer's thread afterwards.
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
		UploadInfo item;
		try {
			String content = (String) result.Response;
			UleLog.info(TAG, content);
			JSONObject jsn = new JSONObject(content);
			// A cast, JSON or UploadInfo constructor exception all fall into the catch, which
			// turns it into an error.
			item = new UploadInfo(jsn);
		} catch (Exception e) {
			e.printStackTrace();
			// Storing the message first means a final Failure reports the parse problem; routing
			// through Error lets a bad reply be retried.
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
		StringBuilder sb = new StringBuilder();
		// Only these five fields are posted, for example
		// villageNo=V1&purchaseNum=3&purPrice=5&purchaseTime=t&packageType=0; values are appended
		// as held.
		sb.append("villageNo=").append(villageNo);
		sb.append("&purchaseNum=").append(purchaseNum);
		sb.append("&purPrice=").append(purPrice);
		sb.append("&purchaseTime=").append(purchaseTime);
		sb.append("&packageType=").append(packageType);
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// The query string stays empty, so all values travel in the body.
		return "";
	}
	
	public interface UploadServiceLinstener
	{
		void Start(httptaskresult http);
		void Success(httptaskresult http,UploadInfo item);
		void Failure(httptaskresult http);
	}
}
