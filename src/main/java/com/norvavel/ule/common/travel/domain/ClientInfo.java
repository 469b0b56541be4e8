/*
 * Declares no fields; only its serialVersionUID is fixed for serialization.
 */
package com.norvavel.ule.common.travel.domain;

import java.io.Serializable;

/**
 * 用户选中的传单，按用户存在本地
 */
public class ClientInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
