/*
 * Submits a product review. CommentInfo carries the product, the reviewer, the text, three quality
 * ratings and optional order and source values, and initPostParams turns it into the form body.
 * Complete parses the reply into a ResultViewModle for Success and hands any parse failure to
 * Error. Error resends after _delay while retries remain and otherwise calls Failure. Only Error
 * writes a log line here; Start, Progress and Complete do not log.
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

public class AsyncShoppingAddCommentService extends BaseAsyncService {
	private static final String TAG = "AsyncShoppingAddCommentService";

	/**
	 * The four constructors share the first eight values and differ in what else they set. Any
	 * field a constructor leaves out stays null, except commentSource, which starts as an empty
	 * string.
	 */
	public static class CommentInfo {
		public String productId;
		public String productName;
		public String usrId;
		public String usrName;
		public String content;
		public String productQuality;
		public String serviceQuality;
		public String logisticsQuality;
		public String deliveryOrderId;
		public String prd_price;
		public String prd_picture;
		public String prd_num;
		public String storename;
		public String attributes;
		/**
		 * Starts empty, so a body built from a constructor without a source value sends
		 * commentSource= rather than the text null.
		 */
		public String commentSource = "";
		/**
		 * The shortest form sets deliveryOrderId to an empty string, so the body carries
		 * deliveryOrderId= with no value.
		 */
		public CommentInfo(String product_id, String product_name,
				String user_id, String usr_name, String content,
				String product_qa, String service_qa, String logistics_qa) {
			this.productId = product_id;
			this.productName = product_name;
			this.usrId = user_id;
			this.usrName = usr_name;
			this.content = content;
			this.productQuality = product_qa;
			this.serviceQuality = service_qa;
			this.logisticsQuality = logistics_qa;
			this.deliveryOrderId = "";
		}

		public CommentInfo(String product_id, String product_name,
				String user_id, String usr_name, String content,
				String product_qa, String service_qa, String logistics_qa,
				String delivery_order_id) {
			this.productId = product_id;
			this.productName = product_name;
			this.usrId = user_id;
			this.usrName = usr_name;
			this.content = content;
			this.productQuality = product_qa;
			this.serviceQuality = service_qa;
			this.logisticsQuality = logistics_qa;
			this.deliveryOrderId = delivery_order_id;
		}

		public CommentInfo(String product_id, String product_name,
				String user_id, String usr_name, String content,
				String product_qa, String service_qa, String logistics_qa,
				String delivery_order_id, String commentSource) {
			this.productId = product_id;
			this.productName = product_name;
			this.usrId = user_id;
			this.usrName = usr_name;
			this.content = content;
			this.productQuality = product_qa;
			this.serviceQuality = service_qa;
			this.logisticsQuality = logistics_qa;
			this.deliveryOrderId = delivery_order_id;
			this.commentSource = commentSource;
		}
		
		/**
		 * This form sets the product picture, price, count, store and attributes but not
		 * commentSource, which therefore keeps its empty default.
		 */
		public CommentInfo(String product_id, String product_name,
				String user_id, String usr_name, String content,
				String product_qa, String service_qa, String logistics_qa,
				String delivery_order_id, String prd_picture, String prd_price,
				String prd_num, String storename, String attributes) {
			this.productId = product_id;
			this.productName = product_name;
			this.usrId = user_id;
			this.usrName = usr_name;
			this.content = content;
			this.productQuality = product_qa;
			this.serviceQuality = service_qa;
			this.logisticsQuality = logistics_qa;
			this.deliveryOrderId = delivery_order_id;

			this.prd_picture = prd_picture;
			this.prd_price = prd_price;
			this.prd_num = prd_num;
			this.storename = storename;
			this.attributes = attributes;
		}
	}

	public interface AddCommentServiceLinstener {
		void Start(httptaskresult result);

		void Success(httptaskresult result, ResultViewModle item);

		void Failure(httptaskresult result);
	}

	protected AddCommentServiceLinstener serviceLinstener;

	/**
	 * Read on every initPostParams call, so the CommentInfo must be non-null. Its public fields
	 * can still be changed until the body is built.
	 */
	private CommentInfo _commentInfo;

	public AsyncShoppingAddCommentService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, String market_id,
			String base_info, CommentInfo comment_info) {
		super("/api/mobile/commentAdd.do", Server, app, user, device, clm_id,
				market_id, base_info);
		this._commentInfo = comment_info;
	}

	/**
	 * With _retryAble set and _count at 1, the first Error schedules a resend after _delay and the
	 * second reports Failure. When retries are off, the first Error reports Failure at once.
	 */
	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		if (_retryAble && _count > 0) {
			_count--;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					try {
						Handler h = getHttpTaskHandler();
						// 2046: retry message for the http task handler
						Message msg = h.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, _delay);
			return;
		}
		if (serviceLinstener != null)
			serviceLinstener.Failure(result);
	}

	@Override
	public void Start(httptaskresult result) {
		if (serviceLinstener != null) {
			serviceLinstener.Start(result);
		}
	}

	@Override
	public void Progress(httptaskresult result) {
	}

	/**
	 * Any exception from the cast, the JSON parse or ResultViewModle goes to Error, so an
	 * unreadable reply can trigger a resend just like a failed request.
	 */
	@Override
	public void Complete(httptaskresult result) {
		ResultViewModle item;
		try {
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new ResultViewModle(js);
		} catch (Exception e) {
			UleLog.excaption(e);
			result.Message = e.getMessage();
			Error(result);
			return;
		}
		if (serviceLinstener != null)
			serviceLinstener.Success(result, item);
	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// Only the product name, reviewer name and comment text pass through encode. Ids, ratings,
		// the order id and the source are appended as stored, and a null one becomes the text
		// null.
		sb.append("productId=").append(this._commentInfo.productId);
		sb.append("&productName=").append(encode(this._commentInfo.productName));
		sb.append("&usrId=").append(this._commentInfo.usrId);
		sb.append("&usrName=").append(encode(this._commentInfo.usrName));
		sb.append("&content=").append(encode(this._commentInfo.content));
		sb.append("&deliveryOrderId=").append(this._commentInfo.deliveryOrderId);
		sb.append("&productQuality=").append(this._commentInfo.productQuality);
		sb.append("&serviceQuality=").append(this._commentInfo.serviceQuality);
		sb.append("&logisticsQuality=").append(
				this._commentInfo.logisticsQuality);
		sb.append("&commentSource=").append(this._commentInfo.commentSource);
		sb.append("&clmID=").append(clmID);
		sb.append("&marketID=").append(marketID);
		sb.append("&baseInfo=").append(baseInfo);

		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		return "";
	}

	public void setAddCommentServiceLinstener(AddCommentServiceLinstener l) {
		serviceLinstener = l;
	}
}
