/*
 * Submits an order-creation request to "/api/order/createPLOrder.do" and passes the parsed
 * createOrderPl to an optional listener. The constructor stores a delivery Address and thirteen
 * order strings covering invoice, transport, session, delivery time, coupon, source, items, store
 * message, activity, message id and buyer note. initPostParams flattens these, the user id from
 * the inherited User, and clmID, marketID and baseInfo into one form-encoded body. The base class
 * calls Start, Complete and Error. A reply that cannot be parsed goes through Error, which reports
 * Failure only when retry() returns false.
 */
package com.norvavel.ule.api.ule.service;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.Address;
import com.norvavel.ule.common.ule.domain.createOrderPl;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Creates the orders, one per store, for the items ("itemId:num" joined by ",") to the address.
 */
public class AsyncShoppingCreatePLOrderService extends BaseAsyncService {

	private static final String TAG = "AsyncShoppingCreatePLOrderService";
	public interface createPLOrderServiceLinstener {
		public void Start(httptaskresult result);
		public void Success(httptaskresult result, createOrderPl item);
		public void Failure(httptaskresult result);
	}
	protected createPLOrderServiceLinstener serviceLinstener;
	/**
	 * Read field by field in initPostParams. It must be non-null then, because the array is built
	 * outside the try block, so a null address throws out of initPostParams instead of being
	 * logged.
	 */
	private Address _address;
	private String _needInvoice;
	private String _invoiceTitle;
	private String _invoiceContent;
	private String _transType;
	private String _sessionId;
	private String _deliveryTime;
	private String _couponInfo;
	private String _orderFrom;
	private String _itemInfo;
	private String _storeMessage;
	private String _activity;
	private String _msgId;
	private String _buyerNote;

	public AsyncShoppingCreatePLOrderService(String Server, AppInfo app, UserInfo user, DeviceInfo device,
			String clm_id, String market_id, String base_info, Address address, String needInvoice, String invoiceTitle, String invoiceContent, String transType, String sessionId, String deliveryTime, String couponInfo, String orderFrom, String itemInfo, String storeMessage, String activity, String msgId, String buyerNote) {
		super("/api/order/createPLOrder.do", Server, app, user, device, clm_id, market_id, base_info);
		_address = address;
		_needInvoice = needInvoice;
		_invoiceTitle = invoiceTitle;
		_invoiceContent = invoiceContent;
		_transType = transType;
		_sessionId = sessionId;
		_deliveryTime = deliveryTime;
		_couponInfo = couponInfo;
		_orderFrom = orderFrom;
		_itemInfo = itemInfo;
		_storeMessage = storeMessage;
		_activity = activity;
		_msgId = msgId;
		_buyerNote = buyerNote;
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
		createOrderPl item;
		try {
			// A Response that is not a String or not JSON is passed to Error with the exception
			// message in result.Message.
			item = new createOrderPl(new JSONObject((String) result.Response));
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
		// While retry() returns true, the listener hears nothing about this failed attempt.
		if (!retry()) {
			if (null != serviceLinstener) {
				serviceLinstener.Failure(result);
			}
		}
	}

	@Override
	protected String initPostParams() {
		// Twenty-five name-value pairs. province, city and area carry the address ids, while
		// provinceName is the only place name sent besides userAddress. userID comes from the
		// inherited User, which must be non-null here. Null strings are sent as "null".
		String[] kv = { "userID", User.userID, "addressId", _address.addressId, "userName", _address.userName, "phoneNumber", _address.phoneNumber, "province", _address.provinceId, "provinceName", _address.provinceName, "city", _address.cityId, "area", _address.areaId, "userAddress", _address.userAddress, "needInvoice", _needInvoice, "invoiceTitle", _invoiceTitle, "invoiceContent", _invoiceContent, "transType", _transType, "sessionId", _sessionId, "deliveryTime", _deliveryTime, "couponInfo", _couponInfo, "orderFrom", _orderFrom, "itemInfo", _itemInfo, "storeMessage", _storeMessage, "activity", _activity, "msgId", _msgId, "buyerNote", _buyerNote, "clmID", clmID, "marketID", marketID, "baseInfo", baseInfo };
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				// Every value is URL-encoded in UTF-8. For example, an itemInfo of "101:2,102:1"
				// is sent as "itemInfo=101%3A2%2C102%3A1", and the first pair has no leading '&'.
				sb.append(i == 0 ? "" : "&").append(kv[i]).append("=").append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			}
		} catch (Exception e) {
			// If encoding throws, the body built so far is returned.
			UleLog.excaption(e);
		}
		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	/**
	 * Despite the "on" prefix, this only stores the listener, replacing any earlier one.
	 */
	public void oncreatePLOrderServiceLinstener(createPLOrderServiceLinstener l) {
		serviceLinstener = l;
	}

}
