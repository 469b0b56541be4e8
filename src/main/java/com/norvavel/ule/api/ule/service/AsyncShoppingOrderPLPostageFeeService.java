/*
 * Asks the plPostageFee endpoint for the freight of the given store entries to a province and
 * parses the reply into a PostageFee. The body comes from a flat key/value array whose values are
 * URL-encoded as UTF-8, and it includes the user id from the base-class User. Complete sends parse
 * errors to Error, which reports Failure only when retry() returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.PostageFee;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Asks the freight of each store ("storeId#merchantId#shopItem" joined by ";") to a province.
 */
public class AsyncShoppingOrderPLPostageFeeService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingOrderPLPostageFeeService";
	public interface PostageFeeServiceLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result, PostageFee item);
		public void Failure(httptaskresult result);
	}
	/**
	 * Optional listener; callbacks are skipped while it is null.
	 */
	protected PostageFeeServiceLinstener serviceLinstener;
	/**
	 * Both strings are URL-encoded in initPostParams, so # and ; in the postage info reach the
	 * server as %23 and %3B.
	 */
	private String _postageInfo;
	private String _provinceName;

	public AsyncShoppingOrderPLPostageFeeService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, String postageInfo, String provinceName) {
		super("/api/order/plPostageFee.do", Server, app, user, device, clm_id, market_id, base_info);
		_postageInfo = postageInfo;
		_provinceName = provinceName;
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
	}

	@Override
	public void Complete(httptaskresult result) {
		UleLog.debug(TAG, "Complete");
		PostageFee item;
		try {
			// The cast, the parse or the PostageFee constructor may throw, and any such exception
			// turns into an Error with its message.
			item = new PostageFee(new JSONObject((String) result.Response));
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
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Failure is held back while retry() returns true.
		if (!retry()) {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
		}
	}

	@Override
	protected String initPostParams() {
		// Keys and values alternate, so the array length must stay even for the loop's kv[i + 1]
		// to stay in range.
		String[] kv = { "userID", User.userID, "postageInfo", _postageInfo, "provinceName", _provinceName, "clmID", clmID, "marketID", marketID, "baseInfo", baseInfo };
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				// The first pair has no leading &. A null value is written as "null" by
				// String.valueOf, a space becomes +, and a non-ASCII province name is sent as
				// percent-encoded UTF-8 bytes.
				sb.append(i == 0 ? "" : "&").append(kv[i]).append("=").append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			}
		} catch (Exception e) {
			// If encoding throws, the exception is only logged and whatever body was built so far
			// is returned.
			UleLog.excaption(e);
		}
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// Every value is in the body, so the query string is empty.
		return "";
	}

	/**
	 * Replaces any earlier listener; null turns every callback off.
	 */
	public void onPostageFeeServiceLinstener(PostageFeeServiceLinstener l) {
		serviceLinstener = l;
	}

}
