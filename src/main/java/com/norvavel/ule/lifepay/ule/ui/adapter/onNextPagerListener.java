/*
 * Callback the adapter uses to ask its owner for the next Page.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

public interface onNextPagerListener {
	public void NextPage(Page page);
}
