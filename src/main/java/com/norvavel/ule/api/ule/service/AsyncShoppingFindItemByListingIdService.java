/*
 * Asks "/secKill/findItemByListingId" for data on one listing and passes the parsed
 * FindItemByListingIdModel to an optional listener. Unlike the ".do" paths, this path has no
 * suffix. The constructor stores the listing id. initPostParams sends it with the inherited clmID,
 * marketID and baseInfo, and the base class calls Start, Progress, Complete and Error. A parse
 * failure goes through Error, which reports Failure only after retry() returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.FindItemByListingIdModel;

import org.json.JSONObject;

/**
 * 取商品所在的秒杀活动和各单品的秒杀价、库存。
 */
public class AsyncShoppingFindItemByListingIdService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingFindItemByListingIdService";
	public interface FindItemByListingIdServiceListener {
		public void Success(httptaskresult result, FindItemByListingIdModel item);
		public void Failure(httptaskresult result);
		public void Start(httptaskresult result);
	}
	/**
	 * May be null. Each callback checks it first.
	 */
	protected FindItemByListingIdServiceListener serviceLinstener;
	private String _listingId;

	public AsyncShoppingFindItemByListingIdService(String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id, String base_info, String listingId) {
		super("/secKill/findItemByListingId", Server, app, user, device, clm_id, market_id, base_info);
		_listingId = listingId;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Failure is held back while retry() returns true.
		if (!retry() && null != serviceLinstener) {
			serviceLinstener.Failure(result);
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
		FindItemByListingIdModel item = null;
		try {
			// An unparsable or non-String Response turns into an Error with its message in
			// result.Message.
			item = new FindItemByListingIdModel(new JSONObject((String) result.Response));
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
		// All four values pass through encode before being joined with '&'. The last pair has no
		// trailing '&'.
		sb.append("listingId=").append(encode(_listingId)).append("&");
		sb.append("clmID=").append(encode(this.clmID)).append("&");
		sb.append("marketID=").append(encode(this.marketID)).append("&");
		sb.append("baseInfo=").append(encode(this.baseInfo));
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	/**
	 * Replaces any listener set before.
	 */
	public void setFindItemByListingIdServiceListener(FindItemByListingIdServiceListener l) {
		serviceLinstener = l;
	}
}
