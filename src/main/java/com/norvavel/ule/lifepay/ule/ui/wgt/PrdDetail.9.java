package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncMinAutumnGetCurrentTimeService;
import com.norvavel.ule.api.ule.service.AsyncShoppingAddCartService;
import com.norvavel.ule.api.ule.service.AsyncShoppingListAddressService;
import com.norvavel.ule.api.ule.service.AsyncShoppingShareItemService;
import com.norvavel.ule.common.ule.domain.Address;
import com.norvavel.ule.common.ule.domain.AddressListViewModle;
import com.norvavel.ule.common.ule.domain.FindItemByListingIdModel;
import com.norvavel.ule.common.ule.domain.ProductViewModle;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.database.UleXmppDatabaseHelper;
import com.norvavel.ule.lifepay.ule.ui.component.LoadingView;
import com.norvavel.ule.lifepay.ule.ui.obj.ShareListingObj;
import com.norvavel.ule.lifepay.ule.ui.wxapi.WXEntryActivity;
import com.norvavel.ule.log.UleMobileLog;
import com.norvavel.ule.sharesdk.ShareSdk;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.ImageUtil;
import java.util.List;

public class PrdDetail extends BaseWgt {
	private Context mContext;
	private PostLifeApplication uleappcontext;
	private String mListId;
	private FindItemByListingIdModel item;
	private AsyncShoppingAddCartService service = null;

	private LoadingView loading;

	private ProductViewModle _product = null;
	private Address tempaddress;
	private String listID = "";
	private View.OnClickListener onClick;

	/*** 秒杀 **/
	private TextView   mSpikeBuyBtn, mSpikeShareFirstBtn;

	private boolean hasShareList;
	private long currentTime;
	private LinearLayout shareLayout;
	private UleXmppDatabaseHelper mHelper;

	/**
	 * 获取系统时间
	 */
	private void getSystemTime(FindItemByListingIdModel result) {
		// Kept so the share texts and links can be read later when sharing.
		item = result;
		AsyncMinAutumnGetCurrentTimeService servive = new AsyncMinAutumnGetCurrentTimeService(
				PostLifeApplication.config.MIN_AUTUMN_SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
				"",
				PostLifeApplication.config.marketId, "");
		servive.setOnGetCurrentTimeServiceLinstener(new AsyncMinAutumnGetCurrentTimeService.onGetCurrentTimeServiceLinstener() {

			@Override
			public void Start(httptaskresult result) {

			}

			@Override
			public void Success(httptaskresult result, String item) {
				// Loading ends on both success and failure. If getData throws, neither callback
				// runs.
				uleappcontext.endLoading();
				// An empty time is treated as a failure, but the dialog appears only while the
				// loading view is visible. Confirming it leaves the page through the container.
				if (TextUtils.isEmpty(item)) {
					if (loading != null
							&& loading.getVisibility() == android.view.View.VISIBLE) {
						uleappcontext
								.openOptionsDialog(
										mContext,
										mContext.getString(R.string.prompting),
										"获取系统时间失败",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0, int arg1) {
												if (container != null) {
													container.back();
												}
											}
										});
					}
				} else {
					dismissLoading();
					// Newlines are stripped before parsing because the time string may end with
					// one; any other non-digit character makes parseLong throw. The address
					// request is sent before the spike data is bound.
					currentTime = Long.parseLong(item.replace("\n", ""));
					// 获取默认收货地址
					getDefaultAddress();
					// 初始化秒杀数据
					bindSpikeData();
				}

			}

			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.endLoading();
			}
		});
		try {
			servive.getData();
		} catch (Exception e) {
		}
	}

	/**
	 * 获取默认收货信息
	 */
	private void getDefaultAddress() {
		// Guests never fetch an address, so tempaddress keeps whatever value it already had.
		if (uleappcontext.islogin()) {
			AsyncShoppingListAddressService service = new AsyncShoppingListAddressService(
					PostLifeApplication.config.SERVER_ULE,
					PostLifeApplication.domainAppinfo,
					PostLifeApplication.domainUser,
					PostLifeApplication.dev.deviceInfo, "address"
					+ PostLifeApplication.MSGID,
					PostLifeApplication.config.marketId,
					PostLifeApplication.dev.deviceInfo.deviceinfojson(),
					PostLifeApplication.domainUser.userID);

			service.setListAddressServiceLinstener(new AsyncShoppingListAddressService.ListAddressServiceLinstener() {

				@Override
				public void Start(httptaskresult result) {

				}

				@Override
				public void Success(httptaskresult result,
						AddressListViewModle item) {

					if (item != null
							&& item.returnCode == Integer.valueOf("0000")) {
						if (item.addressInfo != null
								&& item.addressInfo.size() > 0) {
							List<Address> list = item.addressInfo;
							for (Address address : list) {
								// A primary address flagged "1" wins. Otherwise the first address
								// in the list is used.
								if ("1".equals(address.ismyprimaryaddress)) {
									tempaddress = address;
									break;
								}
							}
							if (tempaddress == null) {
								tempaddress = list.get(0);
							}
						}
					}
				}

				@Override
				public void Failure(httptaskresult result) {
				}
			});
			try {
				service.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 分享秒杀成功（根据状态显示相应button ）
	 */
	private void shareSpikeItemSuccess(final String userId, final String itemId,
			final String listingId, final String activityCode) {
		AsyncShoppingShareItemService spike = new AsyncShoppingShareItemService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, ""
				+ PostLifeApplication.MSGID,
				PostLifeApplication.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(), userId,
				itemId, listingId, activityCode);
		spike.setShareItemServiceListener(new AsyncShoppingShareItemService.ShareItemServiceListener() {

			@Override
			public void Start(httptaskresult result) {
				uleappcontext.startLoading(getContext());
			}

			@Override
			public void Success(httptaskresult result, ResultViewModle item) {
				uleappcontext.endLoading();
				if (null != item) {
					if (item.returnCode == Integer.valueOf("0000")) {
						// After a successful share the share-first button is hidden and the buy
						// button is shown.
						hasShareList = true;
						mSpikeShareFirstBtn
								.setVisibility(hasShareList ? View.GONE
										: View.VISIBLE);
						mSpikeBuyBtn
								.setVisibility(hasShareList ? View.VISIBLE
										: View.VISIBLE);

						// 分享成功后，保存到本地
						if (!hasShareThisList()) {
							setShareThisList(userId, listingId, activityCode);
						}
						
					} else {
						uleappcontext.openToast(getContext(), item.returnMessage);
					}
				}
			}

			@Override
			public void Failure(httptaskresult result) {

			}
		});
		try {
			spike.getData();
		} catch (Exception e) {

		}
	}

	/**
	 * 分享秒杀商品到朋友圈
	 */
	private void shareSpikeList() {
		UleLog.debug("prddetail","=============Spike=============shareSpikeList");
		ShareSdk shareSdk = new ShareSdk(getContext(),
				ShareSdk.SHARE_ITEM_INDEX.WXFRIENDS,ShareSdk.SHARE_ITEM_INDEX.WX);
		
		String sl = ImageUtil
				.mergeImageUrl(
						String.valueOf(getSelectItem() != null ? getSelectItem().image.get(0).imgUrl
								: _product.itemInfos.get(0).image.get(0).imgUrl),
						ImageType.SL);
		shareSdk.setWXFriendShare(item.sharetitle, item.sharecontent,
				TextUtils.isEmpty(item.shareimgurl) ? sl : item.shareimgurl,
				item.sharelinkurl);

		shareSdk.setWXShareInfo(item.sharetitle, item.sharecontent,
				TextUtils.isEmpty(item.shareimgurl) ? sl : item.shareimgurl,
				item.sharelinkurl);

		// The share result arrives through a listener that is set statically on WXEntryActivity,
		// so each new share replaces the previous listener.
		WXEntryActivity
				.setShareResultListener(new WXEntryActivity.IShareResultListener() {

					@Override
					public void ShareSucess() {
						UleLog.debug("prddetail","=============Spike=============ShareSucess");

						// Only activities that need a share first (beforeShare == 1) report the
						// share to the server. Otherwise the result is just logged.
						if (_product.itemInfos.get(0).goodInfo.beforeShare == 1) {
							// 需要分享
							UleMobileLog.onAction(
									getContext(),
									mListId,
									"朋友圈",
									ShareSdk.VI_Share_action_type,
									"NEED");
							shareSpikeItemSuccess(
									PostLifeApplication.domainUser.userID,
									_product.itemInfos.get(0).itemId,
									_product.listId,
									_product.itemInfos.get(0).goodInfo.activityCode);

						} else {
							// 不需要分享
							UleMobileLog.onAction(
									getContext(),
									mListId,
									"朋友圈",
									ShareSdk.VI_Share_action_type,
									"NONEED");
						}
					}

					@Override
					public void ShareFailed() {
						UleLog.debug("prddetail","=============Spike=============ShareFailed");

					}
				});
		shareSdk.showPopCenter(shareLayout,R.drawable.ule_sharesdk_share_bg_default);
	}


	/**
	 * 判断当做活动是否已经分享过
	 */
	private boolean hasShareThisList() {
		mHelper = OpenHelperManager.getHelper(getContext(),
				UleXmppDatabaseHelper.class);
		try {
			RuntimeExceptionDao<ShareListingObj, Integer> userDao = mHelper
					.getRuntimeExceptionDao(ShareListingObj.class);

			// The lookup uses the listID field and the first item's activity code, not the values
			// passed to shareSpikeItemSuccess.
			List<ShareListingObj> list = userDao.queryBuilder().where()
					.eq("userId", PostLifeApplication.domainUser.userID).and()
					.eq("listId", listID).and()
					.eq("activityCode", _product.itemInfos.get(0).goodInfo.activityCode).query();

			if (null != list && list.size() > 0) {
				return true;
			}
		} catch (Exception e) {
			// A read failure counts as "not shared", so the record would be written again.
			return false;
		}
		return false;
	}

	/**
	 * 保存那些活动已经分享过了
	 * ,秒杀标识：listid + userid + activitycode
	 */
	private void setShareThisList(String userId,String listId,String activityCode) {
		UleLog.debug("prddetail","=============Spike=============setShareThisList");

		mHelper = OpenHelperManager.getHelper(getContext(),
				UleXmppDatabaseHelper.class);
		try {
			RuntimeExceptionDao<ShareListingObj, Integer> userDao = mHelper
					.getRuntimeExceptionDao(ShareListingObj.class);
			ShareListingObj obj = new ShareListingObj(userId,listId,activityCode);

			// createIfNotExists avoids a duplicate row for the same id. Any database error is
			// ignored, so the share may simply not be remembered.
			userDao.createIfNotExists(obj);
		} catch (Exception e) {

		}
	}

	private enum TIMESTATUSTYPE {
		NotStart, Start, End
	}
}
