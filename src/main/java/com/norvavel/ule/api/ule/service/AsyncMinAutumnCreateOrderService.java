/*
 * Creates an order by sending it as one JSON text, plus the user id, in a POST to a fixed payment
 * path. A MinAutumnNewOrderInfo, built from an Address and item details, is rendered by
 * getOrderInfo and sent as the data field. The base service runs the request and calls back here.
 * Complete parses the reply into a MinAutumnCreateOrderModle or routes a failure into Error. Error
 * resends after a delay while the inherited retry count lasts, then reports Failure to the
 * optional listener.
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
import com.norvavel.ule.common.ule.domain.Address;
import com.norvavel.ule.common.ule.domain.MinAutumnCreateOrderModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncMinAutumnCreateOrderService extends BaseAsyncService {

	/**
	 * Taken from the UserInfo at construction and sent as the form's userId, apart from the userId
	 * inside the JSON, which comes from the order info.
	 */
	private String userId = "";

	/**
	 * Held by reference, so changes made to it before initPostParams runs appear in the sent JSON.
	 */
	private MinAutumnNewOrderInfo mOrderInfo;

	public AsyncMinAutumnCreateOrderService(String Server, AppInfo app,
                                            UserInfo user, DeviceInfo device, String clm_id, String market_id,
                                            String base_info, MinAutumnNewOrderInfo orderInfo) {
		super("/payment2/post-mall-order-create.do", Server, app, user, device, clm_id,
				market_id, base_info);
		this.mOrderInfo = orderInfo;
		// user must be non-null here, or the constructor throws a NullPointerException.
		this.userId = user.userID;
	}

	public interface onCreateOrderServiceLinstener {
		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);

		public void Success(httptaskresult result, MinAutumnCreateOrderModle item);
	}

	/**
	 * Read at each callback; when it is null, outcomes are only logged.
	 */
	protected onCreateOrderServiceLinstener serviceLinstener;
	private static final String TAG = "AsyncMinAutumnCreateOrderService";

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");

		// With retries on and _count at 1, one resend is scheduled; the next error sees 0 and
		// reports Failure.
		if (this._retryAble && this._count > 0) {
			_count--;
			final Timer timer = new Timer();
			// retry: tell the task handler once the delay has passed
			timer.schedule(new TimerTask() {
				public void run() {
					// Cancelling the one-shot Timer inside its own task lets its thread end once
					// the resend is posted.
					timer.cancel();
					try {
						Handler h = AsyncMinAutumnCreateOrderService.this
								.getHttpTaskHandler();
						Message msg = h
								.obtainMessage(MSG_RESEND);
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
		MinAutumnCreateOrderModle item = null;
		try {
			// A failed cast, parse or model build goes to Error with result.Message unchanged, so
			// a bad body may be retried.
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new MinAutumnCreateOrderModle(js);
		} catch (Exception ex) {
			ex.printStackTrace();
			this.Error(result);
			return;
		}

		if (this.serviceLinstener != null)
			this.serviceLinstener.Success(result, item);
	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();

		// The JSON text is URL encoded as UTF-8 before it is appended.
		sb.append("data=");
		sb.append(encode(getOrderInfo(mOrderInfo)));
		sb.append("&userId=");
		// userId is appended without encoding, unlike the data field.
		sb.append(this.userId);
		return sb.toString();
	}

    /**
     * 获得订单信息
     * @param orderInfo 订单信息对象
     */
    public String getOrderInfo(MinAutumnNewOrderInfo orderInfo){
        // Builds the JSON by plain concatenation, so key names, order and nesting are fixed here.
        // Each variable value goes through quote and is escaped. Fixed values include orderType,
        // packStationFlag 0 and an orderInfo array with one store holding one item at qty 1.
        // telNumber, telAreaCode, couponCode and points are always empty strings. For example,
        // need_invoice true yields "invoiceFlag":"Y".
        return "{" +
                "\"cartType\":\"\"," +
                "\"seckillToken\":" + quote(orderInfo.userToken) + "," +
                "\"voucherNo\":\"\"," +
                "\"cartToken\":\"\"," +
                "\"orderType\":\"2201\"," +
                "\"userId\":" + quote(orderInfo.userID) + "," +
                "\"address\":{" +
                    "\"proCode\":" + quote(orderInfo.provinceId) + "," +
                    "\"proName\":" + quote(orderInfo.province) + "," +
                    "\"cityCode\":" + quote(orderInfo.cityId) + "," +
                    "\"cityName\":" + quote(orderInfo.city) + "," +
                    "\"areaCode\":" + quote(orderInfo.areaId) + "," +
                    "\"areaName\":" + quote(orderInfo.area) + "," +
                    "\"usrAddress\":" + quote(orderInfo.userAddress) + "," +
                    "\"usrName\":" + quote(orderInfo.userName) + "," +
                    "\"zipcode\":" + quote(orderInfo.postalCode) + "," +
                    "\"mobileNum\":" + quote(orderInfo.phoneNumber) + "," +
                    "\"telNumber\":\"\"," +
                    "\"telAreaCode\":\"\"" +
                "}," +
                    "\"packStation\":{" +
                    "\"packStationFlag\":\"0\"," +
                    "\"packStationAddress\":\"\"," +
                    "\"packStationCode\":\"\"" +
                "}," +
                "\"invoice\":{" +
                    "\"invoiceFlag\":" + quote(orderInfo.needInvoice) + "," +
                    "\"InvoiceHead\":" + quote(orderInfo.invoiceTitle) +
                "},\"orderInfo\":[{" +
                "\"store\":{\"storeId\":" + quote(orderInfo.storeId) + ",\"storeName\":\"\"}," +
                "\"items\":[" +
                "{\"itemid\":" + quote(orderInfo.itemId) + ",\"listid\":" + quote(orderInfo.listId) + ",\"qty\":\"1\"}]," +
                "\"transInfo\":{\"transMode\":\"\"},\"couponCode\":\"\",\"points\":\"\"}]," +
                "\"cunyouzhnaInfo\":[]," +
                "\"seckillChannel\":" + quote(orderInfo.seckillChannel) + "," +
                "\"macId\":" + quote(orderInfo.macId) +
                "}";
    }

    /**
     * String.valueOf turns a null field into the text null, which JSONObject.quote then wraps, so
     * a missing value is sent as "null" in quotes and the JSON stays well formed; a value a"b
     * becomes "a\"b".
     */
    private static String quote(String value) {
        return JSONObject.quote(String.valueOf(value));
    }



	/**
	 * The query string is empty; everything goes in the POST body.
	 */
	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setOnCreateOrderServiceLinstener(
			onCreateOrderServiceLinstener serviceLinstener) {
		this.serviceLinstener = serviceLinstener;
	}

    /**
     * Holds everything an order needs: the constructor copies the address parts from an Address
     * and takes the rest as arguments.
     */
    public static class MinAutumnNewOrderInfo {
        public String addressid;
        public String userID;
        public String userName;
        public String province;
        public String city;
        public String area;
        public String postalCode;
        public String userAddress;
        public String phoneNumber;
        public String telNumber;
        public String telAreaCode;
        public String transType;
        public String needInvoice;
        public String invoiceTitle;
        public String invoiceContent;
        public String companyName;
        public String itemInfo;
        public String sessionId;
        public String userEmail;
        public String provinceId;
        public String cityId;
        public String areaId;
        public String userToken;
        public String storeId;

        public String itemId;   // 商品id
        public String listId;   // 商品sku
        public String seckillChannel;
        public String macId;

        /**
         * addr must be non-null, since every address field is read from it; need_invoice is turned
         * into the text Y or N.
         */
        public MinAutumnNewOrderInfo(Address addr,
                                     String user_id, String user_name,
                                     String trans_type,
                                     boolean need_invoice,
                                     String invocie_title,
                                     String invoice_content,
                                     String company_name, String item_info,
                                     String session_id, String user_email,
                                     String userToken, String storeId,
                                     String itemId, String listId,
                                     String seckillChannel, String macId) {
            addressid = addr.addressId;
            userID = user_id;
            userName = addr.userName;
            province = addr.provinceName;
            city = addr.cityName;
            area = addr.areaName;
            postalCode = addr.postalCode;
            userAddress = addr.userAddress;
            phoneNumber = addr.phoneNumber;
            telNumber = addr.telNumber;
            telAreaCode = addr.telAreaCode;
            transType = trans_type;
            if (need_invoice)
                needInvoice = "Y";
            else
                needInvoice = "N";
            invoiceTitle = invocie_title;
            invoiceContent = invoice_content;
            companyName = company_name;
            itemInfo = item_info;
            sessionId = session_id;
            userEmail = user_email;
            provinceId = addr.provinceId;
            cityId = addr.cityId;
            areaId = addr.areaId;
            this.userToken = userToken;
            this.storeId = storeId;

            this.itemId = itemId;
            this.listId = listId;
            this.seckillChannel = seckillChannel;
            this.macId = macId;
        }
    }
}
