/*
 * Loads the user's cards of one card type from the getCards endpoint and delivers them to a
 * listener as a CardsViewModle. The user ID and card type given to the constructor go into the
 * form body built by initPostParams, together with the inherited clmID, marketID and baseInfo.
 * Complete turns the response text into JSON and then into the model. If parsing fails, Error
 * handles it, and that path is also used for request errors: it schedules a delayed resend while
 * the retry count lasts, and otherwise calls Failure. Nothing reaches a caller until a listener
 * has been set.
 */
package com.norvavel.ule.api.ule.service;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.base.ConstData;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.BaseAsyncService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.CardsViewModle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AsyncShoppingGetCardsService extends BaseAsyncService {

	protected GetCardsServiceLinstener serviceLinstener;
	private static final String TAG = "AsyncShoppingGetCardsService";
	private String _userID;
	/**
	 * Card type sent as the cardType form field, after userID.
	 */
	private String _cardType;

	public AsyncShoppingGetCardsService(String Server, AppInfo app,
			UserInfo user, DeviceInfo device, String clm_id, 
			String market_id, String base_info, String user_id, String card_type) {
		super(ConstData.API_URL_getCards, Server, app, user, device, clm_id,
				market_id, base_info);
		_userID = user_id;
		_cardType = card_type;
	}

	@Override
	public void Error(httptaskresult result) {
		UleLog.debug(TAG, "Error");
		// Each error uses up one retry from the inherited _count. Once the count reaches zero, or
		// if retries are off, the listener gets Failure instead.
		if (this._retryAble && this._count > 0) {
			this._count--;
			// The resend is delayed by _delay milliseconds on a fresh Timer thread, not posted
			// straight away.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						Handler h = getHttpTaskHandler();
						Message msg = h.obtainMessage(MSG_RESEND);
						h.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The finally block cancels the Timer even if getting the handler or
						// sending the message throws, so its thread does not linger.
						timer.cancel();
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
		CardsViewModle item;
		try {
			String content = (String) result.Response;
			JSONObject js = new JSONObject(content);
			item = new CardsViewModle(js);
		} catch (Exception e) {
			UleLog.excaption(e);
			// A response that cannot be cast to String or parsed as JSON is treated as an error.
			// The return keeps Success from running with no model.
			Error(result);
			return;
		}
		if (serviceLinstener != null) {
			serviceLinstener.Success(result, item);
		}
	}

	@Override
	protected String initPostParams() {
		StringBuilder sb = new StringBuilder();
		// Values are appended with no encoding; a null value is written as the text null.
		sb.append("userID=").append(_userID).append("&cardType=")
				.append(_cardType).append("&clmID=").append(clmID)
				.append("&marketID=").append(marketID)
				.append("&baseInfo=").append(baseInfo);

		return sb.toString();
	}

	@Override
	protected String initQueryParams() {
		// Empty query string: all fields are sent in the post body.
		return "";
	}

	public void setGetCardsServiceLinstener(GetCardsServiceLinstener l) {
		serviceLinstener = l;
	}

	public interface GetCardsServiceLinstener {
		public void Start(httptaskresult result);

		public void Success(httptaskresult result, CardsViewModle item);

		public void Failure(httptaskresult result);
	}

}
