package com.norvavel.ule.lifepay.ule.util;

/**
 * The state of a delivery (sub-order) of a shop order, by its order_status code: 3 to pay, 4 paid
 * and waiting to be shipped, 5 shipped and waiting to be signed for, 7 signed for.
 */
public enum OrderStatus {
	TO_PAY("3", "待付款"), PAID("4", "待发货"), SHIPPED("5", "待签收"), SIGNED("7", "已签收"), UNKNOWN("", "处理中");

	private final String code;
	private final String name;

	private OrderStatus(String code, String name) {
		this.code = code;
		this.name = name;
	}

	/** The state of a code; an unknown or null code gives UNKNOWN. */
	public static OrderStatus value(String code) {
		for (OrderStatus s : values()) {
			if (s != UNKNOWN && s.code.equals(code)) {
				return s;
			}
		}
		return UNKNOWN;
	}

	/** The name shown for the state. */
	public static String toString(OrderStatus status) {
		return status == null ? UNKNOWN.name : status.name;
	}
}
