/*
 * Declares a serializable type with no fields, so it carries no data.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

/**
 * 电子发票；只作为Order.ticket的类型
 */
public class Invoice implements Serializable {
	private static final long serialVersionUID = 1L;
}
