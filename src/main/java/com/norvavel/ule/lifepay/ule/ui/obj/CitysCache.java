/*
 * A serializable holder of three code strings, each empty rather than null until set.
 */
package com.norvavel.ule.lifepay.ule.ui.obj;

import java.io.Serializable;

/**
 * 某种缴费上次所选的地区、缴费单位和户号
 */
public class CitysCache implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mCityCode = "";
	public String mCompanyCode = "";
	public String mFamilyId = "";
}
