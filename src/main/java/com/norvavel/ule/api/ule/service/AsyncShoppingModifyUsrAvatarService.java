/*
 * Uploads a new avatar for a user by posting the user id, a file name and the file content as text
 * to /api/user/modifyUsrAvatar.do. The JSON reply is read into an AvatarModle. The base class
 * calls Start, Progress, Complete or Error. Complete either reports Success or passes a parse
 * failure to Error. Error posts MSG_RESEND after _delay while _retryAble is set and _count is
 * positive, and otherwise reports Failure.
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
import com.norvavel.ule.common.ule.domain.AvatarModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncShoppingModifyUsrAvatarService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingModifyUsrAvatarService";
	public interface ModifyUsrAvatarServiceLinstener {
		public void Success(httptaskresult result, AvatarModle item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	protected ModifyUsrAvatarServiceLinstener serviceLinstener;
	
	private String userId;
	private String fileName;
	
	/**
	 * The whole file content travels as one string inside the form body, so its length sets the
	 * size of each request and of each resend.
	 */
	private String fileStream;

	public AsyncShoppingModifyUsrAvatarService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device,String clm_id,String market_id,String base_info,String userId,String fileName,String fileStream) {
		super("/api/user/modifyUsrAvatar.do", Server, app, user, device, clm_id, market_id, base_info);
		this.userId = userId;
		this.fileName = fileName;
		this.fileStream = fileStream;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// A retry uses up one unit of _count. For example, with _count at 2, two resends are
		// scheduled and the third failure reports Failure.
		if (_retryAble && _count > 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Timer.cancel here does not cut short the running task; it only lets the
					// timer thread finish once run returns.
					timer.cancel();
					try {
						Handler h = getHttpTaskHandler();
						Message msg = h.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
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
		AvatarModle item = null;
		try {
			// An exception from the cast, the parse or AvatarModle puts its message in
			// result.Message and goes through Error, so a bad reply can trigger a full resend of
			// the upload.
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new AvatarModle(js);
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
		// userId and fileName are appended as given, unlike fileStream.
		sb.append("userId=").append(userId).append("&");
		sb.append("fileName=").append(fileName).append("&");
		// fileStream is URL-encoded, so the Base64 '+' and '/' arrive unchanged; a null value becomes the text null.
		sb.append("fileStream=").append(encode(fileStream)).append("&");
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
	 * Replaces any earlier listener; a null listener drops every outcome.
	 */
	public void setModifyUsrAvatarServiceLinstener(ModifyUsrAvatarServiceLinstener l) {
		serviceLinstener = l;
		
	}

}
