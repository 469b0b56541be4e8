/*
 * Pushes one user action log entry to a fixed log path as a form-encoded POST and reports the
 * outcome to an optional listener. The base service runs the request and calls Start, Progress,
 * Complete and Error here. Complete turns the reply into a ResultViewModle and sends any parse
 * failure into Error, so a bad reply shares the retry path with request errors. A retry spends one
 * from an inherited count and is re-sent by a delayed message to the task handler.
 */
package com.norvavel.ule.api.post.seller;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.base.domain.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncUserLogService extends BaseAsyncService {

	/**
	 * Optional receiver of Start, Success and Failure; when it is null, outcomes are only logged.
	 */
	protected UserLogServiceLinstener serviceLinstener;

	private static final String TAG = "AsyncUserLogService";
	
	/**
	 * initPostParams reads the public log fields when it builds the body, so changes made before
	 * it runs are what gets sent.
	 */
	public String villageNo;
	
	/*** 日志对象 */
	public String logType;
	
	/*** 店员名称 */
	public String userName;
	
	/*** 模块名 */
	public String menuName;
	
	/*** 内容 */
	public String content;
	
	/*** 备注 */
	public String remark;
	
	public String createTime;
	
	public AsyncUserLogService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id,
			String market_id, String base_info,String villageNo,String logType,
			String userName,String menuName,String content,String remark,String createTime) {
		super("/vpsUserLog/interface/userLog/pushUserLog.do", Server, app, user, device, clm_id,
				market_id, base_info);
		this.villageNo = villageNo;
		this.logType = logType;
		this.userName = userName;
		this.menuName = menuName;
		this.content = content;
		this.remark = remark;
		this.createTime = createTime;
	}

	public void setUserLogServiceLinstener(UserLogServiceLinstener l) {
		this.serviceLinstener = l;
	}

	public interface UserLogServiceLinstener {
		public abstract void Success(httptaskresult result, ResultViewModle item);

		public abstract void Failure(httptaskresult result);

		public abstract void Start(httptaskresult result);
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// With retries on and _count at 2, the first two errors each take one off and resend; the
		// third sees 0 and reports Failure.
		if (this._retryAble && this._count > 0) {
			_count--;
			final Timer timer = new Timer();
			// retry: tell the task handler once the delay has passed
			timer.schedule(new TimerTask() {
				public void run() {
					// Cancelling the one-shot Timer inside its own task lets the timer's thread
					// end once the resend is posted.
					timer.cancel();
					try {
						Handler h = AsyncUserLogService.this
								.getHttpTaskHandler();
						Message msg = h.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					} catch (Exception ex) {						
						ex.printStackTrace();
					}
				}
			}, this._delay);
		} else {
			if (this.serviceLinstener != null)
				this.serviceLinstener.Failure(result);
		}
	}

	@Override
	public void Start(httptaskresult result) {
		UleLog.debug(TAG, "Start");
		if (this.serviceLinstener != null)
			this.serviceLinstener.Start(result);
	}

	@Override
	public void Progress(httptaskresult result) {
		UleLog.debug(TAG, "Progress");
	}

	@Override
	public void Complete(httptaskresult result) {

		UleLog.debug(TAG, "Complete");
		ResultViewModle item = null;
		try {
			// A failed cast, JSON parse or ResultViewModle build all land in the catch, so Success
			// only runs with a built item.
			String content = (String) result.Response;
			UleLog.info(TAG, content);
			JSONObject jsn = new JSONObject(content);
			item = new ResultViewModle(jsn);
		} catch (Exception ex) {			
			ex.printStackTrace();
			// The exception text becomes the result's message, so Failure carries the parse error
			// once retries run out.
			result.Message = ex.getMessage();
			this.Error(result);
			return;
		}

		if (this.serviceLinstener != null)
			this.serviceLinstener.Success(result, item);

	}
	
	@Override
	protected String initPostParams() {
		// Values are form-encoded before they are appended. A null field is sent as the text "null".
		StringBuilder sb = new StringBuilder();
		/*
		 * logType:日志对象
		 * userName:店员名称 menuName:模块名 content:内容 remark:备注
		 */
		sb.append("villageNo=");
		sb.append(encode(this.villageNo));
		sb.append("&logType=");	
		sb.append(encode(this.logType));
		sb.append("&createTime=");	
		sb.append(encode(this.createTime));	
		sb.append("&userName=");
		sb.append(encode(this.userName));
		sb.append("&menuName=");
		sb.append(encode(this.menuName));
		sb.append("&content=");
		sb.append(encode(this.content));
		sb.append("&remark=");
		sb.append(encode(this.remark));
		return sb.toString();
	}

	/**
	 * Every parameter travels in the POST body, so the query part stays empty.
	 */
	@Override
	protected String initQueryParams() {
		return "";
	}

}
