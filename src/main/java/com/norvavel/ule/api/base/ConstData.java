/*
 * Fixes the server-relative paths of the API calls as string constants. BaseAsyncService.post()
 * builds each request address as Server + path, so every path here starts with "/" and the server
 * address must not end with a slash, or the address gets a double slash. These are compile-time
 * constants, so the compiler copies their values into every class that reads them. A changed path
 * therefore takes effect only after those classes are rebuilt.
 */
package com.norvavel.ule.api.base;

/**
 * Paths of the API server's calls, joined to a server address by BaseAsyncService. Each is used
 * by one kind of request only.
 */
public class ConstData {

	/**
	 * The two login paths are loginByMobile and loginByMail, both under /api/user/. The mobile
	 * check, bind and bind-code calls that follow use the same directory.
	 */
	public static final String API_URL_LOGINBYMOBILENew = "/api/user/loginByMobile.do";
	public static final String API_URL_loginNew = "/api/user/loginByMail.do";
	public static final String API_URL_CHKUSRLOGINBYMOBILE = "/api/user/checkUserLoginByMobile.do";
	public static final String API_URL_rosterBindMobile = "/api/user/rosterBindMobile.do";
	public static final String API_URL_getCodeForBind = "/api/user/getCodeForBind.do";
	public static final String API_URL_getCity = "/api/user/getCity.do";
	/** The home page sections named by sectionKeys. */
	public static final String API_URL_COMMENTGET = "/api/mobile/indexSectionGet.do";
	public static final String API_URL_COMMONDRAWCHANCE = "/api/mobile/commonDrawChance.do";
	public static final String API_URL_commentList = "/api/mobile/commentList.do";
	public static final String API_URL_commentAddForOrder = "/api/mobile/commentAddForOrder.do";
	public static final String API_URL_favoriteAdd = "/api/mobile/favoriteAdd.do";
	/**
	 * Cart, order and recharge calls live under /api/cart/, /api/order/ and /api/recharge/.
	 * getData() copies the path a service was built with into result.Config.URL, so a callback
	 * shared by several services can compare that field with these constants to tell the answers
	 * apart.
	 */
	public static final String API_URL_addCart = "/api/cart/addCart.do";
	public static final String API_URL_modifyCart = "/api/cart/modifyCart.do";
	public static final String API_URL_orderConfirm = "/api/order/orderConfirm.do";
	public static final String API_URL_orderConfirmInfo = "/api/order/orderConfirmInfo.do";
	public static final String API_URL_listOrders = "/api/order/listOrders.do";
	public static final String API_URL_createInsteadOrder = "/api/order/createInsteadOrder.do";
	public static final String API_URL_getInsteadPayOrders = "/api/order/getInsteadPayOrders.do";
	public static final String API_URL_createRechargeOrder = "/api/recharge/createRechargeOrder.do";
	public static final String API_URL_listRechargeOrders = "/api/recharge/listRechargeOrders.do";
	/**
	 * There are two coupon-info paths: this one under /api/payment/ and GET_COUPON_INFO under
	 * /api/lifecost/. They differ only in directory, so taking the wrong constant still reaches a
	 * call with the same file name.
	 */
	public static final String API_URL_getCouponInfo = "/api/payment/getCouponInfo.do";
	public static final String API_URL_getBankCards = "/api/payment/getBankCards.do";
	public static final String API_URL_getCards = "/api/payment/getCards.do";
	public static final String GET_COUPON_INFO = "/api/lifecost/getCouponInfo.do";
	public static final String API_URL_hasRegisterByMobile = "/api/user/hasRegisterByMobile.do";
	public static final String API_URL_registerCode = "/api/user/registerCode.do";
	public static final String API_URL_registerCommon = "/api/user/registerCommon.do";
	public static final String API_URL_findPwdCode = "/api/user/findPwdCode.do";
	/**
	 * changePwd appears twice: here under /api/user/ and in API_URL_travelChangePwd under
	 * /api/travel/. updatePassword is a separate path again.
	 */
	public static final String API_URL_changePwd = "/api/user/changePwd.do";
	public static final String API_URL_updatePassword = "/api/user/updatePassword.do";
	public static final String API_URL_findUserInformation = "/api/user/findUserInformation.do";
	public static final String API_URL_findMyAccountManage = "/api/user/findMyAccountManage.do";
	public static final String API_URL_bindMyAccountManage = "/api/user/bindMyAccountManage.do";
	public static final String API_URL_checkInMessage = "/api/user/checkInMessage.do";
	public static final String API_URL_updateMsg = "/api/user/updateMsg.do";
	public static final String API_URL_adviceSubmit = "/api/user/adviceSubmit.do";
	public static final String API_URL_getUnPayOrderNum = "/api/order/getUnPayOrderNum.do";
	public static final String API_URL_travelChangePwd = "/api/travel/changePwd.do";
	/** The activities of the activities page (an index section). */
	public static final String API_URL_activitiesIndex = "/api/mobile/activitiesIndexGet.do";
	/** The description page address of a seckill listing. */
	public static final String API_URL_seckillGoodDetail = "/api/mobile/seckillGoodDetail.do";
}
