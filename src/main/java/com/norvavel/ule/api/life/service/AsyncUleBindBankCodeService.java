/*
 * Keeps card and payer details in a public static nested class; the outer class has no other
 * members. BindBanckCardInfo copies its nine constructor arguments into public, non-final fields
 * that callers can change later, and amount is kept as text.
 */
package com.norvavel.ule.api.life.service;

/**
 * 邮储卡绑定：取验证码和绑卡支付共用的卡信息
 */
public class AsyncUleBindBankCodeService {

	public static class BindBanckCardInfo {
		public String userID;
		public String userName;
		public String userMobile;
		public String certType;
		public String certNo;
		public String cardNo;
		public boolean needPay;
		public String amount;
		public String orderId;

		public BindBanckCardInfo(String userID, String userName, String userMobile, String certType,
				String certNo, String cardNo, boolean needPay, String amount, String orderId) {
			this.userID = userID;
			this.userName = userName;
			this.userMobile = userMobile;
			this.certType = certType;
			this.certNo = certNo;
			this.cardNo = cardNo;
			this.needPay = needPay;
			this.amount = amount;
			this.orderId = orderId;
		}
	}
}
