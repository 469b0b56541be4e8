/*
 * Updates a user's name and English name by posting them to /api/user/modifyUsr.do, and reads the
 * JSON reply into a ResultViewModle. The base class runs the request and calls Start, Progress,
 * Complete or Error. Complete reports Success or passes a parse failure to Error. Error resends
 * after a delay while retries remain, and otherwise reports Failure to the single listener.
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
import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncShoppingModifyUsrService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingModifyUsr";
	public interface ModifyUsrServiceLinstener {
		public void Success(httptaskresult result, ResultViewModle item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	protected ModifyUsrServiceLinstener serviceLinstener;
	
	private String userID;
	private String userName;
	
	private String userNameEn;

	public AsyncShoppingModifyUsrService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device,String clm_id,String market_id,String base_info,String userID,String userName,String userNameEn) {
		super("/api/user/modifyUsr.do", Server, app, user, device, clm_id, market_id, base_info);
		this.userID = userID;
		this.userName = userName;
		this.userNameEn = userNameEn;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// While _retryAble is set and _count is positive, a failure uses up one retry and posts
		// MSG_RESEND after _delay milliseconds. For example, with _count at 1, the second failure
		// reaches Failure.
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
						// Cancelling in finally ends the one-shot timer thread even when posting
						// the message throws.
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
		ResultViewModle item = null;
		try {
			// An exception from the cast, the parse or ResultViewModle stores its message in
			// result.Message and routes through Error, so it counts against the retries.
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new ResultViewModle(js);
		} catch (Exception e) {
			UleLog.excaption(e);
			result.Message = e.getMessage();
			Error(result);
			return;
		}
		if (null != serviceLinstener) {
			serviceLinstener.Success(result, item);
		}

	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// The user id is appended as given, while both names go through encode, so non-ASCII
		// letters or an & or = stay inside their values.
		sb.append("userID=").append(userID).append("&");
		sb.append("userName=").append(encode(userName)).append("&");
		sb.append("userNameEn=").append(encode(userNameEn)).append("&");
		sb.append("clmID=").append(this.clmID).append("&");
		sb.append("marketID=").append(this.marketID).append("&");
		sb.append("baseInfo=").append(this.baseInfo);
		return sb.toString();
	}
	@Override
	protected String initQueryParams() {
		return "";
	}
	
	/**
	 * Replaces any earlier listener; callbacks are skipped while it is null.
	 */
	public void setModifyUsrServiceLinstener(ModifyUsrServiceLinstener l) {
		serviceLinstener = l;
		
	}

}
